/*
 * Pairs a design case id with an image URL; CommentPictureResult lists these.
 */
package com.evvalio.jiagallery.model;

public class PictureList {
    public int design_case_id;
    public String image_url;
}
