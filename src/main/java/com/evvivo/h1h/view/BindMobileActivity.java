/*
 * Binds a mobile number, verified by SMS code, to an account, or lets a user coming from login
 * skip this step. The "type" extra decides which hints are shown and where the user goes after
 * success. sendCodeTask and bindTask run on the inherited thread pool and report to the handler
 * with messages 100 and 101. A successful code request starts a 60-second SmsCountDownTimer, which
 * keeps the code button unclickable until it finishes. On a successful bind, the account data
 * returned by the request is written to shared preferences and the user is forwarded.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;

public class BindMobileActivity extends MyActivity {
    private ImageView backButton;
    private TextView skipText;
    private TextView warnText;
    private ClearEditText mobileInput;
    private TextView getCodeText;
    private ClearEditText codeInput;
    private Button completeButton;
    private UserData userData;
    /**
     * Set by bindTask; the handler treats null as a failed bind.
     */
    private UserData bindResult;
    private String smsResult;
    /**
     * Non-null only while a countdown runs: afterTextChanged checks it before highlighting the
     * button, onFinish clears it and onDestroy cancels it.
     */
    private SmsCountDownTimer countDownTimer;
    /**
     * True when the bind came from the skip action; it suppresses the success toast.
     */
    private boolean skipFlag = false;

    private void onGroupMoreClick() {
        backButton = (ImageView) findViewById(R.id.back);
        skipText = (TextView) findViewById(R.id.jumpTx);
        warnText = (TextView) findViewById(R.id.warnTx);
        mobileInput = (ClearEditText) findViewById(R.id.telphoneEv);
        getCodeText = (TextView) findViewById(R.id.getCodeTx);
        // Half-transparent background (alpha 128 of 255) as the dimmed look until a full number is
        // typed.
        getCodeText.getBackground().setAlpha(128);
        codeInput = (ClearEditText) findViewById(R.id.codeEv);
        completeButton = (Button) findViewById(R.id.completeBtn);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Highlight the "get code" button once a full 11-digit number is entered, unless a
                // countdown is running
                if (mobileInput.getText().toString().length() == 11 && countDownTimer == null) {
                    getCodeText.setBackgroundResource(R.drawable.bg_btn_yellow);
                    getCodeText.setTextColor(getResources().getColor(R.color.tx_black));
                    getCodeText.setOnClickListener(BindMobileActivity.this);
                }
            }
        });
        backButton.setOnClickListener(this);
        skipText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }

    /**
     * "bindother" and "release" hide both the skip link and the warning, "login" shows both, and
     * "withdraw" shows only the warning with its own text. Any other type leaves the layout
     * defaults. userData is created here and reused by every request.
     */
    private void initByType() {
        if ("bindother".equals(getIntent().getStringExtra("type"))) {
            skipText.setVisibility(View.GONE);
            warnText.setVisibility(View.GONE);
        } else if ("login".equals(getIntent().getStringExtra("type"))) {
            skipText.setVisibility(View.VISIBLE);
            warnText.setVisibility(View.VISIBLE);
        } else if ("withdraw".equals(getIntent().getStringExtra("type"))) {
            skipText.setVisibility(View.GONE);
            warnText.setVisibility(View.VISIBLE);
            warnText.setText("为了您的账户安全，请绑定手机号码。");
        } else if ("release".equals(getIntent().getStringExtra("type"))) {
            skipText.setVisibility(View.GONE);
            warnText.setVisibility(View.GONE);
        }
        userData = new UserData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.jumpTx:
                // Skipping still calls bind, with an empty mobile and code plus the third-party
                // profile stored in thirdSharePre; each value defaults to an empty string.
                skipFlag = true;
                userData.mobile = "";
                userData.verifycode = "";
                userData.third_openId = MyApplication.thirdSharePre.getString("openId", "");
                userData.third_nick = MyApplication.thirdSharePre.getString("nick", "");
                userData.third_avatar = MyApplication.thirdSharePre.getString("avatar", "");
                userData.third_from = MyApplication.thirdSharePre.getString("from", "");
                if (isNetworkConnected(this)) {
                    cachedThreadPool.execute(bindTask);
                } else {
                    toastMessageNoNet(this);
                }
                break;
            case R.id.getCodeTx:
                if (isMobileNO(mobileInput.getText().toString())) {
                    if (isNetworkConnected(this)) {
                        cachedThreadPool.execute(sendCodeTask);
                    } else {
                        toastMessageNoNet(this);
                    }
                } else {
                    toastMessageCenter(this, "请输入正确的手机号码");
                    // An invalid number is cleared so the user types it again.
                    mobileInput.setText("");
                }
                break;
            case R.id.completeBtn:
                // Reset because an earlier skip may have set it.
                skipFlag = false;
                // Only emptiness is checked here; the number's format is checked only when a code
                // is requested.
                if (mobileInput.getText().toString().equals("") || codeInput.getText().toString().equals("")) {
                    if (mobileInput.getText().toString().equals("")) {
                        toastMessageCenter(this, "请输入正确的手机号码");
                    } else if (codeInput.getText().toString().equals("")) {
                        toastMessageCenter(this, "请输入正确的验证码");
                    }
                } else {
                    userData.mobile = mobileInput.getText().toString();
                    userData.verifycode = codeInput.getText().toString();
                    userData.third_openId = MyApplication.thirdSharePre.getString("openId", "");
                    userData.third_nick = MyApplication.thirdSharePre.getString("nick", "");
                    userData.third_avatar = MyApplication.thirdSharePre.getString("avatar", "");
                    userData.third_from = MyApplication.thirdSharePre.getString("from", "");
                    if (isNetworkConnected(this)) {
                        cachedThreadPool.execute(bindTask);
                    } else {
                        toastMessageNoNet(this);
                    }
                }
                break;
        }
    }

    /**
     * Copies the currently typed number into userData.mobile before the request, so the code goes
     * to whatever is in the field when the task runs.
     */
    Runnable sendCodeTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Message 100 is sent after the request. After an exception smsResult is cleared,
                // so no countdown starts and an error is shown.
                userData.mobile = mobileInput.getText().toString();
                smsResult = UserDao.sendBindSms(userData);
                handler.sendEmptyMessage(100);
            } catch (Exception e) {
                e.printStackTrace();
                smsResult = null;
                handler.sendEmptyMessage(100);
            }
        }
    };

    /**
     * Sends the shared userData filled by the skip or complete branch, then posts 101 after the
     * request, also when it throws.
     */
    Runnable bindTask = new Runnable() {
        @Override
        public void run() {
            try {
                bindResult = UserDao.bind(userData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(101);
        }
    };

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (smsResult != null) {
                        // 60000 ms in steps of 1000 ms; onTick shows the remaining whole seconds.
                        countDownTimer = new SmsCountDownTimer(60000, 1000);
                        countDownTimer.start();
                    } else {
                        toastMessageError(BindMobileActivity.this);
                    }
                    break;
                case 101:
                    if (bindResult != null) {
                        if (!skipFlag) {
                            showToast(BindMobileActivity.this, "绑定成功");
                        }
                        // commit writes synchronously on the main thread. It stores the account
                        // returned by the bind, marks the user as logged in and resets isCheck to
                        // false.
                        MyApplication.userSharePre.edit().putString("mobile", userData.mobile)
                                .putString("userId", bindResult.id)
                                .putString("token", bindResult.token)
                                .putString("im_token", bindResult.im_token)
                                .putString("account", bindResult.account)
                                .putString("nickname",bindResult.nickname)
                                .putString("avatar", bindResult.avatar)
                                .putBoolean("isLogin", true)
                                .putBoolean("isCheck",false)
                                .commit();
                        // From login, the activity held in FirstShowActivity.firstInstance is
                        // closed; every other type broadcasts "action.bindInfo" instead.
                        if ("login".equals(getIntent().getStringExtra("type"))) {
                            FirstShowActivity.firstInstance.finish();
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("action.bindInfo");
                            sendBroadcast(intent);
                        }
                        // "release" continues to ReleaseActivity; every other type goes to
                        // MainActivity.
                        if (!"release".equals(getIntent().getStringExtra("type"))) {
                            strActivity(BindMobileActivity.this, MainActivity.class);
                        } else {
                            strActivity(BindMobileActivity.this, ReleaseActivity.class, true, true, "release");
                        }
                        finish();
                    } else {
                        toastMessageError(BindMobileActivity.this);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        onGroupMoreClick();
        initByType();
        // Paired with stopLocation in onDestroy.
        startLocation();
    }

    // Locks the "get code" button and shows the seconds left until a new SMS may be requested
    class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeText.setText("获取验证码");
            getCodeText.setClickable(true);
            countDownTimer = null;
        }

        @Override
        public void onTick(long time) {
            // Each tick keeps the button unclickable; onFinish restores the label and clickability
            // and clears countDownTimer so a new number can highlight it again.
            getCodeText.setClickable(false);
            // Integer division truncates, e.g. 59999 ms left shows 59s.
            getCodeText.setText("短信重发(" + time / 1000 + "s)");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so that its callbacks no longer update the view after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        stopLocation();
        super.onDestroy();
    }
}
