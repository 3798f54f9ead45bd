/*
 * Confirms either publishing a book to a reading group or borrowing one, chosen by the "type"
 * extra ("driftISBNRelease" or "driftISBNBorrow"). Book details come from
 * MyApplication.bookSharePre and user details from userSharePre. Network calls run as Runnables on
 * cachedThreadPool and report back to the main-thread handler with message codes 100, 101, 102 and
 * 105, passing results through the shared fields resultText, borrowResult and releaseInfo.
 * Borrowing is a chain: borrowTask checks the reader (101). If that check returns null,
 * ReaderEnterDialog collects the reader's details and submitReleaseInfoTask sends them (105). Both
 * paths then run loadBorrowInfoTask (102). After a successful publish or borrow, saveBtn is hidden
 * and the completion area offers to continue or to go back to the book detail page.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.dao.DriftTradeApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.utils.ImageLoader;
import com.evvivo.h1h.view.custom.ReaderEnterDialog;
import com.evvivo.h1h.view.custom.RemindDialog;

/**
 * 读书群图书发布或借阅确认
 */

public class GroupDriftBookActivity extends MyActivity implements ReaderEnterDialog.ReaderEnterListener, RemindDialog.RemindDialogListener {
    private ImageView backImg;
    private TextView titleText,addSeriesBookText,bookNameText,usernameText,groupText,remainText;//标题，丛书，书名，用户名，读书群，剩余提示
    private Button saveBtn,nextBtn,backBtn;//确认，继续，返回按钮
    private RoundImageView userImg;//头像
    private ImageView bookImg;//书籍图片
    private RelativeLayout addSeriesBookRt;//添加丛书
    /**
     * Hidden at first and made visible by the handler only after a successful publish or borrow,
     * at the same moment saveBtn is hidden.
     */
    private LinearLayout completeLt;

    /**
     * Kept as a field and rebuilt for each success toast, so it refers to the last toast made.
     */
    private Toast toast2 = null;
    private ReaderEnterDialog shortageDialog;//填写读者资料
    private RemindDialog releaseInfoDialog;//提醒
    /**
     * Request body shared with the worker threads. It is replaced on a publish click, again inside
     * borrowTask with an empty object, and in onConfirm with the reader's details.
     */
    private DriftScoreInfo releaseInfo;//提交资料
    /**
     * Written by loadBorrowInfoTask on a worker thread and read by the handler on message 102.
     */
    private DriftInfo borrowResult, borrowInfo;
    /**
     * Written by the publish, check and submit tasks. The handler treats null as failure, so it
     * reads whatever value the last finishing task left.
     */
    private String resultText;
    /**
     * 从首页进入时发布
     */
    Runnable publishFromHomeTask = new Runnable() {
        @Override
        public void run() {
            try {
                resultText = DriftApi.publishDrift(releaseInfo);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * 从读书群进入时发布
     */
    Runnable publishFromGroupTask = new Runnable() {
        @Override
        public void run() {
            try {
                resultText = DriftApi.publishDriftReadGroup(releaseInfo);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            handler.sendEmptyMessage(100);
        }
    };


    /**
     * 借阅图书
     */
    Runnable loadBorrowInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                borrowInfo = new DriftInfo();
                // The sn is read from the saved book data, not from the intent, and defaults to an
                // empty string.
                borrowInfo.sn = MyApplication.bookSharePre.getString("sn", "");
                // A throw here leaves borrowResult null; message 102 treats null as an error.
                borrowResult = null;
                borrowResult = DriftTradeApi.borrowDrift(borrowInfo);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            handler.sendEmptyMessage(102);
        }
    };

    /**
     * 提交资料
     */
    Runnable submitReleaseInfoTask = new Runnable() {
        @Override
        public void run() {
            try {
                resultText = DriftApi.addDriftReader(releaseInfo);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            handler.sendEmptyMessage(105);
        }
    };

    /**
     * 判定读者
     */
    Runnable borrowTask = new Runnable() {
        @Override
        public void run() {
            try {
                releaseInfo = new DriftScoreInfo();
                resultText = DriftApi.checkDriftReader(releaseInfo);
            } catch (Exception e1) {
                e1.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toastMessageError(GroupDriftBookActivity.this);
                    }
                });
                return;
            }
            handler.sendEmptyMessage(101);
        }
    };

