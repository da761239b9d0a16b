// Stands in for Baidu map SDK's com.baidu.mapapi.map.OverlayOptions: the description of something to add to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay newOverlay(BaiduMap map);
}
