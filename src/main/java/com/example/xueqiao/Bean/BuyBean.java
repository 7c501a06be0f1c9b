/*
 * Holds one buy order as exchanged with the server: ids, addresses, the buy requirement, send and
 * create times, status, payment, the sender and receiver ids and phones, the order number, payment
 * status and contact name. It extends BaseBean and adds only string fields with a getter and
 * setter each, with no constructor of its own and no checks. Every value stays as text, so callers
 * compare and parse as needed. Fields left unset stay null.
 */
package com.example.xueqiao.Bean;

import BaseBean.BaseBean;

public class BuyBean extends BaseBean{

	/**
	 * Both id and orderNumber are kept, each settable on its own, so neither is derived from the
	 * other.
	 */
	private String id;
	private String buyAddress;
	private String tarAddress;
	private String buyRequire;
	private String sendTime;
	/**
	 * status and statusPay are independent fields; updating the order status leaves the payment
	 * status unchanged.
	 */
	private String status;
	private String pay;
	private String createTime;
	private String name;
	private String account;
	/**
	 * sendUserID and receiveUserID pair with telephone and receiveTel to hold both sides of the
	 * order.
	 */
	private String sendUserID;
	private String receiveUserID;
	private String telephone;
	private String receiveTel;
	private String orderNumber;		//订单编号
	private String statusPay;	//订单支付状态
	/**
	 * Separate from name and account, and set only through setLinkman.
	 */
	private String linkman;		//下单的人(姓名)
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBuyAddress() {
		return buyAddress;
	}
	public void setBuyAddress(String buyAddress) {
		this.buyAddress = buyAddress;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getTarAddress() {
		return tarAddress;
	}
	public void setTarAddress(String tarAddress) {
		this.tarAddress = tarAddress;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getBuyRequire() {
		return buyRequire;
	}
	public void setBuyRequire(String buyRequire) {
		this.buyRequire = buyRequire;
	}
	public String getPay() {
		return pay;
	}
	public void setPay(String pay) {
		this.pay = pay;
	}
	public String getSendUserID() {
		return sendUserID;
	}
	public void setSendUserID(String sendUserID) {
		this.sendUserID = sendUserID;
	}
	public String getReceiveUserID() {
		return receiveUserID;
	}
	public void setReceiveUserID(String receiveUserID) {
		this.receiveUserID = receiveUserID;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getReceiveTel() {
		return receiveTel;
	}
	public void setReceiveTel(String receiveTel) {
		this.receiveTel = receiveTel;
	}
	public String getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getStatusPay() {
		return statusPay;
	}
	public void setStatusPay(String statusPay) {
		this.statusPay = statusPay;
	}
	public String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	
}
