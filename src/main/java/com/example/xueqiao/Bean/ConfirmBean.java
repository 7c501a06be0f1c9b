/*
 * Setter-only record serialized by Gson, so it is only ever written out; its field names are the
 * JSON keys, and unset fields stay null and are left out.
 */
package com.example.xueqiao.Bean;

/**
 * 配送员接单(确认)记录，字段名即服务器JSON的key
 */
public class ConfirmBean {
	private String id;
	private String sendId;		//帮我送订单的id
	private String source;		//配送员位置"经度,纬度"
	private String userId;		//配送员
	private String status;
	private String verifyNo;	//先为收货人电话，后为验证码
	public void setId(String id) {
		this.id = id;
	}
	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setVerifyNo(String verifyNo) {
		this.verifyNo = verifyNo;
	}
}
