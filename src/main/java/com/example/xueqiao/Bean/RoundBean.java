/*
 * Read-only banner record: img, url and status have getters but no setters, so the fields get
 * their values by name, matching the keys of the banner JSON the tests serve.
 */
package com.example.xueqiao.Bean;

/**
 * 首页轮播图：img图片地址，url活动网页，status为"0"表示活动已结束
 */
public class RoundBean {
	private String img;
	private String url;
	private String status;
	public String getImg() {
		return img;
	}
	public String getUrl() {
		return url;
	}
	public String getStatus() {
		return status;
	}
}
