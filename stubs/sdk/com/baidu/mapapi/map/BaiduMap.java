// Stand-in for the Baidu map controller: keeps the markers, the info window and the map status
// (centre and zoom); markers and the info window are shown as clickable views on the MapView.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK, which draws its overlays on the map, markers and the info window here are plain
 * views on the MapView, moved by translation to their projected points.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;
	LatLng center = new LatLng(0, 0);
	float zoom = 12;
	boolean myLocationEnabled;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public Marker addOverlay(MarkerOptions options) {
		final Marker marker = new Marker(options.position, new ImageView(mapView.getContext()));
		if (options.icon != null) {
			marker.view.setImageResource(options.icon.resId);
		}
		marker.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		markers.add(marker);
		mapView.addView(marker.view);
		place(marker.view, marker.getPosition(), 0);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(final InfoWindow window) {
		if (infoWindow != null) {
			mapView.removeView(infoWindow.view.view);
		}
		infoWindow = window;
		window.view.view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.listener != null) {
					window.listener.onInfoWindowClick();
				}
			}
		});
		mapView.addView(window.view.view);
		place(window.view.view, window.position, window.yOffset);
	}

	/**
	 * Jumps straight to the new centre and zoom without animating, then re-places every view.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		center = update.target;
		zoom = update.zoom;
		placeAll();
	}

	void placeAll() {
		for (Marker marker : markers) {
			place(marker.view, marker.getPosition(), 0);
		}
		if (infoWindow != null) {
			place(infoWindow.view.view, infoWindow.position, infoWindow.yOffset);
		}
	}

	public Projection getProjection() {
		return new Projection(this, mapView);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	private void place(View view, LatLng position, int yOffset) {
		Point p = getProjection().toScreenLocation(position);
		view.setTranslationX(p.x);
		view.setTranslationY(p.y - yOffset);
	}
}
