/*
 * Hosts the app's four-tab shell. onCreate wires the custom bottom bar cells and the release
 * button to onClick, then registers four TabHost tabs, each backed by its own activity, and
 * selects tab 0. Each tab switch, through onClick, toMain or toMine, selects a tab by its tag and
 * sets one icon to its _click drawable and the other three to _unclick. The "我的" tab and the
 * release button need the userSharePre "isLogin" flag and otherwise open LoginActivity. The class
 * also answers RongIM.UserInfoProvider lookups from the locally stored chat users and publishes
 * itself through the static instance field.
 */
package com.evvivo.h1h.view;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.model.ChatUserInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class MainActivity extends TabActivity implements View.OnClickListener, RongIM.UserInfoProvider {
    /**
     * Obtained from getTabHost in onCreate and null until then, so toMain and toMine must not run
     * before onCreate.
     */
    public TabHost tabHost;
    /**
     * Clickable cells of the bottom bar, matched by view id in onClick.
     */
    private RelativeLayout mineTab, cartTab, homeTab, bookTab;
    private RelativeLayout releaseLayout;
    /**
     * Icons of the bar; every tab switch sets exactly one of them to its _click drawable.
     */
    private ImageView homeImg, tagImg, cartImg, mineImg;
    /**
     * A MyActivity built with plain new in onCreate, not launched through an Intent.
     */
    public MyActivity myActivity;
    /**
     * MainActivity的单例对象
     */
    public static MainActivity instance = null;

    //处理回退事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of the back key is intercepted; key repeats from holding it
        // and other actions go to super. Returning true consumes that down event, so the default
        // back handling does not run for it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            MyActivity.exitBy2Click(this); // 调用双击退出函数
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 获得用户的信息
     * 用于多张头像展示的消息会话列表和系统通知栏的详细内容等
     * getUserInfo方法需要把根据消息的senderUserId返回头像信息(名称，头像link)。
     * 用户id： label
     * 用户名称：detail
     * Uri头像： note
     */
    @Override
    public UserInfo getUserInfo(String s) {
        // Loads every stored ChatUserInfo and scans it in order for a uid equal to s; the first
        // match becomes a UserInfo. Returns null when the table is empty or no uid matches.
        List<ChatUserInfo> chatUsers = MyActivity.chatDao.loadAll();
        if (chatUsers != null && chatUsers.size() > 0) {
            for (ChatUserInfo chatUser : chatUsers) {
                if (chatUser.getUid().equals(s)) {

                    // The fields read are uid, nickname and avatar, with the avatar string parsed
                    // as a Uri.
                    return new UserInfo(chatUser.getUid(), chatUser.getNickname(), Uri.parse(chatUser.getAvatar()));
                }

            }
        }
        return null;
    }

    /**
     * 返回信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the release button uses for CaptureBookActivity; the toast
        // appears only for result code 100 with the extra "book_not_found" equal to that same
        // string.
        if (requestCode == 1 && resultCode == 100) {
            String book_not_found = data.getStringExtra("book_not_found");
            if (book_not_found.equals("book_not_found")) {
                //没有找到此书
                Toast.makeText(MainActivity.this, "对不起，没有找到此书", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points to this object, so destroying an older MainActivity
        // does not wipe a newer one that has already replaced instance.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        myActivity = new MyActivity();
        // instance is non-null from here until onDestroy.
        instance = this;
        homeTab = (RelativeLayout) findViewById(R.id.main_tab_shouye);
        bookTab = (RelativeLayout) findViewById(R.id.main_tab_tag);
        cartTab = (RelativeLayout) findViewById(R.id.main_tab_cart);
        mineTab = (RelativeLayout) findViewById(R.id.main_tab_mine);
        releaseLayout = (RelativeLayout) findViewById(R.id.releaseRt);

        homeImg = (ImageView) findViewById(R.id.shouyeImg);
        tagImg = (ImageView) findViewById(R.id.tagImg);
        cartImg = (ImageView) findViewById(R.id.cartImg);
        mineImg = (ImageView) findViewById(R.id.mineImg);

        homeTab.setOnClickListener(this);
        bookTab.setOnClickListener(this);
        cartTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        releaseLayout.setOnClickListener(this);
        tabHost = getTabHost();// 获取Activity关联的TabHost主对象
        TabHost.TabSpec tabSpec;// TabAPI
        Intent intent;// 意图Intent

        //设置第1个选项卡
        intent = new Intent().setClass(this, MainContentActivity.class);// 显式指定目标Activity
        // The tag passed to newTabSpec is what setCurrentTabByTag looks up later, so renaming it
        // here needs the same change in toMain, onClick and toMine.
        tabSpec = tabHost.newTabSpec("漂流").setIndicator("漂流").setContent(intent);
        tabHost.addTab(tabSpec);

        //设置第2个选项卡
        intent = new Intent().setClass(this, StoreActivity.class);
        tabSpec = tabHost.newTabSpec("购书").setIndicator("购书").setContent(intent);
        tabHost.addTab(tabSpec);

        //设置第3个选项卡
        intent = new Intent().setClass(this, ShoppingCarActivity.class);
        tabSpec = tabHost.newTabSpec("购物车").setIndicator("购物车").setContent(intent);
        tabHost.addTab(tabSpec);

        //设置第4个选项卡
        intent = new Intent().setClass(this, MineActivity.class);
        tabSpec = tabHost.newTabSpec("我的").setIndicator("我的").setContent(intent);
        tabHost.addTab(tabSpec);
        //设置默认选中
        tabHost.setCurrentTab(0);
    }


    //漂流首页
    public void toMain() {
        // Used both by the home cell in onClick and by outside callers through this public method.
        tabHost.setCurrentTabByTag("漂流");
        homeImg.setImageResource(R.drawable.main_tab_shouye_click);
        tagImg.setImageResource(R.drawable.main_tab_tag_unclick);
        cartImg.setImageResource(R.drawable.main_tab_cart_unclick);
        mineImg.setImageResource(R.drawable.main_tab_mine_unclick);
    }

    //点击tab标签动作
    @Override
    public void onClick(View v) {
        // The four bar cells switch tabs, while releaseRt opens a separate screen and leaves the
        // icons unchanged.
        switch (v.getId()) {
            case R.id.main_tab_shouye:
                toMain();
                break;
            case R.id.main_tab_tag://书店
                tabHost.setCurrentTabByTag("购书");
                homeImg.setImageResource(R.drawable.main_tab_shouye_unclick);
                tagImg.setImageResource(R.drawable.main_tab_tag_click);
                cartImg.setImageResource(R.drawable.main_tab_cart_unclick);
                mineImg.setImageResource(R.drawable.main_tab_mine_unclick);

                break;

            case R.id.main_tab_cart:
                // Sets the shared static flag MyActivity.isCarBackGone before the cart tab is
                // shown; nothing in this class resets it.
                MyActivity.isCarBackGone = true;
                tabHost.setCurrentTabByTag("购物车");
                homeImg.setImageResource(R.drawable.main_tab_shouye_unclick);
                tagImg.setImageResource(R.drawable.main_tab_tag_unclick);
                cartImg.setImageResource(R.drawable.main_tab_cart_click);
                mineImg.setImageResource(R.drawable.main_tab_mine_unclick);
                break;
            case R.id.main_tab_mine:
                toMine();
                break;
            case R.id.releaseRt:
                // The login flag defaults to false, so a missing key counts as logged out.
                if (MyApplication.userSharePre.getBoolean("isLogin", false)) {
                    Intent intent = new Intent(MainActivity.this, CaptureBookActivity.class);
                    // Request code 1 ties the result back to onActivityResult above.
                    startActivityForResult(intent, 1);
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }

                break;
            default:
                break;
        }
    }

    public void toMine() {
        // Logged-out users stay on the current tab and get the login screen instead.
        if (MyApplication.userSharePre.getBoolean("isLogin", false)) {
            tabHost.setCurrentTabByTag("我的");
            homeImg.setImageResource(R.drawable.main_tab_shouye_unclick);
            tagImg.setImageResource(R.drawable.main_tab_tag_unclick);
            cartImg.setImageResource(R.drawable.main_tab_cart_unclick);
            mineImg.setImageResource(R.drawable.main_tab_mine_click);
        } else {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
    }
}
