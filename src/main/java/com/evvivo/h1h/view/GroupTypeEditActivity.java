/*
 * A form for creating a category or renaming one, with the mode taken from the "type" extra:
 * "edit" renames and any other value creates. Complete builds editedCategory and runs editCategory
 * on cachedThreadPool. The handler reacts under code 102 for edit or 105 for add. A rename hands
 * the new name back to the caller with result code 0, and both modes broadcast a refresh when they
 * succeed.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.GroupCategoryDao;
import com.evvivo.h1h.model.GroupCategoryInfo;

public class GroupTypeEditActivity extends MyActivity{
	/**
	 * Built in onClick on the main thread and read by queryTask on the worker thread.
	 */
	private GroupCategoryInfo editedCategory;
	/**
	 * A non-null value counts as success in the handler.
	 */
	private String resultText;
	
	private ImageView back;
	private TextView title,remainText;
	private EditText typeName;
	private Button complete;
	
	private void initViews(){
		back=(ImageView)findViewById(R.id.back);
		title=(TextView)findViewById(R.id.titleTx);
		typeName=(EditText)findViewById(R.id.typeNameEt);
		
		//初始弹出输入法软键盘
		typeName.setFocusable(true);
		typeName.setFocusableInTouchMode(true);
		typeName.requestFocus();
		InputMethodManager inputManager=(InputMethodManager)typeName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		inputManager.showSoftInput(typeName, 2);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY); 
		
		complete=(Button)findViewById(R.id.completeBtn);
		remainText=(TextView)findViewById(R.id.remainTx);
		back.setOnClickListener(this);
		complete.setOnClickListener(this);
		typeName.addTextChangedListener(new TextWatcher() {
			// Holds the latest text so afterTextChanged can show how much of the 10-character
			// budget remains, for example "abcd" shows 6.
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp=s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				remainText.setText((10 - Integer.valueOf(temp.length())) + "");
			}
		});
	}
	
	private void initData(){
		// The "type" extra must be present. Any value other than "add" opens the form in edit
		// mode.
		if (getIntent().getStringExtra("type").equals("add")) {
			title.setText("添加分类");
		} else {
			title.setText("编辑分类");
			typeName.setText(getIntent().getStringExtra("typeName"));
			// Puts the cursor after the prefilled name.
			typeName.setSelection(typeName.getText().length());
		}
	}
	
	Runnable queryTask=new Runnable() {
		public void run() {
			try {
				resultText=GroupCategoryDao.editCategory(editedCategory);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The mode picks the message code, so the handler shows the right toast and decides
			// whether to return a result.
			if (getIntent().getStringExtra("type").equals("edit")) {
				handler.sendEmptyMessage(102);
			}else{
				handler.sendEmptyMessage(105);
			}
		}
	};
	
	android.os.Handler handler=new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 102:
				if(resultText!=null){
					showToast(GroupTypeEditActivity.this, "修改成功！");
					Intent intent = new Intent();
					// Result code 0 with the typed name is what the caller reads to update its
					// title.
					intent.putExtra("typeName", typeName.getText().toString());
					setResult(0, intent);
					finish();
					Intent i=new Intent();
					i.setAction("action.refreshGroupCertain");
					sendBroadcast(i);
				}
				else{
					toastMessageError(GroupTypeEditActivity.this);
				}
				break;
			case 105:
				if(resultText!=null){
					showToast(GroupTypeEditActivity.this, "创建成功！");
					finish();
					Intent i=new Intent();
					i.setAction("action.refreshGroupCertain");
					sendBroadcast(i);
				}else{
					// Add mode disables the button while its request runs, so a failure enables it
					// again for a retry.
					complete.setEnabled(true);
					toastMessageError(GroupTypeEditActivity.this);
				}
				break;
			default:
				break;
			}

		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the name the screen was opened with, with result 0, and the
		// caller shows it as its title.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.putExtra("typeName", getIntent().getStringExtra("typeName"));
			setResult(0, intent);
			finish();
		}
		// False is returned for every key. For back, finish has already been called.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back:
				Intent intent = new Intent();
				intent.putExtra("typeName", getIntent().getStringExtra("typeName"));
				setResult(0, intent);
				finish();
				break;
			case R.id.completeBtn:
				if(!"".equals(typeName.getText().toString())&&typeName.getText().toString()!=null){
					if (getIntent().getStringExtra("type").equals("edit")) {
						editedCategory=new GroupCategoryInfo();
						editedCategory.id=getIntent().getStringExtra("id");
						editedCategory.read_group_id=getIntent().getStringExtra("groupId");
						editedCategory.category_name=typeName.getText().toString();
						if(isNetworkConnected(this)){
							cachedThreadPool.execute(queryTask);
						}
						else{
							toastMessageNoNet(GroupTypeEditActivity.this);
						}
					}else{
						editedCategory=new GroupCategoryInfo();
						// Add mode sends id "0" through the same editCategory call that edit mode
						// uses.
						editedCategory.id="0";
						editedCategory.read_group_id=getIntent().getStringExtra("groupId");
						editedCategory.category_name=typeName.getText().toString();
						if(isNetworkConnected(this)){
							complete.setEnabled(false);
							cachedThreadPool.execute(queryTask);
						}
						else{
							toastMessageNoNet(GroupTypeEditActivity.this);
						}
					}					
				}else{
					showToast(GroupTypeEditActivity.this, "请输入分类名");
				}
				break;
			default:
				break;
			
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_type_edit);		
		// initViews must run first, because initData writes to title and typeName.
		initViews();
		initData();
	}
}
