/*
 * Edits the user's nickname. The field is pre-filled from the "nickname" extra, and a counter
 * shows how many of 8 characters remain. On completion a non-empty name is sent through
 * UserDao.editUser on a pooled thread. The handler then stores the returned nickname in
 * userSharePre and closes the screen, or shows an error.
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
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;

/**
 * 用户名称设置
 *
 */
public class UserNameActivity extends MyActivity {

	private ImageView backButton;
	private Button completeButton;
	private EditText nameEdit;
	private TextView remainText;
	/**
	 * userRequest is rebuilt on each completion click and carries only the nickname; savedUser
	 * holds the server result, null on failure.
	 */
	private UserData userRequest, savedUser;

	// 初始化控件
	private void onGroupMoreClick() {
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.nameEdit = (EditText) this.findViewById(R.id.nameEt);
		this.nameEdit.setFocusable(true);
		this.nameEdit.setFocusableInTouchMode(true);
		// Focuses the field and opens the soft keyboard at once; the raw flag values are passed as
		// they stand.
		this.nameEdit.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) nameEdit
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(nameEdit, 2);
		inputManager.toggleSoftInput(2, 1);
		this.completeButton = (Button) this.findViewById(R.id.completeBtn);
		this.remainText = (TextView) this.findViewById(R.id.remainTx);

		this.backButton.setOnClickListener(this);
		this.completeButton.setOnClickListener(this);
		this.nameEdit.addTextChangedListener(new TextWatcher() {

			// Text captured in onTextChanged so afterTextChanged can count its length.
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
				// Remaining count is 8 minus the length, e.g. "abc" shows 5, and 10 characters
				// would show -2.
				int remain = 8 - Integer.valueOf(lastText.length());
				remainText.setText("" + remain);
			}
		});
	}

	// 加载用户名称
	private void loadNickname() {
		String nickname = getIntent().getStringExtra("nickname");
		nameEdit.setText(nickname);
		// Puts the cursor after the pre-filled name.
		nameEdit.setSelection(nameEdit.getText().length());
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
			// Empty input is blocked with a prompt and nothing is sent.
			if (nameEdit.getText().toString() != null
					&& !nameEdit.getText().toString().equals("")) {
				userRequest.nickname = nameEdit.getText().toString();
				if (isNetworkConnected(this)) {
					this.cachedThreadPool.execute(saveRunnable);
				} else {
					toastMessageNoNet(this);
				}
			} else {
				showToast(this, "请先输入姓名");
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_name);
		onGroupMoreClick();
		loadNickname();
	}

	// 保存用户名
	Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				savedUser = new UserData();
				// The object made just above is replaced by the editUser result; an exception sets
				// savedUser to null so the handler reports an error.
				savedUser = UserDao.editUser(userRequest);
			} catch (Exception e) {
				savedUser = null;
				e.printStackTrace();
			}
			// Always posted, so the handler runs after every save attempt.
			messageHandler.sendEmptyMessage(100);
		}
	};

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: // 保存用户名
				if (savedUser == null) {
					toastMessageError(UserNameActivity.this);
				} else {
					// Stores the nickname the server returned, not the typed text, and commit
					// writes it before the screen closes.
					MyApplication.userSharePre.edit()
							.putString("nickname", savedUser.nickname).commit();
					finish();
				}
				break;
			}
		}
	};
}
