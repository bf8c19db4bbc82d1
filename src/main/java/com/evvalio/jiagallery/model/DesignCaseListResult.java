/*
 * Result listing design cases with a total_records count. Each DesignCase nests its images as
 * DesignCaseDetail entries, any of which may be flagged by is_cover.
 */
package com.evvalio.jiagallery.model;

import java.util.ArrayList;

public class DesignCaseListResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public int total_records;
	public ArrayList<DesignCase> design_case_list;

	public static class DesignCase {
		/**
		 * designer_id and id are ints here, while CollectionDesignCase holds them as strings.
		 */
		public int designer_id;
		public String cover_image_url;//封面图片
		public int id;
		public int status;
		public String title;//设计方案，也就是标题
		public ArrayList<DesignCaseDetail> house_image_info_list;

		public static class DesignCaseDetail {
			public int id;
			public String image_url;
			public int is_cover;//1为封面
		}
	}
}
