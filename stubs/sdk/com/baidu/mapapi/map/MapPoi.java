// Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.MapPoi (a point of interest tapped on the map).
package com.baidu.mapapi.map;

/**
 * Empty, where the SDK's MapPoi gives the point's name and position.
 */
public final class MapPoi {
}
