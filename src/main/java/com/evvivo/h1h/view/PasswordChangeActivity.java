/*
 * Provides a form to change the current password. The old and new passwords are typed into two
 * fields, and each field has an eye icon that toggles plain-text display. The confirm button
 * checks that both fields are filled and the network is up, then changePasswordRunnable sends both
 * values through UserDao.modifyPassword in the background. Message 100 then shows a success toast
 * and closes the screen if a result came back, or an error toast if none did.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;

public class PasswordChangeActivity extends MyActivity {

	/**
	 * The handler reads only whether this is null: null means failure.
	 */
	private String resultText;

	private Button confirmButton;
	private UserData userData;
	private ImageView backButton, oldLookImage, newLookImage;
	private ClearEditText oldPasswordEdit, newPasswordEdit;

	private boolean oldPasswordVisible = false, newPasswordVisible = false;

	Runnable changePasswordRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// A new request object is built on each attempt from the current text of both
				// fields.
				userData = new UserData();
				userData.oldpassword = oldPasswordEdit.getText().toString();
				userData.password = newPasswordEdit.getText().toString();
				// If this call throws, resultText keeps its earlier value, which is null on the
				// first attempt.
				resultText = UserDao.modifyPassword(userData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// The content of the returned string is not inspected; any non-null value counts
				// as success.
				if (resultText == null) {
					toastMessageError(PasswordChangeActivity.this);
				} else {
					showToast(PasswordChangeActivity.this, "密码修改成功");
					finish();
				}
				break;
			}
		}
	};

	private void onGroupMoreClick() {
		backButton = (ImageView) findViewById(R.id.back);
		oldLookImage = (ImageView) findViewById(R.id.oldlookImg);
		newLookImage = (ImageView) findViewById(R.id.newlookImg);
		oldPasswordEdit = (ClearEditText) findViewById(R.id.oldpasswordEv);
		newPasswordEdit = (ClearEditText) findViewById(R.id.newpasswordEv);
		confirmButton = (Button) findViewById(R.id.confirmBtn);

		backButton.setOnClickListener(this);
		oldLookImage.setOnClickListener(this);
		newLookImage.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.confirmBtn:
			// Only emptiness is checked here; no length or character rule is applied before
			// sending.
			if (!oldPasswordEdit.getText().toString().equals("") && !newPasswordEdit.getText().toString().equals("")) {
				if (isNetworkConnected(PasswordChangeActivity.this)) {
					cachedThreadPool.execute(changePasswordRunnable);
				} else {
					toastMessageNoNet(PasswordChangeActivity.this);
				}
			} else {
				toastMessageCenter(PasswordChangeActivity.this, "请先将信息填写完整");
			}
			break;
		case R.id.oldlookImg:
			// When the field is currently visible, it is masked again and shows the closed-eye
			// icon. Otherwise, HideReturnsTransformationMethod displays the text in plain form
			// with the open-eye icon.
			if (oldPasswordVisible) {
				oldLookImage.setImageDrawable(getResources().getDrawable(R.drawable.login_no_look));
				oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				oldLookImage.setImageDrawable(getResources().getDrawable(R.drawable.login_look));
				oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			// The flag is flipped only after the new state has been applied, so it always
			// describes what is now shown.
			oldPasswordVisible = oldPasswordVisible ? false : true;
			break;
		case R.id.newlookImg:
			if (newPasswordVisible) {
				newLookImage.setImageDrawable(getResources().getDrawable(R.drawable.login_no_look));
				newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				newLookImage.setImageDrawable(getResources().getDrawable(R.drawable.login_look));
				newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			newPasswordVisible = newPasswordVisible ? false : true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_change);
		onGroupMoreClick();
		initData();
	}
}
