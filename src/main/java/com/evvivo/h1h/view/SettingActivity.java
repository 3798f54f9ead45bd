/*
 * Settings screen with entries for profile, account binding, location, addresses, about, update
 * check and cache, plus a logout button. On creation it reads the UserData passed as "user" and
 * starts a background update check, which updateHandler turns into a new-version marker. It also
 * shows the cache size and registers a receiver for finished downloads, which onDestroy
 * unregisters. Tapping the update entry opens a dialog whose update button queues the package URL
 * with the system DownloadManager. The location entry returns its choice through onActivityResult
 * under request code 102.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.UpdateDao;
import com.evvivo.h1h.model.UpdateInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.receiver.DownLoadReceiver;
import com.evvivo.h1h.utils.CacheUtil;

/**
 * 类的功能描述：设置界面
 */
public class SettingActivity extends MyActivity {
    //顶部控件
    private ImageView backImage;
    //中部列表
    private RelativeLayout infoLayout;
    private RelativeLayout bindLayout;
    private RelativeLayout locationLayout;
    private TextView locationText;
    private RelativeLayout addressLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout newVersionLayout;
    private ImageView checkNewImage;
    private RelativeLayout cleanLayout;
    private TextView cacheSizeText;
    //底部按钮
    private Button exitButton;
    //更新控件
    private UpdateInfo updateInfo;
    /**
     * Reply of the update check. It is null if the check threw, and a non-empty versionName means
     * a newer version exists.
     */
    private UpdateInfo latestUpdateInfo;
    private View dialogView;

