/*
 * Shows the help page in a WebView, where the back control steps back through the page history
 * before it closes the screen.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;

public class HelpActivity extends MyActivity {

    private ImageView backImage;
    private WebView webView;

    private void onGroupMoreClick() {

        backImage = (ImageView) findViewById(R.id.back);
        webView = (WebView) findViewById(R.id.webView);
        backImage.setOnClickListener(this);


        // 设置WebView支持js
        webView.getSettings().setJavaScriptEnabled(true);
        // 允许js自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.requestFocus();
        // Loads an empty HTML document first, then the inherited helpUrl.
        webView.loadData("", "text/html", "UTF-8");
        webView.loadUrl(helpUrl);
        // Loading the URL in the same view and returning true keeps followed links inside this
        // WebView instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                // The on-screen back image works like the hardware back key: it goes back while
                // there is page history and finishes the activity only from the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        onGroupMoreClick();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumes the back key only when there is history to go back to; otherwise the default
        // handling closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
