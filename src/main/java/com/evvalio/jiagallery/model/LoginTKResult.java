/*
 * Result that adds an identity string to the inherited status and message.
 */
package com.evvalio.jiagallery.model;

public class LoginTKResult extends BaseResult {

	private static final long serialVersionUID = 1L;
	public String identity;

}