    private TextView versionNameText;
    private TextView versionRemarkText;
    private TextView cancelText;
    private TextView updateText;
    private AlertDialog updateDialog;
    private DownLoadReceiver downloadReceiver;
    //用户控件
    private UserData userData;
    /**
     * 检查更新线程
     */
    Runnable checkUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                updateInfo.versionName = getAppVersion().versionName;
                latestUpdateInfo = UpdateDao.checkUpdate(updateInfo);
            } catch (Exception e) {
                e.printStackTrace();
                latestUpdateInfo = null;
            }
            updateHandler.sendEmptyMessage(100);
        }
    };

    /**
     * Created on the main thread during construction, so it may update views; it handles only what
     * == 100 from the check task.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    if (latestUpdateInfo != null) {
                        // Records the new version as "v" plus its name and the current time in
                        // milliseconds; both are later used to name the downloaded file.
                        updateVersion = "v" + latestUpdateInfo.versionName;
                        updateTime = System.currentTimeMillis() + "";
                        // The marker is shown only when a version name came back non-empty; an
                        // empty or null name counts as up to date.
                        if (!"".equals(latestUpdateInfo.versionName) && latestUpdateInfo.versionName != null) {
                            checkNewImage.setVisibility(View.VISIBLE);
                        } else {
                            checkNewImage.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initViews() {
        //初始化顶部栏目
        backImage = (ImageView) findViewById(R.id.back);
        //初始化列表控件
        infoLayout = (RelativeLayout) findViewById(R.id.infoRt);
        bindLayout = (RelativeLayout) findViewById(R.id.bindRt);
        locationLayout = (RelativeLayout) findViewById(R.id.locationRt);
        locationText = (TextView) findViewById(R.id.locationTx);
        addressLayout = (RelativeLayout) findViewById(R.id.addressRt);
        aboutLayout = (RelativeLayout) findViewById(R.id.aboutRt);
        newVersionLayout = (RelativeLayout) findViewById(R.id.newRt);
        checkNewImage = (ImageView) findViewById(R.id.checkNewImg);
        cleanLayout = (RelativeLayout) findViewById(R.id.cleanRt);
        cacheSizeText = (TextView) findViewById(R.id.cacheSizeTx);
        //初始化底部按钮
        exitButton = (Button) findViewById(R.id.exitBtn);
        //设置监听器
        backImage.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        newVersionLayout.setOnClickListener(this);
        cleanLayout.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        //传递过来的用户
        userData = (UserData) getIntent().getSerializableExtra("user");
        locationText.setText(userData.poi_name);
        //初始化更新内容
        updateInfo = new UpdateInfo();
        // Starts as an empty reply rather than null, so a tap on the update entry before the check
        // returns does not hit the error branch.
        latestUpdateInfo = new UpdateInfo();
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(checkUpdateTask);
        } else {
            toastMessageNoNet(this);
        }
        //清除缓存控件显示
        try {
            // A failure while measuring the cache only leaves the size text unchanged.
            cacheSizeText.setText(CacheUtil.getTotalCacheSize(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registered here and unregistered in onDestroy, so it is active for the activity's
        // lifetime to catch download-complete broadcasts.
        downloadReceiver = new DownLoadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);
    }


    /**
     * 通过系统下载管理器下载新版本安装包
     */
    protected void onGroupMoreClick() {
        String APKUrl = latestUpdateInfo.patchUrl;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(APKUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);// 设置仅在移动网络以及wifi条件下下载
        request.setAllowedOverRoaming(false);// 是否允许漫游，漫游情况下不可用
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);// 设置下载时在通知栏显示进度
        request.setTitle("贝壳书社");//标题
        request.setDescription("贝壳书社下载！");//介绍
        //指定下载路径
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, "beikeshushe_" + updateVersion + "_" + updateTime + ".apk");//APK文件前缀固定为beikeshushe_，然后紧跟版本号，最后是当前的时间戳
        DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    //根据回传结果设置当前位置
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102 is the request code used for the location picker below; only result code 100 carries
        // a "poi_name" to display.
        if (requestCode == 102 && resultCode == 100) {
            locationText.setText(data.getStringExtra("poi_name"));
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.addressRt:
                // Opens the address screen with "mineData" as its source tag.
                strActivity(this, AddressManageActivity.class, false, false, "mineData");
                break;
            case R.id.locationRt:
                // Passes the current city and place name to the picker and waits for its result
                // under request 102.
                Intent locationIntent = new Intent(this, LocationSearchActivity.class);
                locationIntent.putExtra("city", userData.city);
                locationIntent.putExtra("address", userData.poi_name);
                locationIntent.putExtra("type", "mineData");
                startActivityForResult(locationIntent, 102);
                break;
            case R.id.infoRt:
                Intent dataIntent = new Intent(this, MineDataActivity.class);
                dataIntent.putExtra("id", userData.id);
                dataIntent.putExtra("nickname", userData.nickname);
                dataIntent.putExtra("avatar", userData.avatar);
                dataIntent.putExtra("brief", userData.brief);
                startActivity(dataIntent);
                break;
            case R.id.bindRt:
                strActivity(this, BindOtherIdActivity.class);
                break;
            case R.id.aboutRt:
                strActivity(this, AboutActivity.class);
                break;
            case R.id.newRt:
                // Null means the check failed. An empty or null name means no newer version;
                // otherwise a dialog shows the name and remarks.
                if (latestUpdateInfo == null) {
                    toastMessageError(this);
                } else if ("".equals(latestUpdateInfo.versionName) || latestUpdateInfo.versionName == null) {
                    showToast(this, "当前已是最新版本");
                } else {
                    dialogView = getLayoutInflater().inflate(R.layout.dialog_check_new, null);
                    cancelText = (TextView) dialogView.findViewById(R.id.dgcancleTx);
                    updateText = (TextView) dialogView.findViewById(R.id.dgupdateTx);
                    versionNameText = (TextView) dialogView.findViewById(R.id.versionNameTx);
                    versionRemarkText = (TextView) dialogView.findViewById(R.id.versionRemarkTx);
                    versionNameText.setText("新版本：" + latestUpdateInfo.versionName);
                    versionRemarkText.setText(latestUpdateInfo.versionRemark);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setView(dialogView);
                    // updateDialog is only assigned once show() returns, but the listeners can
                    // only fire after that, so they always see it set.
                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateDialog.cancel();
                        }
                    });
                    updateText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateDialog.cancel();
                            onGroupMoreClick();
                        }
                    });
                    updateDialog = dialogBuilder.show();
                }
                break;
            case R.id.cleanRt:
                // Clears the cache and blanks the size label rather than measuring it again.
                CacheUtil.clearCache(this);
                cacheSizeText.setText("");
                showToast(this, "清除成功");
                break;
            case R.id.exitBtn:
                // Logging out only clears the stored isLogin flag and then opens the first screen.
                MyApplication.userSharePre.edit().putBoolean("isLogin", false).commit();
                strActivity(this, FirstShowActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Views must be found before initData, which writes into locationText and cacheSizeText.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver that initData registered, before the base class tears down.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }
}
