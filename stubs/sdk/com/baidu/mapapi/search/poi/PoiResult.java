// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.poi.PoiResult (the places a POI search found).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

	/**
	 * Holds only the places of the asked page, while the SDK's result also reports the total and
	 * current page numbers.
	 */
	private final List<PoiInfo> allPoi;

	PoiResult(List<PoiInfo> allPoi) {
		this.allPoi = allPoi;
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	/** The stand-in never answers AMBIGUOUS_KEYWORD, so it suggests no other city. */
	public List<CityInfo> getSuggestCityList() {
		return null;
	}
}
