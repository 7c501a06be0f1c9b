// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.sug.SuggestionSearch: answers, through the main thread,
// with the names of the places of the places file (see core.Places) that hold the keyword; RESULT_NOT_FOUND and no
// list when none does.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	/**
	 * Does a local substring match on the names with no network call. The option's city is never
	 * read, and the call always returns true.
	 */
	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> found = new ArrayList<SuggestionResult.SuggestionInfo>();
		for (PoiInfo place : Places.load()) {
			if (place.name.contains(option.keyword)) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = place.name;
				found.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(found.isEmpty() ? null : found);
		if (found.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		final OnGetSuggestionResultListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}
}
