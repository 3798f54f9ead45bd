// Stand-in for a Baidu location fix: coordinates, city, address and the kind of fix.
package com.baidu.location;

public class BDLocation {

	/** The kind of fix the stand-in reports: a network location. */
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final String city;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public int getLocType() {
		return TypeNetWorkLocation;
	}
}
