/*
 * Application subclass that sets up process-wide state when the app starts. It installs MultiDex
 * first. It then opens seven private preference files into static fields that any class can read.
 * It builds one greenDAO database and session on first use and gives their DAOs to MyActivity's
 * static fields. onCreate then starts the image loader and the messaging, location, map, push and
 * analytics libraries. The static preference fields stay null until onCreate has run.
 */
package com.evvivo.h1h.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.base.balibrary.base.BaseApplication;
import com.evvivo.h1h.location.LocationService;
import com.evvivo.h1h.dao.DaoMaster;
import com.evvivo.h1h.dao.DaoSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

public class MyApplication extends BaseApplication {
    /**
     * Three distinct int values, 2, 3 and 4, so code that compares against them can tell the cases
     * apart.
     */
    public static final int INTENT_CROP = 2;    //裁剪
    public static final int KITKAT_LESS = 3;
    public static final int KITKAT_ABOVE = 4;
    public LocationService locationService;
    /**
     * Names of the private preference files opened in onCreate; each name pairs with the static
     * field of the same prefix below.
     */
    public final static String userSPstr = "user";
    public final static String locationSPstr = "location";
    public final static String bookSPstr = "book";
    public final static String firstSPstr = "first";
    public final static String thirdSPstr = "third";
    public final static String groupSPstr = "group";
    public final static String campaignSPstr = "campaign";
    /**
     * Static so code without a Context can read them; each stays null until onCreate assigns it.
     */
    public static SharedPreferences userSharePre = null,locationSharePre = null,
            bookSharePre = null,firstSharePre=null,thirdSharePre=null,groupSharePre=null;
    public static SharedPreferences campaignSharePre = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load when onCreate and the libraries it starts need them.
        MultiDex.install(MyApplication.this);
    }

    /**
     * 取得DaoMaster
     */
    public DaoMaster getDaoMaster() {
        // Built once on first call and then reused. As a DevOpenHelper, the helper creates the
        // tables in a new file and drops and recreates them when the schema version rises.
        if (daoMaster == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,
                    "jredb_greedao.db", null);
            // getWritableDatabase opens or creates the file and may run the helper's onCreate or
            // onUpgrade here, on the calling thread.
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }


    private DaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * 取得DaoSession
     */
    public DaoSession getDaoSession() {
        // One session is kept for the whole process, so every DAO taken from it shares its
        // identity scope.
        if (daoSession == null) {
            daoSession = getDaoMaster().newSession();
        }

        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so the static preference fields are set before the DAO and library setup
        // that follows.
        userSharePre = getSharedPreferences(userSPstr, MODE_PRIVATE);
        locationSharePre = getSharedPreferences(locationSPstr, MODE_PRIVATE);
        bookSharePre = getSharedPreferences(bookSPstr, MODE_PRIVATE);
        firstSharePre = getSharedPreferences(firstSPstr, MODE_PRIVATE);
        thirdSharePre = getSharedPreferences(thirdSPstr, MODE_PRIVATE);
        groupSharePre = getSharedPreferences(groupSPstr, MODE_PRIVATE);
        campaignSharePre = getSharedPreferences(campaignSPstr, MODE_PRIVATE);
        // getDaoSession opens the database during startup, so the two static DAO references are
        // ready before any activity runs.
        MyActivity.chatDao = getDaoSession().getChatUserInfoDao();
        MyActivity.messageDao = getDaoSession().getSystemMessageDao();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        RongIM.init(this);
        // Given the application context, so the service does not hold on to a single Activity.
        locationService = new LocationService(getApplicationContext());
        SDKInitializer.initialize(getApplicationContext());//初始化百度
        JPushInterface.init(this);//初始化极光推送
        MobclickAgent.setDebugMode(true);//友盟统计设置

    }
}
