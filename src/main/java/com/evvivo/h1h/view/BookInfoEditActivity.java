/*
 * Lets the user edit a book's details, prefilled from the shared preferences held in
 * MyApplication.bookSharePre, and submit them with BookApi.editBook. The brief text is edited on
 * BookInfoBriefActivity, started for result code 11. A cover picked through request codes 3 or 4
 * is uploaded at once, and the returned path is kept in imagePath. Submission and upload run on
 * the inherited cachedThreadPool, and each reports back through handler with message 102 or 100,
 * where views are updated. A successful submit opens a RemindDialog whose yellow button closes the
 * screen.
 */
package com.evvivo.h1h.view;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.evvivo.h1h.view.custom.RemindDialog;

import java.io.File;

public class BookInfoEditActivity extends MyActivity implements RemindDialog.RemindDialogListener {

    private ImageView backImage;
    private ClearEditText nameEdit, authorEdit, priceEdit, publishEdit, dateEdit, pageEdit;
    private RelativeLayout briefLayout, imageLayout;
    private TextView briefText, completeText;
    private ImageView coverImage, closeImage;

    /**
     * Text sent as the book summary; only initData and the request-11 result ever change it after
     * the reset to "".
     */
    private String summary;
    /**
     * An empty string means no uploaded cover, and only then does a cover click open the picker;
     * null appears only between a failed upload and handler case 100, which turns it back to "".
     */
    private String imagePath;

    private BookInfo bookInfo;

    /**
     * Result of BookApi.editBook; handler case 102 treats any non-null value as success.
     */
    private String submitResult;

    private RemindDialog dialogHelper;

    /**
     * Must run after setContentView, because findViewById looks in the inflated layout; resetting
     * summary and imagePath to "" lets the first cover click open the picker. All five clickable
     * views route to this activity's onClick.
     */
    private void onGroupMoreClick() {
        summary = "";
        imagePath = "";
        backImage = (ImageView) findViewById(R.id.back);
        nameEdit = (ClearEditText) findViewById(R.id.nameEv);
        authorEdit = (ClearEditText) findViewById(R.id.authorEv);
        priceEdit = (ClearEditText) findViewById(R.id.priceEv);
        briefLayout = (RelativeLayout) findViewById(R.id.briefRt);
        briefText = (TextView) findViewById(R.id.briefTx);
        publishEdit = (ClearEditText) findViewById(R.id.publishEv);
        dateEdit = (ClearEditText) findViewById(R.id.dateEv);
        pageEdit = (ClearEditText) findViewById(R.id.pageEv);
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
     * Each prefilled field falls back to "" when its key is absent. The summary field starts from
     * the stored summary and is replaced when the brief screen returns a value; that field is what
     * gets submitted.
     */
    private void initData() {
        // Creates IMAGE_SAVE_DIR, with any missing parent folders, before a photo can be stored
        // under it.
        File file = new File(IMAGE_SAVE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Registering this activity as listener is what delivers the dialog's button presses to
        // onBlackClick and onYellowClick.
        dialogHelper = new RemindDialog();
        dialogHelper.setListener(this);
        nameEdit.setText(MyApplication.bookSharePre.getString("name", ""));
        authorEdit.setText(MyApplication.bookSharePre.getString("author", ""));
        priceEdit.setText(MyApplication.bookSharePre.getString("price", ""));
        summary = MyApplication.bookSharePre.getString("summary", "");
        briefText.setText(summary);
        publishEdit.setText(MyApplication.bookSharePre.getString("publisher", ""));
        dateEdit.setText(MyApplication.bookSharePre.getString("pubdate", ""));
        pageEdit.setText(MyApplication.bookSharePre.getString("pages", ""));
    }

    private void startImageUpload() {
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(uploadRunnable);
        } else {
            toastMessageNoNet(this);
        }
    }

    @Override
    public void onBlackClick(AlertDialog alertDialog) {

    }

    @Override
    public void onYellowClick(AlertDialog alertDialog) {
        // The success dialog is dismissed and the edit screen closes in one step.
        alertDialog.cancel();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so summary and the cover stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Code 11 matches the brief screen started from briefRt; its "notice" extra
                // replaces summary, which is what saveRunnable sends.
                case 11:
                    summary = data.getStringExtra("notice");
                    briefText.setText(summary);
                    break;
                // For codes 3 and 4, inherited helpers handle the result with coverImage, then the
                // file at IMAGE_SAVE_PATH is uploaded.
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
        // The base class's click handling runs before the cases below.
        super.onClick(v);
        int id = v.getId();
        switch (id) {

            case R.id.back:
                finish();
                break;

            case R.id.briefRt:
                Intent briefIntent = new Intent(this, BookInfoBriefActivity.class);
                // The brief screen is seeded from the stored "summary" key, not from the current
                // summary field.
                briefIntent.putExtra("brief", MyApplication.bookSharePre.getString("summary", ""));
                startActivityForResult(briefIntent, 11);
                break;

            case R.id.completeTx:
                // The title is not trimmed, so a title of a single space passes this check and is
                // submitted.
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
                // The picker opens only while imagePath is exactly "". After a successful upload,
                // the cover must be removed with closeImg before another can be picked.
                if ("".equals(imagePath)) {
                    changeIcon(this, true);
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
     * Runs on a pool thread and reads the edit fields there. The isbn comes from preferences, not
     * from a field, so it cannot be changed on this screen. Message 102 is sent even after an
     * exception, so the handler always gets an answer.
     */
    Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                bookInfo = new BookInfo();
                bookInfo.title = nameEdit.getText().toString();
                bookInfo.author = authorEdit.getText().toString();
                bookInfo.publisher = publishEdit.getText().toString();
                bookInfo.pages = pageEdit.getText().toString();
                bookInfo.image = imagePath;
                bookInfo.price = priceEdit.getText().toString();
                bookInfo.isbn = MyApplication.bookSharePre.getString("isbn", "");
                bookInfo.pubdate = dateEdit.getText().toString();
                bookInfo.summary = summary;
                submitResult = BookApi.editBook(bookInfo);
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
                // The upload always reads the fixed IMAGE_SAVE_PATH, whichever request code
                // produced the image.
                imagePath = UserDao.uploadImage(IMAGE_SAVE_PATH);
            } catch (Exception e) {
                e.printStackTrace();
                // null marks the failure for handler case 100.
                imagePath = null;
            }
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * Created during activity construction, so it is bound to the main thread's looper, and
     * handleMessage can safely touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102:
                    if (submitResult != null) {
                        dialogHelper.show(BookInfoEditActivity.this,
                                "提交成功",
                                "感谢完善图书信息！\n我们将尽快审核并进行更新",
                                "",
                                "确认");
                    } else {
                        toastMessageError(BookInfoEditActivity.this);
                    }
                    break;
                case 100:
                    // On success the cover area and its close button become visible. On failure
                    // imagePath returns to "" so the picker can be opened again.
                    if (imagePath != null) {
                        imageLayout.setVisibility(View.VISIBLE);
                        closeImage.setVisibility(View.VISIBLE);
                    } else {
                        imagePath = "";
                        toastMessageError(BookInfoEditActivity.this);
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
        setContentView(R.layout.activity_book_info_edit);
        // Views must be bound before initData writes the stored values into them.
        onGroupMoreClick();
        initData();
        // Restores the inherited mPath saved in onSaveInstanceState under "Path", so it survives
        // recreation of the activity.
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
