package com.evvalio.jiagallery.model;

public class InspirationParamReal {
	
	public String style_id;//风格逗号分隔的字符串
	public String house_id;//户型逗号分隔的字符串
	public String style_value;//风格逗号分隔的字符串
	public String house_value;//户型逗号分隔的字符串
	public int id;//设计方案ID
	public int page_index;//第几页的数据
	public int page_size;//每页的记录数
	public int picture_index;//指定一个id，得到这个id所在页的下标
}
