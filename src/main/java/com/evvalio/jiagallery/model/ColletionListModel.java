/*
 * List of favourite folders. Each Colletion ties a folder id, name, owner and creation time to one
 * CollectionDesignCase. Unlike CollectionDetailListModel, every id and status here is a String.
 */
package com.evvalio.jiagallery.model;

import java.util.ArrayList;

public class ColletionListModel extends BaseResult {
	private static final long serialVersionUID = 1L;
	public int total_records;//总记录数
	public ArrayList<Colletion> favorite;

	/**
	 * 系统默认收藏夹明细
	 */
	public static final class Colletion{

		public String favorites_id;
		public String create_time;
		public String owner_id;
		/**
		 * Holds title, cover, designer id and name, and the design case's own id and status.
		 */
		public CollectionDesignCase design_case;
		public String favorites_Name;
	}
	public static final class CollectionDesignCase{

		public String title;//设计方案，也就是标题
		public String cover_image_url;//封面图片
		public String designer_id;
		public String designer_name;
		public String id;
		public String status;
	}
}
