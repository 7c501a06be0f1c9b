// Stand-in for the Baidu Map SDK class com.baidu.mapapi.search.poi.PoiDetailResult (the stand-in PoiSearch has no
// detail search, so none is ever produced).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
