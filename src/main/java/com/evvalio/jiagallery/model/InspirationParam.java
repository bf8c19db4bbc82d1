package com.evvalio.jiagallery.model;

/**
 * 主客交互收藏参数
 */
public class InspirationParam {
	
	public String styleId;//风格逗号分隔的字符串
	public String houseId;//户型逗号分隔的字符串
	public String styleValue;//风格逗号分隔的字符串
	public String houseValue;//户型逗号分隔的字符串
	public int id;//设计方案ID
	public int pageIndex;//第几页的数据
	public int pageSize;//每页的记录数
	public int pictureIndex;//指定一个id，得到这个id所在页的下标
}
