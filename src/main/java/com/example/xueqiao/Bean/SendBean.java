/*
 * Holds one send-for-me order with every value as a String, including prices, times and coordinate
 * pairs. The client fills in the order's details through setters. Id, order number, creation time,
 * distance, distribution and pay status have only getters, so they can only hold values that
 * arrived without a setter, by field name. Source, target, city, realName and markup can be set
 * but not read back through this class.
 */
package com.example.xueqiao.Bean;

import BaseBean.BaseBean;

/**
 * 帮我送订单，字段名即服务器JSON的key(recieveName、reciceveTel按服务器的拼写)
 */
public class SendBean extends BaseBean {
	/**
	 * Order key with no setter, so code can read it but never assign it.
	 */
	private String id;
	private String orderNumber;		//订单编号
	private String userId;			//发单人
	private String name;			//物品名称
	private String price;			//物品价值
	private String getTime;			//取货时间
	/**
	 * Readable pickup address; the coordinate pair for the same place goes in source.
	 */
	private String souAddress;
	private String source;			//发货地"经度,纬度"
	private String tarAddress;
	private String target;			//收货地"经度,纬度"
	/**
	 * The accessor names repeat the server's spelling, so renaming either the field or the
	 * accessor breaks the JSON match.
	 */
	private String recieveName;
	private String reciceveTel;
	private String realName;		//发货人姓名
	private String telephone;		//发货人电话
	private String city;
	/**
	 * Fees stay as text; ComputingMethod returns its amounts as plain decimal strings such as
	 * "2.50", which fit these fields unchanged.
	 */
	private String guaranteeCost;	//快递费用
	private String premium;			//保价费用
	private String pay;
	private String remark;
	/**
	 * status can be set by the client, while statusPay, the payment state, can only be read.
	 */
	private String status;
	private String markup;
	private String createTime;
	/**
	 * Read-only text; nothing here converts it to a number.
	 */
	private String distance;
	private String distribution;
	private String statusPay;		//订单支付状态
	public String getId() {
		return id;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getGetTime() {
		return getTime;
	}
	public void setGetTime(String getTime) {
		this.getTime = getTime;
	}
	public String getSouAddress() {
		return souAddress;
	}
	public void setSouAddress(String souAddress) {
		this.souAddress = souAddress;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getTarAddress() {
		return tarAddress;
	}
	public void setTarAddress(String tarAddress) {
		this.tarAddress = tarAddress;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getRecieveName() {
		return recieveName;
	}
	public void setRecieveName(String recieveName) {
		this.recieveName = recieveName;
	}
	public String getReciceveTel() {
		return reciceveTel;
	}
	public void setReciceveTel(String reciceveTel) {
		this.reciceveTel = reciceveTel;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getGuaranteeCost() {
		return guaranteeCost;
	}
	public void setGuaranteeCost(String guaranteeCost) {
		this.guaranteeCost = guaranteeCost;
	}
	public String getPremium() {
		return premium;
	}
	public void setPremium(String premium) {
		this.premium = premium;
	}
	public String getPay() {
		return pay;
	}
	public void setPay(String pay) {
		this.pay = pay;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setMarkup(String markup) {
		this.markup = markup;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getDistance() {
		return distance;
	}
	public String getDistribution() {
		return distribution;
	}
	public String getStatusPay() {
		return statusPay;
	}
}
