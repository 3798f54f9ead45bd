/*
 * Logs a user in with a phone number and an SMS code. The code button sends the typed number
 * through SendCodeTask. A reply that is not null starts a 60-second CodeCountDownTimer, which
 * keeps the button disabled. The complete button builds userInfo from the number, the code and the
 * stored location, then runs LoginTask. Both tasks post to LoginHandler on the main looper. On a
 * successful login it writes the session fields to the user preferences, sets isLogin and opens
 * MainActivity.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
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
	 * Null while no countdown is running; PhoneTextWatcher checks this before turning the button
	 * back on.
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
		// Half transparent (128 of 255) until PhoneTextWatcher gives the button a new background.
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
				getCodeTv.setText("获取验证码");
				getCodeTv.setClickable(true);
				// Clearing the field lets PhoneTextWatcher turn the button back on.
				countDownTimer = null;
			}

			@Override
			public void onTick(long millisUntilFinished) {
				getCodeTv.setClickable(false);
				// Integer division rounds down: 59500 ms left shows 59s.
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
			// A number that fails isMobileNO clears the field instead of sending.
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
			// Only checks that the fields are not empty; an empty phone is reported before an
			// empty code.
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
				// Uses the stored location, or the fallback values when nothing is stored.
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
		mLocClient.stop(); // 将定位服务关闭
		// Cancelling stops ticks from touching the views after the screen is gone.
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();
	}

}

/** 发送验证码：手机号存入phone，结果随消息100送回 */
class SendCodeTask implements Runnable {
	private final LoginNewActivity activity;

	SendCodeTask(LoginNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String result = null;
		try {
			// phone keeps the number the code was sent to.
			activity.phone = activity.phoneEdit.getText().toString();
			UserData user = new UserData();
			user.mobile = activity.phone;
			result = UserDao.sendPasswordSms(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The reply travels as msg.obj; null means the call failed or threw.
		activity.handler.obtainMessage(100, result).sendToTarget();
	}
}

/** 登录：结果存入cachedUser，消息105 */
class LoginTask implements Runnable {
	private final LoginNewActivity activity;

	LoginTask(LoginNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.cachedUser = UserDao.login(activity.userInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// LoginHandler reads cachedUser when message 105 arrives.
		activity.handler.sendEmptyMessage(105);
	}
}

class LoginHandler extends Handler {
	private final LoginNewActivity activity;

	LoginHandler(LoginNewActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			if (msg.obj == null) {
				activity.toastMessageError(activity);
			} else {
				// A new 60 000 ms timer that ticks every 1 000 ms; onFinish clears the field
				// again.
				activity.countDownTimer = activity.new CodeCountDownTimer(60 * 1000, 1000);
				activity.countDownTimer.start();
			}
			break;
		case 105:
			UserData user = activity.cachedUser;
			if (user == null) {
				activity.toastMessageError(activity);
			} else {
				// mobile and password come from the request, the other fields from the server's
				// user, and commit writes them before MainActivity opens.
				MyApplication.userSharePre.edit().putString("mobile", activity.userInfo.mobile)
						.putString("password", activity.userInfo.password)
						.putString("userId", user.id)
						.putString("token", user.token)
						.putString("im_token", user.im_token)
						.putString("account", user.account)
						.putString("nickname", user.nickname)
						.putString("avatar", user.avatar)
						.putString("city", user.city)
						.putString("base_fee", user.base_fee)
						.putString("step_fee", user.step_fee)
						.putBoolean("isLogin", true)
						.putBoolean("isCheck", false)
						.commit();
				activity.startActivity(new Intent(activity, MainActivity.class));
				activity.finish();
			}
			break;
		}
	}
}

/** 输满11位且不在倒计时中时，获取验证码按钮高亮可点 */
class PhoneTextWatcher implements TextWatcher {
	private final LoginNewActivity activity;

	PhoneTextWatcher(LoginNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Needs exactly 11 characters and no running countdown.
		if (activity.phoneEdit.getText().toString().length() == 11 && activity.countDownTimer == null) {
			activity.getCodeTv.setBackgroundResource(R.drawable.bg_btn_yellow);
			activity.getCodeTv.setTextColor(activity.getResources().getColor(R.color.tx_black));
			// The activity is the listener, so taps reach the getCodeTx case in onClick.
			activity.getCodeTv.setOnClickListener(activity);
		}
	}
}
