package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.model.UserData;

/**
 * 登录页面
 * 
 */
public class LoginNewActivity extends MyActivity {

	private ImageView backBtn;
	ClearEditText phoneEdit;
	TextView getCodeTv;
	private ClearEditText codeEdit;
	private Button completeBtn;
	/**
	 * Drives the resend label and blocks repeat code requests while it runs.
	 */
	CodeCountDownTimer countDownTimer; // 倒数计时器
	UserData userInfo;
	String phone;
	UserData cachedUser;

	Runnable sendCodeTask = new SendCodeTask(this); // 发送验证码子线程
	Runnable loginTask = new LoginTask(this); // 登录子线程
	Handler handler = new LoginHandler(this);

	// 控件初始化
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.back);
		phoneEdit = (ClearEditText) findViewById(R.id.telphoneEv);
		getCodeTv = (TextView) findViewById(R.id.getCodeTx);
		// 128 of 255 gives a background at about half opacity.
		getCodeTv.getBackground().setAlpha(128);
		codeEdit = (ClearEditText) findViewById(R.id.codeEv);
		completeBtn = (Button) findViewById(R.id.completeBtn);

		phoneEdit.addTextChangedListener(new PhoneTextWatcher(this));

		backBtn.setOnClickListener(this);
		getCodeTv.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
	}

	// 倒计时类
		class CodeCountDownTimer extends CountDownTimer {

			public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				// Restores the label and lets the user ask for a code again.
				getCodeTv.setText("获取验证码");
				getCodeTv.setClickable(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Clicks stay blocked on every tick. Seconds come from integer division, so 59500
				// ms shows "59s".
				getCodeTv.setClickable(false);
				getCodeTv.setText("短信重发(" + millisUntilFinished / 1000 + "s)");
			}
		}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.getCodeTx:// 获取验证码
			// A code is sent only for a number that passes isMobileNO; a failing number gets a
			// toast and the field is cleared.
			if (isMobileNO(phoneEdit.getText().toString())) {
				if (isNetworkConnected(this))
					cachedThreadPool.execute(sendCodeTask);
				else
					toastMessageNoNet(this);
			} else {
				toastMessageCenter(LoginNewActivity.this, "请输入正确的手机号码");
				phoneEdit.setText("");
			}
			break;
		case R.id.completeBtn:
			// Only checks that both fields are non-empty, not their format. The phone is checked
			// first, so only one toast shows.
			if (phoneEdit.getText().toString().equals("")
					|| codeEdit.getText().toString().equals("")) {
				if (phoneEdit.getText().toString().equals(""))
					toastMessageCenter(LoginNewActivity.this, "请输入正确的手机号码");
				else if (codeEdit.getText().toString().equals(""))
					toastMessageCenter(LoginNewActivity.this, "请输入正确的验证码");
			} else {
				userInfo = new UserData();
				userInfo.mobile = phoneEdit.getText().toString();
				userInfo.verifycode = codeEdit.getText().toString();
				// With nothing stored, fixed coordinates and the address "北京市" are sent.
				userInfo.latitude = MyApplication.locationSharePre.getString(
						"latitude", "39.5427");
				userInfo.longitude = MyApplication.locationSharePre.getString(
						"longitude", "116.2317");
				userInfo.address = MyApplication.locationSharePre.getString(
						"address", "北京市");
				if (isNetworkConnected(this))
					cachedThreadPool.execute(loginTask);
				else
					toastMessageNoNet(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);
		initViews();
		initLocation();
	}

	@Override
	protected void onDestroy() {
		// Stops the location client set up in initLocation.
		mLocClient.stop(); // 将定位服务关闭
		super.onDestroy();
	}

}
