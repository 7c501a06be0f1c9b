/*
 * Small static helpers for null-safe string checks, comparing decimal strings by value, and
 * mapping order status codes to the labels shown on each tab and button.
 */
package com.example.xueqiao.Util;

import java.math.BigDecimal;

public class StringTool {
	
	public static Boolean IfNull (String str){
		if( str==null || "".equals(str) ){
			return true;
		}
		else {
			return false;
		}
	}
	
	public static String ObjToString (Object str){
		if( str == null ){
			return "";
		}
		else {
			return str.toString();
		}
	}
	
	public static boolean CompareBig (String big,String small){
		Boolean flag = false;
		try {
			// BigDecimal compares by value, so "1.0" against "1.00" gives false; null or
			// non-numeric input is caught and also gives false.
			BigDecimal bDecimal = new BigDecimal(big);
			BigDecimal sDecimal = new BigDecimal(small);
			int result = bDecimal.compareTo(sDecimal);
			if( result > 0 ){ //说明big比small大
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	public static String GetStatusValues (int tabName,String Status){
		String temp ="";
		// Tabs 1 and 2 map only codes 0, 1 and 2 and give an empty string otherwise; on tab 0 any
		// other status, null included, reads as in progress, because only the empty string is
		// excluded.
		if( tabName == 2 && "0".equals(Status) ){
			temp = "未接单";
		}
		else if( tabName == 2 && "1".equals(Status)  ){
			temp = "正在执行中";
		}
		else if( tabName == 2 && "2".equals(Status)  ){
			temp = "已完成";
		}
		else if( tabName == 1 && "0".equals(Status) ){
			temp = "未接单";
		}
		else if( tabName == 1 && "1".equals(Status)  ){
			temp = "正在执行中";
		}
		else if( tabName == 1 && "2".equals(Status)  ){
			temp = "已完成";
		}
		else if( tabName == 0 && "0".equals(Status) ){
			temp = "未接单";
		}
		else if( tabName == 0 && "2".equals(Status)  ){
			temp = "已完成";
		}
		else if( tabName == 0 && !"".equals(Status)  ){
			temp = "正在执行中";
		}
		return temp ;
	}
	
	public static String GetStatusPayValues (int tabName,String payStatus){
		String temp ;
		// Only tab 0 can show paid; every other tab shows unpaid whatever payStatus holds.
		if( tabName == 0 && "1".equals(payStatus) ){
			temp = "已付款";
		}
		else {
			temp = "未付款";
		}
		return temp ; 
	}
	
	public static String GetStatusBusValues (String Status){
		String temp ;
		if( "1".equals(Status) ){
			temp = "我要用车";
		}
		else {
			temp = "开始接单";
		}
		return temp ;
	}
	
	public static String GetPayOrGetStatus (String Status){
		String temp ;
		if( "1".equals(Status) ){
			temp = "提供费用(元)";
		}
		else {
			temp = "收取费用(元)";
		}
		return temp ;
	}
	
}
