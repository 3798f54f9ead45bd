/*
 * Edits the user's brief. The field is pre-filled from the "brief" extra, and a counter shows how
 * many of 20 characters remain. A non-empty brief is sent through UserDao.editUser on a pooled
 * thread. The main-thread handler closes the screen on a non-null result and shows an error
 * otherwise; nothing is stored locally.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;

/**
 * 用户简介设置
 *
 */
public class UserNoticeActivity extends MyActivity {

	private ImageView backButton;
	private Button completeButton;
	private EditText briefEdit;
	private TextView remainText;
	/**
	 * userRequest is rebuilt per completion click with only the brief set; savedUser is the server
	 * result.
	 */
	private UserData userRequest, savedUser;

	// 初始化控件
	private void onGroupMoreClick() {
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.briefEdit = (EditText) this.findViewById(R.id.noticeEt);
		this.briefEdit.setFocusable(true);
		this.briefEdit.setFocusableInTouchMode(true);
		// Focuses the field and opens the soft keyboard immediately.
		this.briefEdit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) briefEdit
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(briefEdit, 2);
		inputManager.toggleSoftInput(2, 1);
		this.completeButton = (Button) this.findViewById(R.id.completeBtn);
		this.remainText = (TextView) this.findViewById(R.id.remainTx);

		this.backButton.setOnClickListener(this);
		this.completeButton.setOnClickListener(this);
		this.briefEdit.addTextChangedListener(new TextWatcher() {

			private CharSequence lastText;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				this.lastText = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is 20 minus the current length, e.g. 15 characters show 5.
				int remain = 20 - Integer.valueOf(lastText.length());
				remainText.setText("" + remain);
			}
		});
	}

	// 加载用户简介
	private void loadBrief() {
		String brief = getIntent().getStringExtra("brief");
		briefEdit.setText(brief);
		// Places the cursor after the pre-filled brief.
		briefEdit.setSelection(briefEdit.getText().length());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.completeBtn:
			this.userRequest = new UserData();
			// An empty brief is rejected with a prompt before any request is built.
			if (briefEdit.getText().toString() != null
					&& !briefEdit.getText().toString().equals("")) {
				userRequest.brief = briefEdit.getText().toString();
				if (isNetworkConnected(this)) {
					this.cachedThreadPool.execute(saveRunnable);
				} else {
					toastMessageNoNet(this);
				}
			} else {
				showToast(this, "请先输入简介");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notice);
		onGroupMoreClick();
		loadBrief();
	}

	// 保存用户简介
	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Cleared first so that a thrown exception leaves null rather than an earlier
				// result, which makes the handler report an error.
				savedUser = null;
				savedUser = UserDao.editUser(userRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted whether the call succeeded or threw.
			messageHandler.sendEmptyMessage(100);
		}
	};

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: // 保存用户简介
				if (savedUser == null) {
					toastMessageError(UserNoticeActivity.this);
				} else {
					finish();
				}
				break;
			}
		}
	};
}
