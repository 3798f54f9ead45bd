/*
 * Creates a new book series from the details prefilled from MyApplication.bookSharePre, and sends
 * them to BookApi.addBookSeries. The brief is edited on BookInfoBriefActivity (request 11). A
 * cover from request codes 3 or 4 is uploaded immediately, and the returned path is kept in
 * imagePath. Both network calls run on the inherited cachedThreadPool and report back through
 * handler with messages 102 and 100. On success the returned series overwrites the stored book
 * keys, and the screen closes.
 */
package com.evvivo.h1h.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.BookApi;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.BookInfo;

import java.io.File;

public class BookSeriesAddActivity extends MyActivity {

    private ImageView backImage;
    private ClearEditText nameEdit, authorEdit, publishEdit, dateEdit;
    private RelativeLayout briefLayout, imageLayout;
    private TextView briefText, completeText;
    private ImageView coverImage, closeImage;

    /**
     * Summary sent with the new series; only loadSavedData and the request-11 result change it
     * after the reset to "".
     */
    private String summary;
    /**
     * "" means no uploaded cover and allows the picker to open; null exists only between a failed
     * upload and handler case 100.
     */
    private String imagePath;

    /**
     * bookInfo is the request built from the form; savedBookInfo is the server's answer, and
     * non-null means success in handler case 102.
     */
    private BookInfo bookInfo, savedBookInfo;

