/*
 * One entry of CommentResult's comment_list, carrying sender and recipient ids and names, the
 * content, a read flag, dates, status and a nested CommentList.
 */
package com.evvalio.jiagallery.model;

public class CommentInfoList {
    public int comment_info_id;
    public int to_user_id;
    public int from_user_id;
    public int related_comment_info_id;
    public CommentList comment;
    public String content;
    public int is_read;
    public String from_user;
    public String to_user;
    public String create_date;
    public String update_date;
    public String status;
    public String create_by;
}