    /**
     * Created with the no-argument constructor during construction on the main thread, so every
     * case runs on the UI thread and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100://发布结果
                    // Publish succeeded: the title changes, the series row is hidden and a centred
                    // toast with an icon is shown.
                    if (resultText != null) {
                        titleText.setText("\u53d1\u5e03\u6210\u529f");
                        addSeriesBookRt.setVisibility(View.GONE);
                        toast2 = Toast.makeText(getApplicationContext(), "\u53d1\u5e03\u6210\u529f", Toast.LENGTH_LONG);
                        toast2.setGravity(Gravity.CENTER, 0, 0);
                        // The toast's own view is cast to a LinearLayout; inserting the icon at
                        // index 0 puts it before the text. A text toast of target 30+ has no view
                        // (null): then only the text shows.
                        LinearLayout toastView = (LinearLayout) toast2.getView();
                        ImageView toastIcon = new ImageView(getApplicationContext());
                        toastIcon.setImageResource(R.drawable.icon_group_release_success);
                        if (toastView != null) toastView.addView(toastIcon, 0);
                        toast2.show();
                        saveBtn.setVisibility(View.GONE);
                        completeLt.setVisibility(View.VISIBLE);
                        nextBtn.setText("\u7ee7\u7eed\u53d1\u5e03");
                    } else {
                        toastMessageError(GroupDriftBookActivity.this);
                    }
                    break;
                case 101://判定读者
                    // A non-null check result means the reader is already known, so borrowing
                    // starts at once. Null opens the details dialog, whose onConfirm continues the
                    // chain.
                    if (resultText != null) {
                        if (isNetworkConnected(GroupDriftBookActivity.this)) {
                            cachedThreadPool.execute(loadBorrowInfoTask);
                        } else {
                            toastMessageNoNet(GroupDriftBookActivity.this);
                        }
                    } else {
                        shortageDialog.show(GroupDriftBookActivity.this);
                    }
                    break;
                case 102:
                    // Null means the borrow call threw. A status of "success" shows the success
                    // state, and the second known status opens the remind dialog with a help
                    // button. Any other status changes nothing on screen.
                    if (borrowResult != null) {
                        if ("success".equals(borrowResult.status)) {//借阅成功
                            toast2 = Toast.makeText(getApplicationContext(), "\u501f\u9605\u6210\u529f", Toast.LENGTH_LONG);
                            toast2.setGravity(Gravity.CENTER, 0, 0);
                            LinearLayout toastView = (LinearLayout) toast2.getView();
                            ImageView toastIcon = new ImageView(getApplicationContext());
                            toastIcon.setImageResource(R.drawable.icon_group_release_success);
                            if (toastView != null) toastView.addView(toastIcon, 0);
                            toast2.show();
                            saveBtn.setVisibility(View.GONE);
                            completeLt.setVisibility(View.VISIBLE);
                            nextBtn.setText("\u7ee7\u7eed\u501f\u9605");
                        } else if ("\u8d1d\u58f3\u4e0d\u8db3".equals(borrowResult.status)) {
                            releaseInfoDialog.show(GroupDriftBookActivity.this, "\u8d1d\u58f3\u4e0d\u8db3", "\u6216\u8bb8\u4f60\u53ef\u4ee5\uff1a\n\u5f52\u8fd8\u66fe\u7ecf\u501f\u9605\u7684\u56fe\u4e66\uff0c\n\u8ba9\u4f60\u7684\u95f2\u7f6e\u56fe\u4e66\u53c2\u4e0e\u6f02\u6d41\u83b7\u53d6\u66f4\u591a\u8d1d\u58f3\u3002", "\u67e5\u770b\u5e2e\u52a9", "\u786e\u5b9a");
                        }
                    } else {
                        toastMessageError(GroupDriftBookActivity.this);
                    }
                    break;
                case 105://提交资料
                    // The reader's details were accepted, so the borrow that the reader check held
                    // back now runs.
                    if (resultText != null) {
                        if (isNetworkConnected(GroupDriftBookActivity.this)) {//继续执行借阅
                            cachedThreadPool.execute(loadBorrowInfoTask);
                        } else {
                            toastMessageNoNet(GroupDriftBookActivity.this);
                        }
                    } else {
                        toastMessageError(GroupDriftBookActivity.this);
                    }
                    break;
            }
        }
    };

    /**
     * A method to find view by id and set listener
     * 查找控件，设置按钮监听
     */
    private void onGroupMoreClick() {
        backImg = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.titleTx);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        bookImg = (ImageView) findViewById(R.id.bookImg);
        bookNameText = (TextView) findViewById(R.id.bookNameTx);
        addSeriesBookRt = (RelativeLayout) findViewById(R.id.addSeriesBookRt);
        addSeriesBookText = (TextView) findViewById(R.id.addSeriesBookTx);
        userImg = (RoundImageView) findViewById(R.id.userImg);
        usernameText = (TextView) findViewById(R.id.usernameTx);
        groupText = (TextView) findViewById(R.id.groupTx);
        completeLt = (LinearLayout) findViewById(R.id.completeLt);
        remainText = (TextView) findViewById(R.id.remainTx);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        backBtn = (Button) findViewById(R.id.backBtn);

