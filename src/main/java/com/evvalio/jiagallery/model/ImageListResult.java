/*
 * List of image strings plus the position of the one that was clicked.
 */
package com.evvalio.jiagallery.model;

import java.util.ArrayList;

public class ImageListResult {
    public ArrayList<String> imageList;//图片列表
    public int index;//点击的图片下标
}
