/*
 * Identifies a comment to delete by app id, owner id and comment id.
 */
package com.evvalio.jiagallery.model;

public class DeleteCommentRequest {
    public String app_id;
    public int owner_id;
    public int comment_id;
}
