/*
 * Resets a forgotten password using a phone number and an SMS code. The code button starts
 * half-transparent with no click listener and gains one once the phone field holds 11 characters;
 * a click checks the number, sends the SMS in the background, and message 100 starts a 60-second
 * countdown on the button. The complete button checks the three fields and the password rule, runs
 * resetPasswordRunnable, and message 102 shows success and opens LoginActivity. userData is
 * created in initData and written by both runnables, and the reset runnable replaces it with a new
 * object.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;

public class PasswordFindActivity extends MyActivity {

	private String resultText;

	private UserData userData;
	private ImageView backButton, lookImage;
	private Button completeButton;
	private TextView codeButton;
	private ClearEditText phoneEdit, codeEdit, passwordEdit;
	private CodeCountDownTimer countDownTimer;

	private boolean passwordVisible = false;

	Runnable sendCodeRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The mobile number is written into the shared userData, which is either the
				// object from initData or the one left by the last reset attempt.
				userData.mobile = phoneEdit.getText().toString();
				resultText = UserDao.sendPasswordSms(userData);
			} catch (Exception e) {
				e.printStackTrace();
				// resultText is forced to null on failure so the handler never reads a result left
				// from an earlier call.
				resultText = null;
			}
			handler.sendEmptyMessage(100);
		}
	};

	Runnable resetPasswordRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				userData = new UserData();
				userData.mobile = phoneEdit.getText().toString();
				userData.verifycode = codeEdit.getText().toString();
				userData.password = passwordEdit.getText().toString();
				resultText = UserDao.resetPassword(userData);
			} catch (Exception e) {
				e.printStackTrace();
				resultText = null;
			}
			handler.sendEmptyMessage(102);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (resultText == null) {
					toastMessageError(PasswordFindActivity.this);
				} else {
					// The countdown starts only after a successful send: 60000 ms in total,
					// ticking every 1000 ms. For example, 59500 ms remaining shows 59 seconds.
					// While countDownTimer is non-null, afterTextChanged leaves the button alone.
					countDownTimer = new CodeCountDownTimer(60000, 1000);
					countDownTimer.start();
				}
				break;
			case 102:
				if (resultText == null) {
					toastMessageError(PasswordFindActivity.this);
				} else {
					showToast(PasswordFindActivity.this, "重置密码成功");
					strActivity(PasswordFindActivity.this, LoginActivity.class);
				}
				break;
			}
		}
	};

	private void onGroupMoreClick() {
		backButton = (ImageView) findViewById(R.id.back);
		phoneEdit = (ClearEditText) findViewById(R.id.telphoneEv);
		codeButton = (TextView) findViewById(R.id.getCodeTx);
		// An alpha of 128 makes the background half-transparent. No click listener is attached
		// yet, so taps do nothing.
		codeButton.getBackground().setAlpha(128);
		codeEdit = (ClearEditText) findViewById(R.id.codeEv);
		lookImage = (ImageView) findViewById(R.id.lookIv);
		passwordEdit = (ClearEditText) findViewById(R.id.passwordEv);
		completeButton = (Button) findViewById(R.id.completeBtn);

		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Exactly 11 characters enable the button, unless a countdown is running. Later edits
				// to another length do not disable or restyle it again. setBackgroundResource
				// replaces the half-transparent drawable.
				if (phoneEdit.getText().toString().length() == 11 && countDownTimer == null) {
					codeButton.setBackgroundResource(R.drawable.bg_btn_yellow);
					codeButton.setTextColor(getResources().getColor(R.color.tx_black));
					codeButton.setOnClickListener(PasswordFindActivity.this);
				}
			}
		});

		backButton.setOnClickListener(this);
		lookImage.setOnClickListener(this);
		completeButton.setOnClickListener(this);
	}

	private void initData() {
		userData = new UserData();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.getCodeTx:
			// If isMobileNO rejects the number, the field is cleared as well as a toast being
			// shown.
			if (isMobileNO(phoneEdit.getText().toString())) {
				if (isNetworkConnected(PasswordFindActivity.this)) {
					cachedThreadPool.execute(sendCodeRunnable);
				} else {
					toastMessageNoNet(PasswordFindActivity.this);
				}
			} else {
				toastMessageCenter(PasswordFindActivity.this, "请输入正确的手机号码");
				phoneEdit.setText("");
			}
			break;
		case R.id.completeBtn:
			// An empty phone number gets the phone message; otherwise an empty code or password
			// gets the password-rule message.
			if (phoneEdit.getText().toString().equals("") || codeEdit.getText().toString().equals("") || passwordEdit.getText().toString().equals("")) {
				if (phoneEdit.getText().toString().equals("")) {
					toastMessageCenter(PasswordFindActivity.this, "请输入正确的手机号码");
				} else {
					toastMessageCenter(PasswordFindActivity.this, "密码由6-16位数字、字母或符号组成，请勿输入空格");
				}
			} else {
				// The password must be at least 6 characters long and must contain no space.
				if (passwordEdit.getText().toString().length() >= 6 && !passwordEdit.getText().toString().contains(" ")) {
					if (isNetworkConnected(PasswordFindActivity.this)) {
						cachedThreadPool.execute(resetPasswordRunnable);
					} else {
						toastMessageNoNet(PasswordFindActivity.this);
					}
				} else {
					toastMessageCenter(PasswordFindActivity.this, "密码由6-16位数字、字母或符号组成，请勿输入空格");
				}
			}
			break;
		case R.id.lookIv:
			if (passwordVisible) {
				lookImage.setImageDrawable(getResources().getDrawable(R.drawable.login_no_look));
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				lookImage.setImageDrawable(getResources().getDrawable(R.drawable.login_look));
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			// The flag is flipped after the new transformation and icon are applied.
			passwordVisible = !passwordVisible;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_find);
		onGroupMoreClick();
		initData();
	}

	@Override
	protected void onDestroy() {
		// A running countdown is cancelled so its callbacks stop touching views after destruction.
		// The field is null when no countdown was started or when the last one has already
		// finished.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 获取验证码计时器
	 */
	class CodeCountDownTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            总计时时长，单位毫秒
		 * @param countDownInterval
		 *            时间间隔，单位毫秒，每隔countDownInterval毫秒会回调一次onTick()方法
		 */
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			// The CountDownTimer base class performs the scheduling and calls onTick and onFinish.
			super(millisInFuture, countDownInterval);
		}

		/**
		 * 计时完毕的方法
		 */
		@Override
		public void onFinish() {
			// 恢复获取验证码按钮
			codeButton.setText("获取验证码");
			codeButton.setClickable(true);
			// Clearing the field lets afterTextChanged re-enable the button on the next phone
			// edit, and lets onDestroy skip the cancel.
			countDownTimer = null;
		}

		/**
		 * 计时过程显示
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick keeps the button unclickable and shows the whole seconds remaining,
			// computed by integer division.
			codeButton.setClickable(false);
			codeButton.setText("短信重发(" + millisUntilFinished / 1000 + "s)");
		}
	}
}
