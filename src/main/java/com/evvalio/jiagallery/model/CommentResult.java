/*
 * One page of comments, with total_count, page_index and page_size giving the paging around the
 * CommentInfoList entries.
 */
package com.evvalio.jiagallery.model;

import java.util.ArrayList;

public class CommentResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public int total_count;
    public int page_index;
    public int page_size;
    public ArrayList<CommentInfoList> comment_list;

}
