// Stand-in for a Baidu search SDK point of interest.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String uid;
	public String name;
	public String address;
	public String city;
	public LatLng location;
}
