// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.geocode.ReverseGeoCodeResult (point to address).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		/**
		 * Only city is kept here, while the SDK's AddressComponent also has province, district,
		 * street and streetNumber.
		 */
		public String city;
	}

	private final AddressComponent addressDetail;
	private final String address;
	private final LatLng location;

	ReverseGeoCodeResult(AddressComponent addressDetail, String address, LatLng location) {
		this.addressDetail = addressDetail;
		this.address = address;
		this.location = location;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public String getAddress() {
		return address;
	}

	public LatLng getLocation() {
		return location;
	}
}
