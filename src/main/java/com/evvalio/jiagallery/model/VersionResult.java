/*
 * Holds a version code with its download URL and description.
 */
package com.evvalio.jiagallery.model;

public class VersionResult {

	public int versionCode;
	public String url;//apk下载地址
	public String description;//版本描述
	
	/**
	 * Joins the three fields as key=value pairs separated by commas.
	 */
	public String toString(){
		return "versionCode=" + versionCode + ","
				 + "url=" + url + ","
				 + "description=" + description;
	}


}
