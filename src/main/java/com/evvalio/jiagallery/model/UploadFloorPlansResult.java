/*
 * Result holding one HouseDetail with an id and a count. HouseDetail is a non-static inner class,
 * so it needs an enclosing instance.
 */
package com.evvalio.jiagallery.model;

public class UploadFloorPlansResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public HouseDetail house_detail;

    public final class HouseDetail {
        public String id;
        public int count;
    }

}
