/*
 * Shows shipment tracking for the number in the "express_no" extra by loading the kuaidi100 mobile
 * query page in a WebView. The back button finishes the activity.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;

/**
 * 查看物流
 */
public class ExpressActivity extends MyActivity {
	private ImageView backImage;
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express);
		ShareSDK.initSDK(this);
		onGroupMoreClick();
	}

	/**
	 * 控件初始化
	 */
	private void onGroupMoreClick() {
		webView = (WebView) findViewById(R.id.webView);
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		
		webView.getSettings().setJavaScriptEnabled(true);//可用JS
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口 
		webView.requestFocus();//获得焦点
		//先清空页面内容
		webView.loadData("","text/html","UTF-8");
		// The type parameter is left empty, so postid alone identifies the shipment.
		webView.loadUrl("http://m.kuaidi100.com/index_all.html?type="+"&postid="+getIntent().getStringExtra("express_no"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
}
