package com.evvivo.h1h.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's one location client (MyApplication keeps it). Screens register a listener, start, and
 * unregister and stop when they are done; each start reports the position once.
 */
public class LocationService {

	private LocationClient client;
	private LocationClientOption defaultOption;

	public LocationService(Context context) {
		client = new LocationClient(context);
		client.setLocOption(getDefaultLocationClientOption());
	}

	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	// 默认定位参数：百度经纬度，需要地址，只定位一次
	public LocationClientOption getDefaultLocationClientOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setCoorType("bd09ll");
			defaultOption.setScanSpan(0);
			defaultOption.setIsNeedAddress(true);
		}
		return defaultOption;
	}

	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		if (client.isStarted()) {
			client.stop();
		}
		client.setLocOption(option);
		return true;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
