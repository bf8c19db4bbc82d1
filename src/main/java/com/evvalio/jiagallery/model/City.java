/*
 * City entry whose type field holds TYPE_UNSELECTED or TYPE_SELECTED. A new instance defaults to
 * 0, which matches TYPE_UNSELECTED.
 */
package com.evvalio.jiagallery.model;

import java.io.Serializable;

public class City implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_UNSELECTED = 0;

	public static final int TYPE_SELECTED = 1;

	public String name;

	public String group;

	public String pcode;

	public String pinyin;

	public String szmsx;

	public int type;

}
