/*
 * Shared status and message pair that most result classes in this package extend, inheriting
 * Serializable.
 */
package com.evvalio.jiagallery.model;

import java.io.Serializable;

/**
 * result or error info
 * 
 */
public class BaseResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
}
