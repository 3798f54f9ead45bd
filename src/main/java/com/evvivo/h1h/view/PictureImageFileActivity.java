/*
 * Shows a grid backed by `ImageFileAdapter`, and replaces the back key's behaviour with starting
 * `CampaignCreateActivity`.
 */
package com.evvivo.h1h.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.ImageFileAdapter;

public class PictureImageFileActivity extends Activity {
    private Context context;
    private ImageFileAdapter imageFileAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_image_file);
        // Kept for building the intent in `onKeyDown`.
        context = this;
        GridView fileGridView = (GridView) findViewById(R.id.fileGridView);
        imageFileAdapter = new ImageFileAdapter(this);
        fileGridView.setAdapter(imageFileAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(context, CampaignCreateActivity.class);
            startActivity(intent);
        }
        // True is returned for every key code, so all keys are consumed and back starts another
        // activity instead of finishing this one.
        return true;
    }
}
