// Stand-in for the Baidu Map SDK class com.baidu.mapapi.map.Overlay (something drawn on the map).
package com.baidu.mapapi.map;

/**
 * No remove() here; in the SDK an overlay can take itself off the map.
 */
public abstract class Overlay {
}
