/*
 * Logs the user in with a phone number and an SMS code. onClick runs either the code request or
 * the login on the shared thread pool, and each task posts a message to uiHandler. Message 100
 * starts a 60-second resend countdown; message 105, on success, writes the session to userSharePre
 * and opens MainActivity. smsTimer is non-null only while a countdown runs, and the phone field's
 * watcher checks it before restyling the code button. Location updates run from onCreate until
 * onDestroy, which also cancels any running countdown.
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

public class LoginActivity extends MyActivity {

    private ImageView backImage;
    private ClearEditText phoneEdit;
    private TextView getCodeText;
    private ClearEditText codeEdit;
    private Button completeButton;

    private UserData loginUser;

    private String sendCodeResult;
    private UserData loginResult;

    private SmsCodeTimer smsTimer;


    private void onGroupMoreClick() {

        backImage = (ImageView) findViewById(R.id.back);
        phoneEdit = (ClearEditText) findViewById(R.id.telphoneEv);
        getCodeText = (TextView) findViewById(R.id.getCodeTx);
        // A half-transparent background (alpha 128 of 255) marks the code button as inactive until
        // an 11-character number is typed.
        getCodeText.getBackground().setAlpha(128);
        codeEdit = (ClearEditText) findViewById(R.id.codeEv);
        completeButton = (Button) findViewById(R.id.completeBtn);

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Restyles the button once the text is exactly 11 characters and no countdown is
                // running; shortening the number again does not undo the style.
                if (phoneEdit.getText().toString().length() == 11 && smsTimer == null) {
                    getCodeText.setBackgroundResource(R.drawable.bg_btn_yellow);
                    getCodeText.setTextColor(getResources().getColor(R.color.tx_black));
                    getCodeText.setOnClickListener(LoginActivity.this);
                }
            }
        });

        backImage.setOnClickListener(this);
        // Taps are accepted from the start, because onClick checks the number with isMobileNO; the
        // watcher's restyling is only visual.
        getCodeText.setOnClickListener(this);
        completeButton.setOnClickListener(this);
    }


    /**
     * Builds loginUser from the phone field on a pool thread and stores the server reply in
     * sendCodeResult. A thrown exception sets it to null, so the handler reports failure.
     */
    Runnable sendCodeTask = new Runnable() {
        @Override
        public void run() {
            try {
                loginUser = new UserData();
                loginUser.mobile = phoneEdit.getText().toString();

                sendCodeResult = UserDao.sendPasswordSms(loginUser);
                uiHandler.sendEmptyMessage(100);
            } catch (Exception e) {
                e.printStackTrace();
                sendCodeResult = null;
                uiHandler.sendEmptyMessage(100);
            }
        }
    };

    Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Uses the loginUser that onClick filled in just before queuing this task.
                loginResult = UserDao.login(loginUser);

            } catch (Exception e) {
                e.printStackTrace();
            }
            uiHandler.sendEmptyMessage(105);
        }
    };

    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    if (sendCodeResult == null) {
                        toastMessageError(LoginActivity.this);
                    } else {
                        // 60 * 1000 ms in total, with a tick every 1000 ms, gives a countdown of
                        // about 60 seconds.
                        smsTimer = new SmsCodeTimer(60 * 1000, 1000);
                        smsTimer.start();
                    }
                }
                break;

                case 105: {
                    // A null loginResult is reported as an error and the screen stays open for
                    // another try.
                    if (loginResult == null) {
                        toastMessageError(LoginActivity.this);
                    } else {
                        // Stores credentials, tokens and profile fields from the reply and sets
                        // isLogin true and isCheck false. commit writes them synchronously, so
                        // MainActivity starts with the session already saved.
                        MyApplication.userSharePre.edit().putString("mobile", loginUser.mobile)
                                .putString("password", loginUser.password)
                                .putString("userId", loginResult.id)
                                .putString("token", loginResult.token)
                                .putString("im_token", loginResult.im_token)
                                .putString("account", loginResult.account)
                                .putString("nickname", loginResult.nickname)
                                .putString("avatar", loginResult.avatar)
                                .putString("city", loginResult.city)
                                .putString("base_fee", loginResult.base_fee)
                                .putString("step_fee", loginResult.step_fee)
                                .putBoolean("isLogin", true)
                                .putBoolean("isCheck",false)
                                .commit();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        finish();
                    }
                }
                break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.getCodeTx:
                // An invalid number shows a toast asking for a correct phone number and clears the
                // field.
                if (isMobileNO(phoneEdit.getText().toString())) {
                    if (isNetworkConnected(LoginActivity.this)) {
                        cachedThreadPool.execute(sendCodeTask);
                    } else {
                        toastMessageNoNet(LoginActivity.this);
                    }
                } else {
                    toastMessageCenter(LoginActivity.this, "请输入正确的手机号码");
                    phoneEdit.setText("");
                }
                break;
            case R.id.completeBtn:

                // Checks only for empty fields, naming the phone before the code; the number's
                // format is checked only when a code is requested.
                if (phoneEdit.getText().toString().equals("") || codeEdit.getText().toString().equals("")) {
                    if (phoneEdit.getText().toString().equals("")) {
                        toastMessageCenter(LoginActivity.this, "请输入正确的手机号码");
                    } else if (codeEdit.getText().toString().equals("")) {
                        toastMessageCenter(LoginActivity.this, "请输入正确的验证码");
                    }
                } else {
                    loginUser = new UserData();

                    loginUser.mobile = phoneEdit.getText().toString();
                    loginUser.verifycode = codeEdit.getText().toString();
                    // Sends the last saved address, or a default when none is stored.
                    loginUser.address = MyApplication.locationSharePre.getString("address", "北京市");

                    if (isNetworkConnected(LoginActivity.this)) {
                        cachedThreadPool.execute(loginTask);
                    } else {
                        toastMessageNoNet(LoginActivity.this);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);

        startLocation();
        onGroupMoreClick();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        // Cancels a running countdown so that its callbacks do not touch the views of a destroyed
        // activity.
        if (smsTimer != null) {
            smsTimer.cancel();
        }
    }


    /**
     * 验证码重发倒计时
     */
    class SmsCodeTimer extends CountDownTimer {
        public SmsCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label and clickability and clears smsTimer, which lets the phone
            // watcher restyle the button again.
            getCodeText.setText("获取验证码");
            getCodeText.setClickable(true);
            smsTimer = null;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick so the code cannot be resent during the countdown. The label
            // shows whole seconds: 45500 ms left gives 45500 / 1000 = 45, shown as "(45s)".
            getCodeText.setClickable(false);
            getCodeText.setText("短信重发(" + millisUntilFinished / 1000 + "s)");
        }
    }
}
