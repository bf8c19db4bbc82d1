/*
 * Feedback submission fields. contact_info packs channel-value pairs joined by vertical bars, as
 * in the sample beside it.
 */
package com.evvalio.jiagallery.model;

public class FeedBackAddRequest {
	public int user_id;
	public String user_name;
	public String contact_info;//mail-user@mail.example|qq-12345678|twitter-123
	public String content;//意见反馈内容
	public String app_id;//application名称
}
