/*
 * Holds the user's account and profile as Strings named after the server's JSON keys.
 * Login.IFLogin counts a bean as logged in when userName and userPwd are both non-null, so setting
 * either to null makes that check fail. nickName, name, status, typeLogin, contact, contactTel and
 * idCardNo can be set but not read back here.
 */
package com.example.xueqiao.Bean;

/**
 * 用户信息，字段名即服务器JSON的key
 */
public class UserBean {
	private String id;
	private String userName;
	private String userPwd;
	private String nickName;
	private String name;
	private String tel;
	private String identity;	//"1"为配送员
	private String headImg;
	private String status;
	private String typeLogin;
	private String contact;
	private String contactTel;
	private String idCardNo;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserPwd() {
		return userPwd;
	}
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getIdentity() {
		return identity;
	}
	public void setIdentity(String identity) {
		this.identity = identity;
	}
	public String getHeadImg() {
		return headImg;
	}
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setTypeLogin(String typeLogin) {
		this.typeLogin = typeLogin;
	}
	public void setContact(String contact) {
		this.contact = contact;
	}
	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}
	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}
}
