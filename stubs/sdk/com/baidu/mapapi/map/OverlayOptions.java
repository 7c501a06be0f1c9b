// Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.OverlayOptions (what BaiduMap.addOverlay draws).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
