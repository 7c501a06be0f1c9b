// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.sug.SuggestionSearchOption.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

	String keyword;
	String city;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** Only a hint, as in the SDK: suggestions are not limited to this city. */
	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