    /**
     * Call only after setContentView. Resets summary and imagePath to "" so the first cover click
     * opens the picker, and routes all five clickable views to onClick.
     */
    private void onGroupMoreClick() {
        summary = "";
        imagePath = "";
        backImage = (ImageView) findViewById(R.id.back);
        nameEdit = (ClearEditText) findViewById(R.id.nameEv);
        authorEdit = (ClearEditText) findViewById(R.id.authorEv);
        publishEdit = (ClearEditText) findViewById(R.id.publishEv);
        dateEdit = (ClearEditText) findViewById(R.id.dateEv);
        briefLayout = (RelativeLayout) findViewById(R.id.briefRt);
        briefText = (TextView) findViewById(R.id.briefTx);
        imageLayout = (RelativeLayout) findViewById(R.id.imageRt);
        coverImage = (ImageView) findViewById(R.id.image);
        closeImage = (ImageView) findViewById(R.id.closeImg);
        completeText = (TextView) findViewById(R.id.completeTx);
        backImage.setOnClickListener(this);
        briefLayout.setOnClickListener(this);
        completeText.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    /**
     * Missing keys prefill as "". The summary field starts from the stored summary and is replaced
     * when the brief screen returns; that field is what gets sent.
     */
    private void loadSavedData() {
        // Creates IMAGE_SAVE_DIR, with any missing parents, before a photo is stored there.
        File file = new File(IMAGE_SAVE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        nameEdit.setText(MyApplication.bookSharePre.getString("name", ""));
        authorEdit.setText(MyApplication.bookSharePre.getString("author", ""));
        publishEdit.setText(MyApplication.bookSharePre.getString("publisher", ""));
        dateEdit.setText(MyApplication.bookSharePre.getString("pubdate", ""));
        summary = MyApplication.bookSharePre.getString("summary", "");
        briefText.setText(summary);
    }

    private void startImageUpload() {
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(uploadRunnable);
        } else {
            toastMessageNoNet(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results are ignored, leaving summary and cover unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 11 is the brief screen started from briefRt; its "notice" extra becomes the
                // summary that saveRunnable sends.
                case 11:
                    summary = data.getStringExtra("notice");
                    briefText.setText(summary);
                    break;
                // Codes 3 and 4 go to inherited helpers along with coverImage, and then the file
                // at IMAGE_SAVE_PATH is uploaded.
                case 3:
                    dealTakePhotoWithoutZoom(coverImage);
                    startImageUpload();
                    break;
                case 4:
                    dealChoosePhotoWithoutZoom(data, coverImage);
                    startImageUpload();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {

            case R.id.back:
                finish();
                break;

            case R.id.briefRt:
                Intent briefIntent = new Intent(this, BookInfoBriefActivity.class);
                // Seeds the brief screen from the stored "summary" key rather than the current
                // summary field.
                briefIntent.putExtra("brief", MyApplication.bookSharePre.getString("summary", ""));
                startActivityForResult(briefIntent, 11);
                break;

            case R.id.completeTx:
                // The name is compared untrimmed, so only a completely empty name is rejected.
                if (!"".equals(nameEdit.getText().toString())) {
                    if (isNetworkConnected(this)) {
                        cachedThreadPool.execute(saveRunnable);
                    } else {
                        toastMessageNoNet(this);
                    }
                } else {
                    showToast(this, "请输入书名");
                }
                break;

            case R.id.image:
                // The picker opens only while the path is exactly "". After a successful upload,
                // closeImg must be used first.
                if ("".equals(imagePath)) {
                    // Unlike the edit screen, changeIcon receives false here.
                    changeIcon(this, false);
                }
                break;

            case R.id.closeImg:
                imagePath = "";
                imageLayout.setVisibility(View.GONE);
                closeImage.setVisibility(View.GONE);
                coverImage.setImageResource(R.drawable.icon_addpic_unfocused2);
                break;

            default:
                break;
        }
    }

    /**
     * Runs on a pool thread, reading the edit fields there. The isbn is taken from preferences and
     * is not editable. Message 102 is sent even if the call throws, so the handler always runs.
     */
    Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                bookInfo = new BookInfo();
                bookInfo.isbn = MyApplication.bookSharePre.getString("isbn", "");
                bookInfo.title = nameEdit.getText().toString();
                bookInfo.publisher = publishEdit.getText().toString();
                bookInfo.author = authorEdit.getText().toString();
                bookInfo.pubdate = dateEdit.getText().toString();
                bookInfo.summary = summary;
                bookInfo.image = imagePath;
                savedBookInfo = BookApi.addBookSeries(bookInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(102);
        }
    };

    Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Always uploads the fixed IMAGE_SAVE_PATH, whichever request code produced the
                // image.
                imagePath = UserDao.uploadImage(IMAGE_SAVE_PATH);
            } catch (Exception e) {
                // null tells handler case 100 that the upload failed.
                imagePath = null;
                e.printStackTrace();
            }
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * Bound to the main thread's looper because it is created with the activity, so view updates
     * here are allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102:
                    // The returned series becomes the current stored book. isSeries and
                    // isOneSeries are set to true, and commit writes synchronously before finish
                    // closes the screen. On failure the screen stays open for another try.
                    if (savedBookInfo != null) {
                        MyApplication.bookSharePre.edit()
                                .putString("image", savedBookInfo.image)
                                .putString("name", savedBookInfo.title)
                                .putString("author", savedBookInfo.author)
                                .putString("publisher", savedBookInfo.publisher)
                                .putString("pubdate", savedBookInfo.pubdate)
                                .putString("summary", savedBookInfo.summary)
                                .putBoolean("isSeries", true)
                                .putBoolean("isOneSeries", true)
                                .putString("isbn", savedBookInfo.isbn)
                                .putString("isbnExt", savedBookInfo.isbnExt)
                                .commit();
                        finish();
                    } else {
                        toastMessageError(BookSeriesAddActivity.this);
                    }
                    break;
                case 100:
                    // On success the cover area and close button are shown. On failure imagePath
                    // is reset to "" so a new cover can be picked.
                    if (imagePath != null) {
                        imageLayout.setVisibility(View.VISIBLE);
                        closeImage.setVisibility(View.VISIBLE);
                    } else {
                        imagePath = "";
                        toastMessageError(BookSeriesAddActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized with the application context before the layout is inflated.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_book_series_add);
        // Views are bound before loadSavedData fills them.
        onGroupMoreClick();
        loadSavedData();
        // Restores the inherited mPath stored under "Path" by onSaveInstanceState, so it survives
        // activity recreation.
        if (savedInstanceState != null) {
            mPath = savedInstanceState.getString("Path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("Path", mPath);
    }

}
