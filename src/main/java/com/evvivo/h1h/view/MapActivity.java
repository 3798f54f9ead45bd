/*
 * Shows one location from the launching intent as a marker on a Baidu map, animated to zoom level
 * 16, with the map's built-in zoom buttons hidden. onCreate initializes the map SDK, inflates the
 * layout, binds the views and then builds the map, so mapView must be bound before initMap runs.
 * Tapping the marker shows a bubble with the intent's "poi_name" text above it. Tapping the bubble
 * or the back view closes the screen. Pause, resume and destroy are forwarded to the map view.
 */
package com.evvivo.h1h.view;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;

public class MapActivity extends MyActivity{

	private void onGroupMoreClick() {
		mapView = (MapView) findViewById(R.id.bmapView);
		backButton = (ImageView)findViewById(R.id.back);
		
		backButton.setOnClickListener(this);
	}

	private void initMap(){
		//隐藏缩放控件  
		zoomHidden = true ;
        // Only the map view's direct children are scanned. A ZoomControls child is made INVISIBLE
        // rather than GONE, so it still keeps its layout space.
        int childCount = mapView.getChildCount();  
        for (int i = 0; i < childCount; i++) {  
            View child = mapView.getChildAt(i);  
            if (child instanceof ZoomControls){  
                child.setVisibility(View.INVISIBLE);  
            }  
        }
        baiduMap = mapView.getMap();
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
        // Both coordinates arrive as string extras. Double.valueOf throws if either is missing or
        // not decimal text, so the caller must supply both.
        LatLng point = new LatLng(Double.valueOf(getIntent().getStringExtra("latitude")), 
        		Double.valueOf(getIntent().getStringExtra("longitude")));  
		MarkerOptions option = new MarkerOptions().position(point).icon(markerIcon);
		// The added overlay is kept so showInfoWindow can read the marker's position later.
		marker = (Marker)baiduMap.addOverlay(option);
		MapStatusUpdate u5= MapStatusUpdateFactory.newLatLngZoom(point, 16);
		baiduMap.animateMapStatus(u5);
		//绑定标记事件
		bindMarkerClick();
	}
	
	//绑定标记事件
	private void bindMarkerClick(){
		//地图上的标记触发事件
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				showInfoWindow();
				return true;
			}
		});
	}
	
	//在标记上方显示信息窗
	private void showInfoWindow() {  
        TextView content = new TextView(getApplicationContext());  
        content.setBackgroundResource(R.drawable.location_tips);  
        content.setPadding(30, 20, 30, 50);  
        content.setText(getIntent().getStringExtra("poi_name"));  
  
        final LatLng latLng = marker.getPosition();  
        Point p = baiduMap.getProjection().toScreenLocation(latLng);  
        // The marker position is converted to screen pixels, moved up 47 pixels (screen y grows
        // downward), and converted back to a coordinate. This anchors the bubble above the marker
        // icon; for example, a marker drawn at (540, 900) gets its bubble at (540, 853).
        p.y -= 47;  
        LatLng ll = baiduMap.getProjection().fromScreenLocation(p);  
        BitmapDescriptor bd = BitmapDescriptorFactory.fromView(content);
		InfoWindow infoWindow = new InfoWindow(bd, ll, 0, new InfoWindow.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick() {
				finish();
			}
		});
        baiduMap.showInfoWindow(infoWindow);  
    } 
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			default:
				break;
		}
	}
	
	boolean zoomHidden;
	private ImageView backButton;
	/** 地图*/
	private MapView mapView;
	private BaiduMap baiduMap;
	private BitmapDescriptor markerIcon;
	private Marker marker = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before setContentView because the inflated layout contains the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		onGroupMoreClick();
		initMap();
	}
	
	@Override
	protected void onDestroy() {
		// The map view is destroyed before the superclass call, and the field is cleared
		// afterwards.
		baiduMap.setMyLocationEnabled(false);  
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
	}

}
