/*
 * Lets a user filter a reading group's members by nickname. onCreate creates tempList, binds the
 * views and raises the keyboard, then loadFromIntent fetches every member into memberList on the
 * inherited cachedThreadPool, with no callback to the UI. Filtering, run from the Enter key or
 * from the search text when it is not empty, copies matching members into tempList, which the
 * adapter shows. Tapping a member opens their profile, passing on the group id and "leader"
 * extras.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupAdminAdapter2;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupAdminInfo;
import com.evvivo.h1h.model.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchMemberActivity extends MyActivity {
	private GroupInfo groupInfo;
	private List<GroupAdminInfo> memberList;
	private List<GroupAdminInfo> tempList;
	private GroupAdminAdapter2 memberAdapter;
	// 控件
	private ImageView backIv;
	private EditText searchEt;
	private TextView searchTx;
	private ListView mListView;

	private void onGroupMoreClick() {
		backIv = (ImageView) findViewById(R.id.back);
		searchEt = (EditText) findViewById(R.id.searchEt);
		searchEt.setFocusable(true);
		searchEt.setFocusableInTouchMode(true);
		searchEt.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(searchEt, InputMethodManager.SHOW_FORCED);
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		searchTx = (TextView) findViewById(R.id.searchTx);
		mListView = (ListView) findViewById(R.id.mylist);
		backIv.setOnClickListener(this);
		searchTx.setOnClickListener(this);

		searchEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && arg2.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// 搜索
					filterList();
				}
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupAdminInfo memberInfo = (GroupAdminInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(GroupSearchMemberActivity.this, MemberDataActivity.class);
				intent.putExtra("userId", memberInfo.userId);
				intent.putExtra("groupId", GroupSearchMemberActivity.this.getIntent().getStringExtra("id"));
				intent.putExtra("leader", GroupSearchMemberActivity.this.getIntent().getStringExtra("leader"));
				startActivity(intent);
			}
		});
	}

	private void loadFromIntent() {
		groupInfo = new GroupInfo();
		groupInfo.id = getIntent().getStringExtra("id");
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadMembers);
		} else {
			toastMessageNoNet(this);
		}
	}

	/**
	 * memberList stays null until this finishes, and stays null if the request throws; a filter
	 * run before then shows an empty list.
	 */
	Runnable loadMembers = new Runnable() {
		@Override
		public void run() {
			try {
                memberList= GroupDao.getGroupMembers(groupInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 过滤联系人列表
	private void filterList() {
		// tempList is the adapter's own backing list, so it is cleared and refilled in place and
		// then notified rather than replaced. Example: nicknames "Anna", "Ann" and "Bob" with the
		// query "Ann" leave two rows, since contains matches substrings with case counted.
		tempList.clear();
		// 成员尚未加载完成时不做过滤
		if (memberList != null) {
			for (int i = 0; i < memberList.size(); i++) {
				if (memberList.get(i).nickName.contains(searchEt.getText().toString())) {
					tempList.add(memberList.get(i));
				}
			}
		}
		if (memberAdapter == null) {
			memberAdapter = new GroupAdminAdapter2(GroupSearchMemberActivity.this, tempList);
			mListView.setAdapter(memberAdapter);
		} else {
			memberAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.back:
			GroupSearchMemberActivity.this.finish();
			break;
		case R.id.searchTx:
			// The search text skips empty input. The Enter key path has no such check, and an
			// empty query matches every member.
			if (!("").equals(searchEt.getText().toString())) {
				filterList();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_search_member);
		// Created before the views are bound, because filterList clears and fills it and the
		// adapter wraps it.
		tempList = new ArrayList<GroupAdminInfo>();
		onGroupMoreClick();
		loadFromIntent();
	}
}
