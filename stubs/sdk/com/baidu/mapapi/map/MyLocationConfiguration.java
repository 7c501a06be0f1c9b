// Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.MyLocationConfiguration (only its LocationMode is used).
package com.baidu.mapapi.map;

public final class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}
}
