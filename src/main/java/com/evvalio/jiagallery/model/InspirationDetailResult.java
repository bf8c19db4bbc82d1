/*
 * Detail of one inspiration picture, with an interaction count and an owner flag.
 */
package com.evvalio.jiagallery.model;

public class InspirationDetailResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	public int count;//交互数目
	public boolean owner;//是否自己的
	public InspirationDetail inspiration_picture;

	/**
	 * This is a non-static inner class, so each instance needs an enclosing
	 * InspirationDetailResult.
	 */
	public final class InspirationDetail{
		public String id;
		public String image_url;
		public String description;//交互描述
	}
}
