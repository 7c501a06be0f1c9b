/*
 * Draws a marker for each located place in a search result and keeps the returned overlays, so it
 * can work out their span and recognise its own markers in click callbacks. Call setData, then
 * addToMap, then zoomToSpan; zoomToSpan does nothing before any marker exists. It receives taps
 * only if the caller registers it as the map's marker click listener.
 */
package com.example.xueqiao.BaiDuTool;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.example.xueqiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers for the places of a POI search result. A tap on one of them centres the map on it.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

	private BaiduMap mBaiduMap;
	private PoiResult mResult;
	/**
	 * Markers from every addToMap call collect here; nothing in this class removes them.
	 */
	private List<Overlay> mOverlays = new ArrayList<Overlay>();

	public PoiOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(PoiResult result) {
		mResult = result;
	}

	/** One marker per place that has a location. */
	public void addToMap() {
		if (mResult == null || mResult.getAllPoi() == null) {
			return;
		}
		for (PoiInfo info : mResult.getAllPoi()) {
			if (info.location == null) {
				continue;
			}
			mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions().position(info.location)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka))));
		}
	}

	/** Centres the map on the middle of the span the markers cover. */
	public void zoomToSpan() {
		if (mOverlays.isEmpty()) {
			return;
		}
		// The start values are the opposite ends of the valid ranges, so the first marker sets all
		// four bounds.
		double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
		for (Overlay overlay : mOverlays) {
			// The cast holds because every overlay stored here was made from MarkerOptions.
			LatLng point = ((Marker) overlay).getPosition();
			minLat = Math.min(minLat, point.latitude);
			maxLat = Math.max(maxLat, point.latitude);
			minLng = Math.min(minLng, point.longitude);
			maxLng = Math.max(maxLng, point.longitude);
		}
		// Only the centre moves and the zoom level stays; for example, latitudes 30 and 32 give a
		// centre latitude of 31.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((minLat + maxLat) / 2,
				(minLng + maxLng) / 2)));
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (!mOverlays.contains(marker)) {
			// Returning false leaves markers this overlay did not add to other handlers.
			return false;
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(marker.getPosition()));
		return true;
	}
}
