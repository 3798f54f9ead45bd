// Stand-in for the Baidu map projection: a flat mapping around the map's centre, 256 pixels per
// 360 degrees at zoom 0, doubling with each zoom level.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final LatLng center;
	private final double scale;
	private final int cx, cy;

	Projection(BaiduMap map, MapView view) {
		center = map.center;
		scale = 256 * Math.pow(2, map.zoom) / 360;
		cx = view.getWidth() / 2;
		cy = view.getHeight() / 2;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(cx + (latLng.longitude - center.longitude) * scale),
				(int) Math.round(cy - (latLng.latitude - center.latitude) * scale));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(center.latitude - (point.y - cy) / scale, center.longitude + (point.x - cx) / scale);
	}
}
