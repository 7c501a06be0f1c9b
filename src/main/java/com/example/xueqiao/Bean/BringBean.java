/*
 * Gson maps this class directly to and from the server's bring-order JSON, so field names must
 * match its keys exactly, and renaming one changes what is sent. It inherits begin and end from
 * BaseBean, which are written too once set. Fields left null are omitted from the JSON Gson writes
 * by default, so only what a screen sets is sent.
 */
package com.example.xueqiao.Bean;

import BaseBean.BaseBean;

/**
 * 捎带订单，字段名即服务器JSON的key(veichle按服务器的拼写)
 */
public class BringBean extends BaseBean {
	/**
	 * Every value is a string, including pay and the times, so no number or date parsing happens
	 * on the way to or from JSON.
	 */
	private String id;
	private String tarAddress;		//出发地址
	private String byAddress;		//途经地址
	private String endAddress;		//终点
	private String beginTime;
	private String endTime;
	private String veichle;			//交通工具
	private String pay;
	private String detail;
	private String status;
	private String linkman;
	private String telephone;
	private String statusBus;		//"1"我要用车，"0"开始接单
	private String sendUserID;
	private String receiveUserID;
	private String receiveTel;
	/**
	 * id, detail, linkman, telephone and the user and receiver fields have setters only: they are
	 * written into requests but never read back through this class.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getTarAddress() {
		return tarAddress;
	}
	public void setTarAddress(String tarAddress) {
		this.tarAddress = tarAddress;
	}
	public String getByAddress() {
		return byAddress;
	}
	public void setByAddress(String byAddress) {
		this.byAddress = byAddress;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getVeichle() {
		return veichle;
	}
	public void setVeichle(String veichle) {
		this.veichle = veichle;
	}
	public String getPay() {
		return pay;
	}
	public void setPay(String pay) {
		this.pay = pay;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public String getStatusBus() {
		return statusBus;
	}
	public void setStatusBus(String statusBus) {
		this.statusBus = statusBus;
	}
	public void setSendUserID(String sendUserID) {
		this.sendUserID = sendUserID;
	}
	public void setReceiveUserID(String receiveUserID) {
		this.receiveUserID = receiveUserID;
	}
	public void setReceiveTel(String receiveTel) {
		this.receiveTel = receiveTel;
	}
}
