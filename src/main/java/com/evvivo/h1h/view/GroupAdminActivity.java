/*
 * Shows a group's admins, lets the user switch edit mode to remove them, and opens a screen for
 * adding one. onCreate binds the views and calls loadGroupInfo, which fetches the group on the
 * pool thread into fetchedGroupInfo and posts message 100. The handler for 100 then sets the
 * visibility of the edit and add controls and fills or refreshes the list. A removal posts message
 * 107, and the handler drops that row. onRestart clears the adapter and fetches again, so the list
 * is rebuilt after returning from the add screen.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupAdminAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupInfo;

public class GroupAdminActivity extends MyActivity implements GroupAdminAdapter.OnDeleteListener {
	private ImageView backView;
	private TextView editTextView;
	private ListView adminListView;
	private RelativeLayout addLayout;

	private boolean editMode = false;// 编辑模式

	/**
	 * groupInfo carries the "id" extra as the fetch request, and fetchedGroupInfo holds the server
	 * answer, which is null after a failed fetch.
	 */
	private GroupInfo groupInfo, fetchedGroupInfo;
	private GroupAdminAdapter adminAdapter;

	/**
	 * Binds the views and sends their clicks to onClick; it must run after setContentView.
	 */
	private void onGroupMoreClick() {
		backView = (ImageView) findViewById(R.id.back);
		adminListView = (ListView) findViewById(R.id.mylist);
		editTextView = (TextView) findViewById(R.id.editTx);
		addLayout = (RelativeLayout) findViewById(R.id.addRt);
		backView.setOnClickListener(this);
		editTextView.setOnClickListener(this);
		addLayout.setOnClickListener(this);
	}

	private void loadGroupInfo() {
		// A new request object is built on each load, so onRestart sends a fresh request.
		groupInfo = new GroupInfo();
		groupInfo.id = getIntent().getStringExtra("id");
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadAdminsRunnable);
		} else {
			// When offline, only a toast appears and fetchedGroupInfo keeps its earlier value.
			toastMessageNoNet(this);
		}
	}

	/**
	 * Each removal carries its own request and row, so message 107 removes that same row after the
	 * server answers. The admin id is read from the fetched list at that index.
	 */
	@Override
	public void onDelete(int position) {
		groupInfo.adminId = fetchedGroupInfo.adminList.get(position).id;
		if (isNetworkConnected(this)) {
			final GroupInfo request = new GroupInfo();
			request.id = groupInfo.id;
			request.adminId = groupInfo.adminId;
			// The row object is captured rather than the index, because List.remove(Object) in
			// message 107 finds it even if the positions have changed.
			final Object admin = fetchedGroupInfo.adminList.get(position);
			cachedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					String result = null;
					try {
						result = GroupDao.unsetGroupAdmin(request);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null result from the server call or from an exception both send a null
					// obj, so message 107 leaves the list as it is.
					uiHandler.obtainMessage(107, result != null ? admin : null).sendToTarget();
				}
			});
		} else {
			toastMessageNoNet(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.addRt:
			Intent intent = new Intent(this, GroupAdminAddActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			startActivity(intent);
			break;
		case R.id.editTx:
			if (!editMode) {
				editMode = true;
				editTextView.setText("完成");
			} else {
				editMode = false;
				editTextView.setText("编辑");
			}
			// The adapter takes the mode in its constructor, so toggling builds a new one; this
			// needs fetchedGroupInfo to be non-null.
			adminAdapter = new GroupAdminAdapter(this, fetchedGroupInfo.adminList, editMode);
			adminAdapter.setListener(GroupAdminActivity.this);
			adminListView.setAdapter(adminAdapter);
			setListViewHeightBasedOnChildren(adminListView);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_admin);
		onGroupMoreClick();
		loadGroupInfo();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// With the adapter cleared, message 100 builds a new adapter over the newly fetched list
		// rather than notifying the old one.
		adminAdapter = null;
		loadGroupInfo();
	}

	Runnable loadAdminsRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				fetchedGroupInfo = GroupDao.getGroupDetail(groupInfo);
			} catch (Exception e) {
				e.printStackTrace();
				fetchedGroupInfo = null;
			}
			uiHandler.sendEmptyMessage(100);
		}
	};

	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// A failed fetch changes nothing on screen and shows no toast.
				if (fetchedGroupInfo != null) {
					if (fetchedGroupInfo.adminList.size() > 0) {
						editTextView.setVisibility(View.VISIBLE);
						// At most 15 admins: with 14 the add row shows, and at 15 or more it is
						// hidden.
						if (fetchedGroupInfo.adminList.size() < 15) {
							addLayout.setVisibility(View.VISIBLE);
						} else {
							addLayout.setVisibility(View.GONE);
						}
						if (adminAdapter == null) {
							adminAdapter = new GroupAdminAdapter(GroupAdminActivity.this, fetchedGroupInfo.adminList,
									editMode);
							adminAdapter.setListener(GroupAdminActivity.this);
							adminListView.setAdapter(adminAdapter);
							setListViewHeightBasedOnChildren(adminListView);
						} else {
							adminAdapter.notifyDataSetChanged();
						}
					} else {
						// With no admins, adding is offered and editing is hidden.
						addLayout.setVisibility(View.VISIBLE);
						editTextView.setVisibility(View.GONE);
					}
				}
				break;
			case 107:
				if (msg.obj != null) {
					fetchedGroupInfo.adminList.remove(msg.obj);
					// Edit mode is passed as true whatever editMode holds, so the list stays
					// editable after a removal.
					adminAdapter = new GroupAdminAdapter(GroupAdminActivity.this, fetchedGroupInfo.adminList, true);
					adminAdapter.setListener(GroupAdminActivity.this);
					adminListView.setAdapter(adminAdapter);
					setListViewHeightBasedOnChildren(adminListView);
				}
				break;
			default:
				break;
			}
		}
	};
}
