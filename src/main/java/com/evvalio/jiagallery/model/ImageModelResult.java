/*
 * Response with its own response_code and response_desc instead of extending BaseResult. Each
 * ImageModel reports one file's original name, status and file URL.
 */
package com.evvalio.jiagallery.model;

import java.util.ArrayList;

public class ImageModelResult {

	public ArrayList<ImageModel> result;
	public String response_code;
	public String response_desc;
	
	public static final class ImageModel{
		public String msg;//成功为success
		public String originName;//原图片名称
		public String statusCode;//成功为200
		public String fileUrl;//图片url
	}
}
