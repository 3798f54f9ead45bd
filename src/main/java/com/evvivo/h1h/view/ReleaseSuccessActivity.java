/*
 * Shows a summary of a listing that was just published, using the name, image, brief, price and
 * number extras that ReleaseActivity passes. It offers three ways out: back, MineBookActivity or
 * CaptureBookActivity.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.utils.ImageLoader;

public class ReleaseSuccessActivity extends MyActivity {

    private ImageView backImg;
    private ImageView bookImg;
    private TextView nameTv;
    private TextView briefTv;
    private TextView priceTv;
    private TextView numberTv;
    private Button   backButton;
    private Button   nextButton;

    private void onGroupMoreClick() {
        backImg = findViewById(R.id.back);
        bookImg = findViewById(R.id.bookImg);
        nameTv = findViewById(R.id.nameTx);
        briefTv = findViewById(R.id.briefTx);
        priceTv = findViewById(R.id.priceTx);
        numberTv = findViewById(R.id.numberTx);
        backButton = findViewById(R.id.backBtn);
        nextButton = findViewById(R.id.nextBtn);

        backImg.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * Extras are shown as given: price and number arrive as the raw strings from the release form,
     * without formatting.
     */
    private void initData() {
        ImageLoader.loadImageWithPlaceholder(ReleaseSuccessActivity.this, getIntent().getStringExtra("image"), bookImg, R.drawable.load_image);
        nameTv.setText(getIntent().getStringExtra("name"));
        briefTv.setText(getIntent().getStringExtra("brief"));
        priceTv.setText(getIntent().getStringExtra("price"));
        numberTv.setText(getIntent().getStringExtra("number"));
    }

    /**
     * Back only closes the screen. The two buttons hand MineBookActivity or CaptureBookActivity to
     * strActivity and then finish, so this screen does not stay on the back stack.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.backBtn:
                strActivity(ReleaseSuccessActivity.this, MineBookActivity.class);
                finish();
                break;
            case R.id.nextBtn:
                strActivity(ReleaseSuccessActivity.this, CaptureBookActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_success);
        onGroupMoreClick();
        initData();
    }
}
