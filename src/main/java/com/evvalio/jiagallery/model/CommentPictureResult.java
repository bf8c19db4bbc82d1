/*
 * Result listing PictureList entries, each a design case id and image URL.
 */
package com.evvalio.jiagallery.model;

import java.util.ArrayList;

public class CommentPictureResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<PictureList> picture_obj_List;

}
