// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.geocode.GeoCoder: a reverse geocode answers with the
// address and city of the nearest place of the places file (see core.Places), through the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	/**
	 * Answers from the local places file with no network call and always returns true. Only the
	 * address and the city are filled, whereas the SDK's answer also carries more detail, such as
	 * the nearby POIs.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		LatLng point = option.location;
		PoiInfo nearest = null;
		double best = Double.MAX_VALUE;
		for (PoiInfo place : Places.load()) {
			double dLat = place.location.latitude - point.latitude;
			double dLng = (place.location.longitude - point.longitude) * Math.cos(Math.toRadians(point.latitude));
			double d = dLat * dLat + dLng * dLng;
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		final ReverseGeoCodeResult result;
		if (nearest == null) {
			result = new ReverseGeoCodeResult(null, null, point);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			ReverseGeoCodeResult.AddressComponent component = new ReverseGeoCodeResult.AddressComponent();
			component.city = nearest.city;
			result = new ReverseGeoCodeResult(component, nearest.address, point);
		}
		final OnGetGeoCoderResultListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
