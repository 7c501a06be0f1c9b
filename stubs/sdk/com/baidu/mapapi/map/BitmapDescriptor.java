// Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.BitmapDescriptor (a marker image, here its resource id).
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
