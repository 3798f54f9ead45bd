// Stand-in for a Baidu map marker overlay.
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final LatLng position;
	final ImageView view;

	Marker(LatLng position, ImageView view) {
		this.position = position;
		this.view = view;
	}

	public LatLng getPosition() {
		return position;
	}
}
