/*
 * Carries three public string fields with no checks, set and read directly by callers.
 */
package com.evvalio.jiagallery.login;

public class CancleCareModel {
	public String action;
	public String user_id;
	public String designer_id;
}
