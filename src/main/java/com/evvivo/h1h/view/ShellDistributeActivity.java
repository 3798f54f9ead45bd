/*
 * Captures the on-screen area that holds the group name and QR image, saves it as screenshot.png
 * in IMAGE_DIR, adds it to the media gallery, and then either reports the save or opens a share
 * dialog on that file. onCreate starts ShareSDK, binds the views and loads the QR image from the
 * "qr" extra. onWindowFocusChanged records where the capture area sits on screen. A save or share
 * click sets action and runs saveScreenshot on a new thread, which posts an empty message to one
 * of two handlers; they read action to decide what to show.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.utils.ImageLoader;
import com.evvivo.h1h.view.custom.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 贝壳套餐发放页
 */
public class ShellDistributeActivity extends MyActivity {


    private RelativeLayout totalLayout, saveAreaLayout;
    private ImageView backView, qrImage;
    private TextView groupNameText;
    private Button saveButton, shareButton;

    /**
     * Both handlers are created in initData on the main thread, so their handleMessage runs there
     * even though saveScreenshot posts from a worker thread.
     */
    private SaveResultHandler successHandler;
    private SaveFailHandler failureHandler;
    private Bitmap screenshot;
    /**
     * Reused buffer for getLocationOnScreen: index 0 receives x and index 1 receives y.
     */
    private int[] location = new int[2];
    /**
     * Filled in onWindowFocusChanged. screenLeft and screenTop become the crop origin inside the
     * decor view's drawing cache, and they stay 0 until the window first gains focus.
     */
    private int screenLeft, screenTop, totalHeight, totalWidth;

    /**
     * Holds "save" or "share". onClick sets it before starting the worker, and both handlers read
     * it, so it always reflects the latest click.
     */
    private String action;
    private ShareDialog shareDialog;


    /**
     * Binds the views of activity_shell_distribute and routes the back, save and share clicks to
     * onClick. It must run after setContentView and before initData, which uses qrImage and
     * groupNameText.
     */
    private void onGroupMoreClick() {
        totalLayout = (RelativeLayout) findViewById(R.id.totalRt);
        backView = (ImageView) findViewById(R.id.back);
        saveAreaLayout = (RelativeLayout) findViewById(R.id.saveAreaRt);
        groupNameText = (TextView) findViewById(R.id.groupNameTx);
        qrImage = (ImageView) findViewById(R.id.qrImg);
        saveButton = (Button) findViewById(R.id.saveBtn);
        shareButton = (Button) findViewById(R.id.shareBtn);

        backView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    //载入数据
    private void initData() {
        shareDialog = new ShareDialog();
        // The image address is the base string, then qrCodeUrl, then the "qr" extra.
        // ShellGiveActivity fills that extra with the sn returned by the server.
        ImageLoader.loadImage(this, "http://api2.shelfshare.example/v1" + qrCodeUrl + getIntent().getStringExtra("qr"), qrImage);
        // The group name comes from shared preferences, falling back to an empty string when none
        // is stored.
        groupNameText.setText(MyApplication.groupSharePre.getString("groupName", ""));

        successHandler = new SaveResultHandler();
        failureHandler = new SaveFailHandler();
    }

    /**
     * Crops the saveAreaLayout rectangle out of the decor view's drawing cache into a new bitmap
     * of the same size, writes it as PNG, inserts it into the gallery and broadcasts a media scan.
     * It ends by posting to successHandler, or to failureHandler when the cache is null or any
     * step throws.
     */
    private void saveScreenshot() {
        View rootView = getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();
        if (bitmap != null) {
            try {
                // Example: with saveAreaLayout at 600x800 and screen position (60, 300), the
                // source rectangle is (60,300)-(660,1100). It is drawn into (0,0)-(600,800) of the
                // new bitmap, so the copy is one-to-one with no scaling.
                screenshot = Bitmap.createBitmap(saveAreaLayout.getWidth(), saveAreaLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                Paint paint = new Paint();
                canvas.drawBitmap(bitmap, new Rect(screenLeft, screenTop, screenLeft + saveAreaLayout.getWidth(), screenTop + saveAreaLayout.getHeight()),
                        new Rect(0, 0, saveAreaLayout.getWidth(), saveAreaLayout.getHeight()), paint);

                File dir = new File(IMAGE_DIR);
                if (!dir.exists()) {
                    // mkdir creates only the last directory level, so this step depends on
                    // IMAGE_DIR's parent already existing.
                    dir.mkdir();
                }
                File file = new File(dir, "screenshot.png");
                try {
                    // Any earlier screenshot.png is deleted and recreated, so every capture
                    // overwrites the same single file. An IOException here is only logged, and the
                    // write below still runs.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(file);

                // PNG is lossless, so the encoder ignores the quality value 100.
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                //图片插入系统相册
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), "screenshot.png", null);
                //刷新系统相册
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                //成功发送消息
                successHandler.sendMessage(Message.obtain());
            } catch (Exception e) {
                e.printStackTrace();
                // Exceptions from cropping, writing the file or inserting into the gallery all
                // land here and are reported as a failure.
                failureHandler.sendMessage(Message.obtain());
            }
        } else {
            //失败发送消息
            failureHandler.sendMessage(Message.obtain());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;

            case R.id.saveBtn:
                action = "save";
                // The label text and setFocusable(false) mark the save as in progress. The save
                // handlers restore both once the worker reports back.
                saveButton.setText("存储中……");
                saveButton.setFocusable(false);
                // The capture and file write run off the main thread, and the result comes back
                // only through the two handlers.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveScreenshot();
                    }
                }).start();
                break;

            case R.id.shareBtn:
                // Share reuses the same capture and file; only action differs, and
                // SaveResultHandler opens the share dialog when it reads "share".
                action = "share";
                shareButton.setFocusable(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveScreenshot();
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shell_distribute);

        // ShareSDK is started here and stopped in onDestroy, so it brackets the whole life of the
        // share dialog.
        ShareSDK.initSDK(this);
        onGroupMoreClick();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Screen positions are only meaningful once the window has been laid out and shown, which
        // focus gain signals. They are recomputed each time focus returns.
        if (hasFocus) {
            saveAreaLayout.getLocationOnScreen(location);
            screenLeft = location[0];
            screenTop = location[1];
            totalHeight = totalLayout.getHeight();
            totalWidth = totalLayout.getWidth();
        }
    }

    /**
     * Shows the failure toast and restores the save button only when the last click was save; for
     * share it does nothing.
     */
    private class SaveFailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if ("save".equals(action)) {
                showToast(ShellDistributeActivity.this, "保存失败");
                //恢复按钮状态
                saveButton.setFocusable(true);
                saveButton.setText("保存二维码");
            }
        }
    }

    /**
     * Runs on the main thread. For save, it confirms and restores the button. Otherwise it opens
     * the share dialog on the path that saveScreenshot has just written, then makes shareButton
     * focusable again.
     */
    private class SaveResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if ("save".equals(action)) {
                showToast(ShellDistributeActivity.this, "保存成功");
                //恢复按钮状态
                saveButton.setFocusable(true);
                saveButton.setText("保存二维码");
            } else {
                //分享到
                shareDialog.showPathShare(ShellDistributeActivity.this, IMAGE_DIR + "/screenshot.png", "path");
                shareButton.setFocusable(true);
            }
        }
    }

}