        backImg.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        addSeriesBookRt.setOnClickListener(this);
    }

    /**
     * A method to initialize views from intent and saved book data
     * 初始化数据
     */
    private void initData() {
        releaseInfoDialog = new RemindDialog();
        releaseInfoDialog.setListener(this);
        shortageDialog = new ReaderEnterDialog();
        shortageDialog.setListener(this);

        // The "type" extra is required here and in onClick. A null value would throw on equals.
        if (getIntent().getStringExtra("type").equals("driftISBNRelease")) {
            titleText.setText("\u53d1\u5e03\u56fe\u4e66");
            saveBtn.setText("\u786e\u8ba4\u53d1\u5e03");
            addSeriesBookRt.setVisibility(View.VISIBLE);
            // The isSeries flag in the saved book data picks which label the series row shows.
            if (MyApplication.bookSharePre.getBoolean("isSeries", false)) {
                addSeriesBookText.setText("\u9009\u62e9\u4e1b\u4e66");
            } else {
                addSeriesBookText.setText("\u6dfb\u52a0\u4e1b\u4e66");
            }
            // With "shouye", the user's own nickname and avatar fill the user slot and groupText
            // shows the group name. With "groupCertain", the group's name and image take the user
            // slot and groupText is cleared. Any other value leaves these views unset.
            if ("shouye".equals(getIntent().getStringExtra("enter"))) {
                usernameText.setText(MyApplication.userSharePre.getString("nickname", ""));
                ImageLoader.loadImageWithPlaceholder(this, MyApplication.userSharePre.getString("avatar", ""), userImg, R.drawable.default_icon);
                groupText.setText(getIntent().getStringExtra("readGroupName"));
            } else if ("groupCertain".equals(getIntent().getStringExtra("enter"))) {
                usernameText.setText(getIntent().getStringExtra("readGroupName"));
                ImageLoader.loadImageWithPlaceholder(this, getIntent().getStringExtra("readGroupImage"), userImg, R.drawable.default_icon);
                groupText.setText("");
            }
        } else if (getIntent().getStringExtra("type").equals("driftISBNBorrow")) {
            titleText.setText("\u501f\u9605\u56fe\u4e66");
            saveBtn.setText("\u786e\u8ba4\u501f\u9605");
            addSeriesBookRt.setVisibility(View.GONE);
            usernameText.setText(MyApplication.userSharePre.getString("nickname", ""));
            ImageLoader.loadImageWithPlaceholder(this, MyApplication.userSharePre.getString("avatar", ""), userImg, R.drawable.default_icon);
            groupText.setText(getIntent().getStringExtra("readGroupName"));

            // The button is disabled unless isOnline is exactly "1", so a missing value (default
            // "") also disables it.
            if (!MyApplication.bookSharePre.getString("isOnline", "").equals("1")) {
                saveBtn.setBackgroundResource(R.drawable.bg_btn_gray_small);
                saveBtn.setText("\u56fe\u4e66\u5df2\u4e0b\u67b6");
                saveBtn.setTextColor(getResources().getColor(R.color.bg_gray));
                saveBtn.setClickable(false);
            }
            // The book's holder matches the current user. This check runs after the isOnline
            // check, so its text and remainText win when both conditions hold.
            if (MyApplication.bookSharePre.getString("holder","").equals(MyApplication.userSharePre.getString("userId",""))) {
                saveBtn.setBackgroundResource(R.drawable.bg_btn_gray_small);
                saveBtn.setText("\u5df2\u501f\u9605");
                saveBtn.setTextColor(getResources().getColor(R.color.bg_gray));
                saveBtn.setClickable(false);
                remainText.setVisibility(View.VISIBLE);
            }
        }
        // Runs for both types, so the book image and name always come from bookSharePre.
        ImageLoader.loadImageWithPlaceholder(this, MyApplication.bookSharePre.getString("image", ""), bookImg, R.drawable.load_image);
        bookNameText.setText(MyApplication.bookSharePre.getString("name", ""));
    }

    @Override
    public void onBlackClick(AlertDialog dialog) {
        dialog.cancel();
        strActivity(GroupDriftBookActivity.this, HelpActivity.class);
    }

    @Override
    public void onConfirm(String name, String mobile, String brief) {
        releaseInfo = new DriftScoreInfo();
        releaseInfo.name = name;
        releaseInfo.mobile = mobile;
        releaseInfo.brief = brief;
        if (isNetworkConnected(GroupDriftBookActivity.this)) {
            cachedThreadPool.execute(submitReleaseInfoTask);
        } else {
            toastMessageNoNet(GroupDriftBookActivity.this);
        }
    }

    @Override
    public void onYellowClick(AlertDialog dialog) {
        dialog.cancel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.saveBtn:
                // Builds the publish request from intent extras (sn, readGroupId) and saved book
                // data (isbnExt, image, name). The "enter" extra then picks which task runs. With
                // any other value, nothing is sent.
                if (getIntent().getStringExtra("type").equals("driftISBNRelease")) {//发布图书
                    releaseInfo = new DriftScoreInfo();
                    releaseInfo.sn = getIntent().getStringExtra("sn");
                    releaseInfo.isbn = MyApplication.bookSharePre.getString("isbnExt", "");
                    releaseInfo.image = MyApplication.bookSharePre.getString("image", "");
                    releaseInfo.title = MyApplication.bookSharePre.getString("name", "");
                    releaseInfo.readGroupId = getIntent().getStringExtra("readGroupId");
                    if ("shouye".equals(getIntent().getStringExtra("enter"))) {
                        if (isNetworkConnected(GroupDriftBookActivity.this)) {
                            cachedThreadPool.execute(publishFromHomeTask);
                        } else {
                            toastMessageNoNet(GroupDriftBookActivity.this);
                        }
                    } else if ("groupCertain".equals(getIntent().getStringExtra("enter"))) {
                        if (isNetworkConnected(GroupDriftBookActivity.this)) {
                            cachedThreadPool.execute(publishFromGroupTask);
                        } else {
                            toastMessageNoNet(GroupDriftBookActivity.this);
                        }
                    }
                } else if (getIntent().getStringExtra("type").equals("driftISBNBorrow")) {
                    // Borrowing always starts at the reader check, never directly at the borrow
                    // call.
                    if (isNetworkConnected(GroupDriftBookActivity.this)) {
                        cachedThreadPool.execute(borrowTask);
                    } else {
                        toastMessageNoNet(GroupDriftBookActivity.this);
                    }
                }
                break;

            case R.id.addSeriesBookRt:
                // If the book is a series, isOneSeries decides between opening
                // BookSeriesSelectActivity and closing this page. If it is not a series, the add
                // page opens. onRestart refreshes the label and book data on return.
                if (MyApplication.bookSharePre.getBoolean("isSeries", false)) {
                    if (MyApplication.bookSharePre.getBoolean("isOneSeries", false)) {
                        strActivity(GroupDriftBookActivity.this, BookSeriesSelectActivity.class);
                    } else {
                        finish();
                    }
                    addSeriesBookText.setText("\u9009\u62e9\u4e1b\u4e66");
                } else {
                    strActivity(GroupDriftBookActivity.this, BookSeriesAddActivity.class);
                }
                break;
            case R.id.backBtn:
                // finish() only schedules closing, so the broadcast and the new page below still
                // run. The release path uses isbnExt, the borrow path uses isbn.
                finish();
                if (getIntent().getStringExtra("type").equals("driftISBNRelease")) {//返回发布图书详情页
                    Intent intent1 = new Intent();
                    // GroupDriftGroupActivity listens for this action and closes itself.
                    intent1.setAction(broadcastGroupReleaseBack);
                    sendBroadcast(intent1);
                    Intent intent = new Intent(GroupDriftBookActivity.this, GroupBookDetailActivity.class);
                    intent.putExtra("isbn", MyApplication.bookSharePre.getString("isbnExt", ""));
                    startActivity(intent);
                } else if (getIntent().getStringExtra("type").equals("driftISBNBorrow")) {//返回借阅图书详情页
                    Intent intent = new Intent(GroupDriftBookActivity.this, GroupBookDetailActivity.class);
                    intent.putExtra("isbn", MyApplication.bookSharePre.getString("isbn", ""));
                    startActivity(intent);
                }
                break;
            case R.id.nextBtn:
                // Sends the "continue" broadcast for the current type, then reopens
                // CaptureBookActivity and closes this page.
                if (getIntent().getStringExtra("type").equals("driftISBNRelease")) {//继续发布
                    Intent intent1 = new Intent();
                    intent1.setAction(broadcastGroupReleaseNext);
                    sendBroadcast(intent1);
                } else if (getIntent().getStringExtra("type").equals("driftISBNBorrow")) {//继续借阅
                    Intent intent2 = new Intent();
                    intent2.setAction(broadcastGroupBorrowNext);
                    sendBroadcast(intent2);
                }
                strActivity(GroupDriftBookActivity.this, CaptureBookActivity.class);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_drift_book);
        onGroupMoreClick();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (MyApplication.bookSharePre.getBoolean("isSeries", false)) {
            addSeriesBookText.setText("\u9009\u62e9\u4e1b\u4e66");
        } else {
            addSeriesBookText.setText("\u6dfb\u52a0\u4e1b\u4e66");
        }
        ImageLoader.loadImageWithPlaceholder(this, MyApplication.bookSharePre.getString("image", ""), bookImg, R.drawable.load_image);
        bookNameText.setText(MyApplication.bookSharePre.getString("name", ""));
    }
}
