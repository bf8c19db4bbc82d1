/*
 * One page of inspiration gallery pictures, holding paging fields and PictureDataModel entries.
 * Each entry can carry a PictureDetailModel.PictureDetail with favourite statistics.
 */
package com.evvalio.jiagallery.model;

import java.util.List;

/**
 * 灵感图库里面的集合
 * 
 *
 */
public class InspirationDataList extends BaseResult {
    private static final long serialVersionUID = 1L;
    public int total_records;
    public int page_index;
    public int page_size;
    public List<PictureDataModel> inspiration_picture_list;

    public static final class PictureDataModel {
        public int id;
        public String image_url;
        public PictureDetailModel.PictureDetail mPictureDetail;

    }
}
