/*
 * Holds the display data for one row of a home-page request list: which tab it belongs to, a
 * layout tag, an image resource, a status and up to four text lines plus an amount. The
 * constructor fixes only kind and the image. Every other field stays null until its setter is
 * called. kind has a getter but no setter, so it cannot change after construction.
 */
package com.example.xueqiao.Bean;

/***
 * 
 * <p>Title:AdapterBean.java</p >
 * <p>Description:主页部分请求列表适配器数据Bean类</p >
 */
public class AdapterBean {
	private String kind;//判断打开的第几个Fragment
	private String layout;//标识列表所对应的布局
	private int kindImg;//标识请求大类的图片

	private String status;//显示当前的状态
	private String item1Content,item2Content,item3Content;//标识列表中后三行内容
	private String money;
	private String item4Content;
	public String getKind() {
		return kind;
	}

	/**
	 * The int returned is the kindImg passed to the constructor or to setKingImg; these accessors
	 * name it differently from the field.
	 */
	public int getKingImg() {
		return kindImg;
	}

	public void setKingImg(int kingImg) {
		this.kindImg = kingImg;
	}

	public String getItem1Content() {
		return item1Content;
	}

	public void setItem1Content(String item1Content) {
		this.item1Content = item1Content;
	}

	public String getItem2Content() {
		return item2Content;
	}

	public void setItem2Content(String item2Content) {
		this.item2Content = item2Content;
	}

	public String getItem3Content() {
		return item3Content;
	}

	public void setItem3Content(String item3Content) {
		this.item3Content = item3Content;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String layout) {
		this.layout = layout;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getItem4Content() {
		return item4Content;
	}

	public void setItem4Content(String item4Content) {
		this.item4Content = item4Content;
	}

	/**
	 * Only kind and kindImg are required. A row built with just these shows null for its status,
	 * text lines and amount.
	 */
	public AdapterBean(String kind, int kindImg) {
		super();
		this.kind = kind;
		this.kindImg = kindImg;
	}
}
