/*
 * Edits a group's description. The editor opens with the brief extra and the cursor at its end,
 * and the soft keyboard is requested; a counter shows 50 minus the text length after each edit.
 * Pressing complete copies the id extra and the text into a GroupInfo and runs saveTask on the
 * shared pool. On message 100 a non-null reply returns RESULT_OK with the text under notice and
 * finishes, which is the result the manage screen reads for request code 11.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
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
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupInfo;

/**
 * 群聊简介界面
 *
 */
public class GroupNoticeActivity extends MyActivity{

	private ImageView backButton;
	private Button completeButton;
	private TextView remainText;
	private EditText noticeEdit;
	/**
	 * group is created in initData and filled on each complete press; updatedGroup is the server's
	 * reply, null after a failure.
	 */
	private GroupInfo group,updatedGroup;
	
	//保存线程
	Runnable saveTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Cleared before each request so a failed retry isn't taken for an earlier
				// success.
				updatedGroup = null;
				updatedGroup = GroupDao.editGroup(group);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if(null != updatedGroup){
					showToast(GroupNoticeActivity.this,"修改成功！");
					Intent i = new Intent();
					// Returns the text from the editor, not from the server's reply.
					i.putExtra("notice", noticeEdit.getText().toString());
					setResult(RESULT_OK,i);
					finish();
				}else{
					toastMessageError(GroupNoticeActivity.this);
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void onGroupMoreClick() {
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.noticeEdit = (EditText) this.findViewById(R.id.noticeEt);
		
		this.noticeEdit.setFocusable(true);
		this.noticeEdit.setFocusableInTouchMode(true);
		this.noticeEdit.requestFocus();
		//得到InputMethodManager的实例
		InputMethodManager inputManager = (InputMethodManager)noticeEdit.getContext ().getSystemService (Context.INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(noticeEdit, InputMethodManager.SHOW_FORCED);
		//切换软键盘的开启与关闭状态
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 
		InputMethodManager.HIDE_IMPLICIT_ONLY);
		this.completeButton = (Button) this.findViewById(R.id.completeBtn);
		this.remainText = (TextView) this.findViewById(R.id.remainTx);
		
		this.backButton.setOnClickListener(this);
		this.completeButton.setOnClickListener(this);
		this.noticeEdit.addTextChangedListener(new TextWatcher() {
			// Holds the latest text from onTextChanged, which runs before afterTextChanged, so the
			// count uses the text as it is after the edit.
			private CharSequence text;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				this.text = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The count is 50 minus the length: for example, 12 characters show 38.
				remainText.setText("" + (50 - Integer.valueOf(text.length())));
			}
		});
	}
	
	private void initData() {
		// Setting the text also fires the watcher, so the counter starts out matching the brief.
		this.noticeEdit.setText(getIntent().getStringExtra("brief"));
		this.noticeEdit.setSelection(this.noticeEdit.getText().length());
		group = new GroupInfo();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.completeBtn:
			// Id and text are read at press time, so a retry sends the text as it is then.
			group.id = getIntent().getStringExtra("id");
			group.description = this.noticeEdit.getText().toString();
			if(isNetworkConnected(GroupNoticeActivity.this)){
				cachedThreadPool.execute(saveTask);
			}else{
				toastMessageNoNet(GroupNoticeActivity.this);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_notice);
		onGroupMoreClick();
		initData();
	}
}
