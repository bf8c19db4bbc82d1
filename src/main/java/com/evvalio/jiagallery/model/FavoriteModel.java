/*
 * Result that adds one integer count to the inherited status and message.
 */
package com.evvalio.jiagallery.model;

public class FavoriteModel extends BaseResult {
    private static final long serialVersionUID = 8968315533634232353L;
    public int count;

}
