/*
 * Shows which sign-in methods (mobile number, QQ, WeChat) are linked to the account, and lets the
 * user link a QQ or WeChat account through ShareSDK. One background runnable makes every server
 * call. It picks the call from userData.queryStatus and then posts that same status to handler,
 * which redraws the icons and buttons. A link starts with a button tap and passes through ShareSDK
 * authorization and its listener callbacks. It then reaches handleMessage(Message) through
 * UIHandler, which reuses userData to send the bind request. An "action.bindInfo" broadcast
 * reloads the bindings; the receiver is registered during view setup and unregistered in
 * onDestroy.
 */
package com.evvivo.h1h.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/*****************************************************************
 **
 ** @Package:	com.evvivo.h1h.view
 ** @Description:	账号安全
 **
 ******************************************************************/
public class BindOtherIdActivity extends MyActivity implements Handler.Callback, PlatformActionListener {
    /**
     * 控件
     */
    private ImageView backImg;
    private TextView telphoneText;
    private ImageView telphoneImg;
    private TextView telphoneBtn;
    private TextView wechatBtn;
    private TextView qqBtn;
    private ImageView qqImg;
    private ImageView wechatImg;

    /**
     * 对象
     */
    private UserData userData;
    /**
     * Result of the last server call. queryRunnable writes it on a pool thread and handler reads
     * it after the message arrives; null means the call failed or threw.
     */
    private UserData userInfo;

    /**
     * 第三方用户id
     */
    private String openId;

    /**
     * 第三方用户昵称
     */
    private String nick;

    /**
     * 第三方用户头像
     */
    private String avatar;

    /**
     * 第三方来源
     */
    private String thirdFrom = "";

