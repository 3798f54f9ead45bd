/*
 * Takes a user ID typed by the user and asks the server to make that user an admin of the group
 * named by the "id" extra. A save click checks the input and then runs addAdminRunnable on the
 * pool. That runnable stores the server reply in addResult and posts message 100. The handler
 * shows a success toast and closes the screen when addResult is non-null, and shows an error
 * otherwise.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupInfo;

public class GroupAdminAddActivity extends MyActivity {
	private ImageView backView;
	private EditText idEditText;
	private TextView saveTextView;

	private GroupInfo groupInfo;
	private String addResult;

	private void onGroupMoreClick() {
		backView = (ImageView) findViewById(R.id.back);
		idEditText = (EditText) findViewById(R.id.idEt);
		saveTextView = (TextView) findViewById(R.id.saveTx);
		backView.setOnClickListener(this);
		saveTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.saveTx:
			// The input must have at least 5 characters, so "ab12" is rejected; the empty check is
			// already covered by the length test.
			if (idEditText.getText().toString().equals("") || idEditText.getText().toString().length() < 5) {
				showToast(this, "请先填写用户ID");
			} else {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(addAdminRunnable);
				} else {
					toastMessageNoNet(this);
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
		setContentView(R.layout.activity_group_admin_add);
		onGroupMoreClick();
	}

	Runnable addAdminRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				groupInfo = new GroupInfo();
				groupInfo.id = getIntent().getStringExtra("id");
				// The first two characters are dropped, so "AB12345" sends "12345". The length
				// check above keeps the substring start in range.
				groupInfo.adminId = idEditText.getText().toString().substring(2,
						idEditText.getText().toString().length());
				// Any non-null reply counts as success in the handler.
				addResult = GroupDao.setGroupAdmin(groupInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uiHandler.sendEmptyMessage(100);
		}
	};

	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// On success the screen finishes, and the admin list reloads it in its onRestart.
				if (addResult != null) {
					showToast(GroupAdminAddActivity.this, "添加成功");
					finish();
				} else {
					toastMessageError(GroupAdminAddActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};
}
