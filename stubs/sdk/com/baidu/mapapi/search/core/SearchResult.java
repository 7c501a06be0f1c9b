// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.core.SearchResult (base of every search answer).
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Only three of the SDK's error codes; the real enum also has others, such as NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
