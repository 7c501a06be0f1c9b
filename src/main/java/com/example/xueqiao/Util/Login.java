/*
 * Counts a user bean as logged in when its name and password are both non-null; empty strings also
 * pass.
 */
package com.example.xueqiao.Util;

import com.example.xueqiao.Bean.UserBean;

public class Login {
	/**
	 * 判断是否已登录：用户名和密码都不为null
	 */
	public static boolean IFLogin(UserBean bean) {
		return bean.getUserName() != null && bean.getUserPwd() != null;
	}
}
