/*
 * Lets the user enter an account holder name and card number, checks them, and binds them through
 * a background call whose outcome comes back to the main thread via the handler. The handler
 * closes the screen when the call returns a non-null result and shows an error otherwise. Both
 * fields may be prefilled from the "name" and "no" intent extras, which onCreate applies only
 * after the views are bound.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;

public class WalletBankActivity extends MyActivity {
	private ImageView backView;

	private ClearEditText nameEdit, codeEdit;
	private Button saveButton;

	/**
	 * 获取数据相关
	 */
	private String saveResult;
	private UserData mUserData;

	/**
	 * 保存银行卡信息
	 */
	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If bindAccount throws, saveResult keeps its previous value, which is null until
				// a call has succeeded.
				saveResult = UserDao.bindAccount(mUserData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message is sent on success and on failure, so the outcome is always reported on
			// the main thread.
			handler.sendEmptyMessage(100);
		}
	};

	/**
	 * 消息处理相关
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Only null counts as failure; any non-null string, even an empty one, closes the
				// screen.
				if (saveResult == null) {
					toastMessageError(WalletBankActivity.this);
				} else {
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	private void onGroupMoreClick() {
		backView = (ImageView) findViewById(R.id.back);

		nameEdit = (ClearEditText) findViewById(R.id.nameEv);
		codeEdit = (ClearEditText) findViewById(R.id.codeEv);

		saveButton = (Button) findViewById(R.id.saveBtn);

		backView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	/**
	 * 设置获取到的值
	 */
	private void fillFromIntent() {
		// Only the name extra is checked; when present, "no" is copied as well. Empty extras leave
		// both fields blank.
		if (getIntent().getStringExtra("name") != null) {
			nameEdit.setText(getIntent().getStringExtra("name"));
			codeEdit.setText(getIntent().getStringExtra("no"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			// 返回
			finish();
			break;
		case R.id.saveBtn:
			// These checks use the raw text, so a name of only spaces passes here and reaches
			// checkNameChese as an empty trimmed string.
			if ("".equals(nameEdit.getText().toString())
					|| "".equals(codeEdit.getText().toString())) {
				showToast(WalletBankActivity.this, "请先将信息填写完整");
			} else if (!checkNameChese(nameEdit.getText().toString().trim())) {
				showToast(WalletBankActivity.this, "请输入正确的姓名");
			} else if (!(codeEdit.getText().toString().length() >= 16)) {
				showToast(WalletBankActivity.this, "请输入合理的银行卡号");
			} else {
				// A new UserData is built for each save. The name is stored untrimmed even though
				// it was validated trimmed.
				mUserData = new UserData();
				mUserData.account_no = codeEdit.getText().toString();
				mUserData.full_name = nameEdit.getText().toString();
				if (isNetworkConnected(WalletBankActivity.this)) {
					cachedThreadPool.execute(saveRunnable);
				} else {
					toastMessageNoNet(WalletBankActivity.this);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_bank);

		onGroupMoreClick();
		// Must follow onGroupMoreClick, because it writes into the edits that method looks up.
		fillFromIntent();
	}

}
