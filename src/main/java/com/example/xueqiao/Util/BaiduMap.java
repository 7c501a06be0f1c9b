/*
 * Two location helpers: the haversine distance between two latitude/longitude pairs given as text,
 * and the location client options shared by the screens named below. GetDistance converts all four
 * coordinates to radians and multiplies the central angle by the Earth radius.
 */
package com.example.xueqiao.Util;

/**
 * Location helpers. Not the map class com.baidu.mapapi.map.BaiduMap; the Baidu classes are written
 * with their full names here.
 */
public class BaiduMap {

	/**
	 * Equatorial Earth radius in metres (WGS-84); scaling the central angle in radians by it gives
	 * metres.
	 */
	private static final double EARTH_RADIUS = 6378137;

	/**
	 * Great-circle distance between two bd09ll points, in whole metres (rounded), as a String.
	 * Latitude comes before longitude. Text that is not a number throws NumberFormatException.
	 */
	public String GetDistance(String lat1, String lng1, String lat2, String lng2) {
		double radLat1 = Math.toRadians(Double.parseDouble(lat1));
		double radLat2 = Math.toRadians(Double.parseDouble(lat2));
		double a = radLat1 - radLat2;
		double b = Math.toRadians(Double.parseDouble(lng1)) - Math.toRadians(Double.parseDouble(lng2));
		// s is the haversine central angle in radians: two points 0.001 degree of longitude apart
		// on the equator give s ≈ 1.745e-5, about 111 m after scaling.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Math.round returns a long, so the text never has a decimal part; identical points give
		// "0".
		return String.valueOf(Math.round(s * EARTH_RADIUS));
	}

	/** 百度地图定位参数(SendListFragment与SendOrderDetailActivity共用) */
	public com.baidu.location.LocationClientOption GetInitLocation() {
		com.baidu.location.LocationClientOption locationOption = new com.baidu.location.LocationClientOption();
		locationOption.setLocationMode(com.baidu.location.LocationClientOption.LocationMode.Battery_Saving);//低功耗模式
		// bd09ll matches the coordinate system that GetDistance's inputs are documented to use.
		locationOption.setCoorType("bd09ll");// 设置坐标类型为百度经纬度
		// With a 5000 ms interval the listener is called repeatedly, not once, which is why
		// SendListFragment guards its first load with flag.
		locationOption.setScanSpan(5000);//定位间隔5000毫秒
		locationOption.setIsNeedAddress(true);//需要地址码
		locationOption.setOpenGps(true);//开启GPS
		locationOption.setLocationNotify(true);
		locationOption.setIgnoreKillProcess(true);//false表示app关闭时停止定位服务
		return locationOption;
	}
}
