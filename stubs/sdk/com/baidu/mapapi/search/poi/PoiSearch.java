// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.poi.PoiSearch: a city search answers, through the main
// thread, with the places of the places file (see core.Places) in that city whose name holds the keyword, ten a page;
// RESULT_NOT_FOUND when there are none.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private static final int PAGE_SIZE = 10;

	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	/**
	 * Matches by a plain substring of the place name in the local places file, with no network
	 * call, and always returns true.
	 */
	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo place : Places.load()) {
			boolean inCity = option.city == null || option.city.isEmpty() || option.city.equals(place.city);
			if (inCity && place.name.contains(option.keyword)) {
				found.add(place);
			}
		}
		int from = Math.min(option.pageNum * PAGE_SIZE, found.size());
		final PoiResult result = new PoiResult(
				new ArrayList<PoiInfo>(found.subList(from, Math.min(from + PAGE_SIZE, found.size()))));
		if (result.getAllPoi().isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		final OnGetPoiSearchResultListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
