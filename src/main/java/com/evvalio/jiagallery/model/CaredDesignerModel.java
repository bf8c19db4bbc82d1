/*
 * Result of a followed-designer query: a count and a list of DesignerMSG entries, each with
 * follower count, nickname, id, photo URL and an optional DesignDetail profile. DesignDetail is
 * also reused as the element type of DesignDetailModel's designer_list.
 */
package com.evvalio.jiagallery.model;

import java.util.ArrayList;

public class CaredDesignerModel extends BaseResult {
	private static final long serialVersionUID = 1L;
	public int count;
	public ArrayList<DesignerMSG> user_info_list;

	public static class  DesignerMSG{
		/**
		 * {
		 "user_id": "1",(用戶id)
		 "follow_amount": "1234"(粉丝数)
		 "nickname":"1"
		 "DesignDetail":Object
		 }
		 */
		public String follow_amount;
		public String nickname;
		public int user_id;
		public String photo_url;
		public DesignDetail mDesignDetail;
	}

	public static class DesignDetail {
		public int user_id;
		public String photo;
		public String user_name;
		public String design_concept;
		public String account_name;
	}
}
