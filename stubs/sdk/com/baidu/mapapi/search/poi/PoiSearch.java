// Stand-in for the Baidu POI search: searches the small data file pois.json next to this class
// for points whose city contains the query's city and whose name or address contains its keyword,
// ten to a page. The page comes back on the main thread, RESULT_NOT_FOUND when it is empty.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class PoiSearch {

	private static final int PAGE_SIZE = 10;
	private static List<PoiInfo> pois;
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo poi : loadPois()) {
			if (poi.city.contains(option.city)
					&& (poi.name.contains(option.keyword) || poi.address.contains(option.keyword))) {
				found.add(poi);
			}
		}
		final PoiResult result = new PoiResult();
		int from = option.pageNum * PAGE_SIZE;
		result.pois = from < found.size()
				? new ArrayList<PoiInfo>(found.subList(from, Math.min(from + PAGE_SIZE, found.size())))
				: new ArrayList<PoiInfo>();
		if (result.pois.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}

	private static synchronized List<PoiInfo> loadPois() {
		if (pois == null) {
			pois = new ArrayList<PoiInfo>();
			try (InputStream in = PoiSearch.class.getResourceAsStream("pois.json")) {
				JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					PoiInfo poi = new PoiInfo();
					poi.uid = o.getString("uid");
					poi.name = o.getString("name");
					poi.address = o.getString("address");
					poi.city = o.getString("city");
					poi.location = new LatLng(o.getDouble("latitude"), o.getDouble("longitude"));
					pois.add(poi);
				}
			} catch (Exception e) {
				throw new IllegalStateException("pois.json", e);
			}
		}
		return pois;
	}
}
