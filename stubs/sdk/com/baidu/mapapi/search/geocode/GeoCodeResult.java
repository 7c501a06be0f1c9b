// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.geocode.GeoCodeResult (address to point; the stand-in
// GeoCoder only reverse-geocodes, so none is ever produced).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private LatLng location;

	/**
	 * Always gives null here, because nothing sets location, whereas the SDK's result holds the
	 * point found for the address.
	 */
	public LatLng getLocation() {
		return location;
	}
}
