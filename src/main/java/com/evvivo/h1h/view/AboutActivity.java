/*
 * Shows the app name and the installed version name, and closes when the back image is tapped.
 */
package com.evvivo.h1h.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;

/**
 * 关于：应用名称和版本号
 */
public class AboutActivity extends MyActivity {
    private ImageView backImage;
    private TextView nameText;
    private TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        backImage = (ImageView) findViewById(R.id.back);
        nameText = (TextView) findViewById(R.id.nameTx);
        versionText = (TextView) findViewById(R.id.versionTx);
        // The activity itself is the listener, so taps land in onClick below, which first passes
        // them to MyActivity.
        backImage.setOnClickListener(this);
        nameText.setText(R.string.app_name);
        try {
            // The version comes from this package's own PackageInfo; if it cannot be found, the
            // trace is printed and the text keeps its layout value.
            versionText.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
