// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.sug.SuggestionResult (names suggested for a keyword).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		/**
		 * Only key is filled here, while the SDK's SuggestionInfo also has city and district.
		 */
		public String key;
	}

	private final List<SuggestionInfo> allSuggestions;

	SuggestionResult(List<SuggestionInfo> allSuggestions) {
		this.allSuggestions = allSuggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return allSuggestions;
	}
}