    /**
     * 所有查询操作接口逻辑
     */
    Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Status 100 fetches the current bindings and 102 sends the third-party account
                // held in userData. Any other status makes no call and leaves userInfo as it was.
                switch (userData.queryStatus) {
                    case 100:
                        userInfo = UserDao.getBindInfo(userData);
                        break;
                    case 102:
                        userInfo = UserDao.bindSync(userData);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                userInfo = null;
            }
            // This message is sent after every attempt, even when the call threw. On an exception
            // userInfo is cleared, and the handler shows the error.
            handler.sendEmptyMessage(userData.queryStatus);
        }
    };

    /**
     * 统一处理所有接口
     */
    Handler handler = new Handler() {
        // Runs on the main thread, because the handler is created in a field initialiser of the
        // activity, so it may touch views. msg.what is the queryStatus the runnable ran with.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (userInfo != null) {
                        // Any bind_mobile other than the literal "false", null included, is shown
                        // as a bound number. The button text set here is what onClick later
                        // compares to choose between the password screen and mobile binding.
                        if (!"false".equals(userInfo.bind_mobile)) {
                            telphoneText.setText(userInfo.bind_mobile);
                            telphoneImg.setImageDrawable(getResources().getDrawable(R.drawable.login_mobile));
                            telphoneBtn.setText("修改密码");
                        } else {
                            telphoneImg.setImageDrawable(getResources().getDrawable(R.drawable.login_mobile_dark));
                            telphoneBtn.setText("绑定");
                        }

                        // QQ and WeChat count as linked only when the value is exactly "true".
                        // Anything else, null included, shows the dark icon and keeps the link
                        // button visible.
                        if ("true".equals(userInfo.bind_qq)) {
                            qqImg.setImageDrawable(getResources().getDrawable(R.drawable.login_qq));
                            qqBtn.setVisibility(View.GONE);
                        } else {
                            qqImg.setImageDrawable(getResources().getDrawable(R.drawable.login_qq_dark));
                            qqBtn.setVisibility(View.VISIBLE);
                        }

                        if ("true".equals(userInfo.bind_wx)) {
                            wechatImg.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat));
                            wechatBtn.setVisibility(View.GONE);
                        } else {
                            wechatImg.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat_dark));
                            wechatBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        toastMessageError(BindOtherIdActivity.this);
                    }
                    break;
                case 102:
                    if (userInfo != null) {
                        showToast(BindOtherIdActivity.this, "绑定成功");
                        // thirdFrom was set by the button tap that began authorization; any value
                        // other than "qq" is treated as WeChat.
                        if ("qq".equals(thirdFrom)) {
                            qqImg.setImageDrawable(getResources().getDrawable(R.drawable.login_qq));
                            qqBtn.setVisibility(View.GONE);
                        } else {
                            wechatImg.setImageDrawable(getResources().getDrawable(R.drawable.login_wechat));
                            wechatBtn.setVisibility(View.GONE);
                        }

                    } else {
                        toastMessageError(BindOtherIdActivity.this);
                    }
                    break;
            }
        }
    };

    /**
     * 初始化控件
     */
    private void onGroupMoreClick() {
        // intentFilter comes from MyActivity. This registration happens once from onCreate and is
        // undone by unregisterReceiver in onDestroy.
        intentFilter.addAction("action.bindInfo");
        registerReceiver(bindInfoReceiver, intentFilter);

        backImg = (ImageView) findViewById(R.id.back);
        telphoneText = (TextView) findViewById(R.id.telphoneTx);
        telphoneImg = (ImageView) findViewById(R.id.telphoneImg);
        telphoneBtn = (TextView) findViewById(R.id.telphoneBtn);
        wechatBtn = (TextView) findViewById(R.id.wechatBtn);
        qqBtn = (TextView) findViewById(R.id.qqBtn);
        qqImg = (ImageView) findViewById(R.id.qqImg);
        wechatImg = (ImageView) findViewById(R.id.wechatImg);

        // Clicks on all four views go to onClick, which calls super first and then switches on the
        // view id.
        backImg.setOnClickListener(this);
        telphoneBtn.setOnClickListener(this);
        wechatBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);
    }

    /**
     * 授权
     */
    private void authorize(Platform plat) {
        // An earlier authorization that is still valid is removed first, so the stored account is
        // not reused and the user authorizes again.
        if (plat.isValid()) {
            plat.removeAccount();
        }
        plat.setPlatformActionListener(this);
        // Requests the user's profile with this activity as listener. The outcome arrives as
        // ACTION_USER_INFOR in onComplete, onCancel or onError.
        plat.showUser(null);
    }

    /**
     * 自动登陆
     */
    private void sendLoginMessage(String msg) {
        // handleMessage(Message) treats what 2 as login. UIHandler delivers it to this activity's
        // Handler.Callback, with the platform name as obj, which fills the logining string.
        Message message = new Message();
        message.what = 2;
        message.obj = msg;
        UIHandler.sendMessage(message, this);
    }

    /**
     * 加载用户绑定信息
     */
    private void loadBindInfo() {
        // A fresh UserData on each load drops any third_* fields from an earlier bind.
        // handleMessage case 2 later reuses this same object, so a load has to happen before a
        // bind; onCreate does this.
        userData = new UserData();
        userData.queryStatus = 100;
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(queryRunnable);
        } else {
            toastMessageNoNet(this);
        }
    }

    /**
     * 全局handler
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Receives the UIHandler messages raised by the ShareSDK callbacks. Message 2 starts the
        // bind request, while 3, 4 and 5 only show a toast; every case returns false.
        switch (msg.what) {
            case 2: // 账号登录
            {
                Toast.makeText(this, this.getString(R.string.logining, msg.obj), Toast.LENGTH_SHORT).show();
                System.out.println("---------------");

                if (isNetworkConnected(this)) {
                    // Switching the shared userData to 102 makes queryRunnable call bindSync and
                    // makes handler treat the reply as a bind result. onComplete filled openId,
                    // nick, avatar and thirdFrom before this message was sent.
                    userData.queryStatus = 102;
                    userData.third_openId = openId;
                    userData.third_nick = nick;
                    userData.third_avatar = avatar;
                    userData.third_from = thirdFrom;
                    cachedThreadPool.execute(queryRunnable);
                } else {
                    toastMessageNoNet(this);
                }
            }
            break;
            case 3: {
                // 取消登录
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_CANCEL--------");
            }
            break;
            case 4: {
                // 登录失败
                Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
                System.out.println("-------MSG_AUTH_ERROR--------");
            }
            break;
            case 5: {
                // 登录成功
                Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
                System.out.println("--------MSG_AUTH_COMPLETE-------");
            }
            break;
        }
        return false;
    }

    /**
     * 授权取消
     */
    public void onCancel(Platform platform, int action) {
        // Only a cancelled user-info request is reported; other actions are ignored.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(3, this);
        }
    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.telphoneBtn: {
                // The button text doubles as state. Handler sets "修改密码" when a mobile number is
                // bound, so this opens the password screen; otherwise the mobile binding screen
                // opens with type "bindother".
                if ("修改密码".equals(telphoneBtn.getText())) {
                    strActivity(this, PasswordChangeActivity.class);
                } else {
                    Intent intent = new Intent(this, BindMobileActivity.class);
                    intent.putExtra("type", "bindother");
                    startActivity(intent);
                }
                break;
            }
            case R.id.wechatBtn:{
                // thirdFrom is recorded before authorizing because both onComplete and the bind
                // reply branch on it.
                thirdFrom = "wx";
                Wechat wechat = new Wechat(this);
                authorize(wechat);
                break;
            }
            case R.id.qqBtn:{
                thirdFrom = "qq";
                QQ qq = new QQ(BindOtherIdActivity.this);
                authorize(qq);
                break;
            }
        }
    }

    /**
     * 授权成功
     */
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // For QQ the id is the platform's stored user id; for any other source it is the "unionid"
        // entry of the returned user map.
        if ("qq".equals(thirdFrom)){
            openId = platform.getDb().getUserId();
        }else {
            openId = hashMap.get("unionid").toString();
        }

        nick = platform.getDb().getUserName();
        avatar = platform.getDb().getUserIcon();

        // Message 5 is queued before message 2, so the success toast shows before the logining
        // toast and the bind request.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(5, this);
            // Both branches pass the platform name to the logining toast.
            if ("qq".equals(thirdFrom)) {
                sendLoginMessage(platform.getName());
            }else {
                sendLoginMessage(platform.getName());
            }
        }
        System.out.println(hashMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_otherid);

        onGroupMoreClick();
        loadBindInfo();
    }

    /**
     * 销毁
     */
    protected void onDestroy() {
        super.onDestroy();
        // Stops ShareSDK, then removes the receiver registered in onGroupMoreClick.
        ShareSDK.stopSDK(this);

        unregisterReceiver(bindInfoReceiver);
    }

    /**
     * 授权失败
     */
    public void onError(Platform platform, int action, Throwable throwable) {
        // Errors for other actions are only printed.
        if (action == Platform.ACTION_USER_INFOR) {
            UIHandler.sendEmptyMessage(4, this);
        }
        throwable.printStackTrace();
    }

    /**
     * 接收绑定广播
     */
    private BroadcastReceiver bindInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each matching broadcast reloads the bindings from the server, so handler case 100
            // redraws the icons and buttons.
            if (intent.getAction().equals("action.bindInfo")) {
                loadBindInfo();
            }
        }
    };
}
