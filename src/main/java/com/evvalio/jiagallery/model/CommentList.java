/*
 * Comment record nested as CommentInfoList's comment field, holding ids and a count.
 */
package com.evvalio.jiagallery.model;

public class CommentList {
    public int user_id;
    public int owner_id;
    public int count;
    public String app_id;
    public int entity_id;
    public int comment_id;
}
