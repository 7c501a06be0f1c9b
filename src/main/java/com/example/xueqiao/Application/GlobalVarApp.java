/*
 * Keeps app-wide state on the Application object: the current user, the server base URL and three
 * text settings, each with a plain getter and setter. onCreate initializes the Baidu map SDK
 * before any other step, creates an empty UserBean and reads the base URL from the xueqiao.url
 * system property, falling back to a built-in default. Screens reach this state by casting
 * getApplicationContext() to this class.
 */
package com.example.xueqiao.Application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.example.xueqiao.Bean.UserBean;

public class GlobalVarApp extends Application{
	

	public UserBean getuBean() {
		return uBean;
	}


	public void setuBean(UserBean uBean) {
		this.uBean = uBean;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	private UserBean uBean ;
	
	private String url;//路径
	

	public String getAppPicPath() {
		return AppPicPath;
	}


	public void setAppPicPath(String appPicPath) {
		AppPicPath = appPicPath;
	}


	public String getTimeInterval() {
		return TimeInterval;
	}


	public void setTimeInterval(String timeInterval) {
		TimeInterval = timeInterval;
	}


	public String getServicePhone() {
		return ServicePhone;
	}


	public void setServicePhone(String servicePhone) {
		ServicePhone = servicePhone;
	}


	private String AppPicPath;
	
	private String TimeInterval;
	
	private String ServicePhone;
	
	
	@Override  
    public void onCreate() {  
		super.onCreate();
         //在使用SDK各组件之前初始化context信息，传入ApplicationContext  
         SDKInitializer.initialize(this);  
         // After onCreate, getuBean() returns this fresh bean until setuBean replaces it.
         uBean = new UserBean();  
         url = System.getProperty("xueqiao.url", "http://203.0.113.12:8080/xueqiao");
         
    }  
   
}
