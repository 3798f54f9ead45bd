/*
 * Displays a web page whose link and title come from the launching intent, with an optional share
 * action. The "type" extra decides whether the share icon is shown, and only "viewPage" makes it
 * visible. Tapping the icon passes the link, the title and the "brief" extra to ShareDialog.
 * ShareSDK is started in onCreate before the views are set up and stopped in onDestroy.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.view.custom.ShareDialog;

public class HuodongActivity extends MyActivity {

    private TextView titleText;
    private ImageView backImage;
    private ImageView shareImage;
    private WebView webView;

    private ShareDialog shareHelper;

    private void onGroupMoreClick() {

        shareHelper = new ShareDialog();

        webView = (WebView) findViewById(R.id.webView);
        backImage = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.titleTx);
        shareImage = (ImageView) findViewById(R.id.shareImg);

        // The launching intent must always carry a "type" extra, because equals is called on it
        // directly.
        if (getIntent().getStringExtra("type").equals("viewPage")) {
            shareImage.setVisibility(View.VISIBLE);
        } else {
            shareImage.setVisibility(View.GONE);
        }
        backImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);

        titleText.setText(getIntent().getStringExtra("title"));

        // 设置WebView支持js
        webView.getSettings().setJavaScriptEnabled(true);
        // 允许js自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus();
        webView.loadData("", "text/html", "UTF-8");
        webView.loadUrl(getIntent().getStringExtra("link"));
        // Loads each followed link in this same view and reports it as handled, so navigation
        // stays inside the screen.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });


    }


    /**
     * Does not call super.onClick, so MyActivity's own click handling does not run here; only the
     * back and share ids are acted on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.shareImg:
                // The inherited share fields are refilled from the intent on every tap, so the
                // shared content always matches the page being shown.
                shareUrl = getIntent().getStringExtra("link");
                shareTitle = getIntent().getStringExtra("title");
                shareText = getIntent().getStringExtra("brief");
                shareImg = "http://api.example/Public/Home/images/llo.png";
                shareHelper.showWebShare(HuodongActivity.this, shareTitle, shareText, shareUrl, shareImg);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huodong);

        // initSDK runs before the views are built, so the SDK is ready before the share icon can
        // be tapped; stopSDK in onDestroy pairs with it.
        ShareSDK.initSDK(this);

        onGroupMoreClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }
}
