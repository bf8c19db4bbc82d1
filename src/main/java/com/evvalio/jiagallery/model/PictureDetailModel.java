/*
 * Favourite statistics per design case. Each PictureDetail pairs a favorite_type code with its
 * total_count and a has_added flag.
 */
package com.evvalio.jiagallery.model;

import java.util.List;

public class PictureDetailModel extends BaseResult{

	private static final long serialVersionUID = 1L;
	public List<PictureDetail> favorites_statistics_list;
	
public static final class PictureDetail{
		
		public int design_case_id;
		public String favorite_type;//1:like;2:xiagu;3:jichuxiagu;4:diaoyang;5:ui
		public String total_count;
        public boolean has_added;
		
	}
}
