/*
 * One page of favourite entries. total_records counts every record, while favorite holds only this
 * response's CollectionDetail items. Each item links a favorites_id to a Picture, and the Picture
 * carries hasAdd and collectionCount.
 */
package com.evvalio.jiagallery.model;

import java.util.ArrayList;

public class CollectionDetailListModel extends BaseResult {
	private static final long serialVersionUID = 1L;
	public int total_records;//总记录数
	public ArrayList<CollectionDetail> favorite;

	/**
	 * 系统默认收藏夹明细
	 */
	public static final class CollectionDetail{
		public int favorites_id;
		public Picture Picture;
	}
	public static final class Picture{
		public int id;
		public String image_url;
		public int picture_type;
		/** 是否已经加入我的收藏夹 */
		public boolean hasAdd;
		/** 被收藏总数 */
		public String collectionCount;
	}
}
