/*
 * Lists the members of the group whose id comes from the launching intent. initData wraps that id
 * in a GroupInfo and runs membersTask on the shared pool; the task posts message 100, and the
 * handler shows either the list or the empty text. Tapping a member opens MemberDataActivity with
 * that user's id, the group id and the leader extra, and the search button opens
 * GroupSearchMemberActivity with the group id and leader.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupAdminAdapter2;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupAdminInfo;
import com.evvivo.h1h.model.GroupInfo;

import java.util.List;

/**
 * 群聊成员界面
 *
 */
public class GroupMemberActivity extends MyActivity{

	private ImageView backButton,searchButton;
	private ListView memberList;
	private TextView emptyText;
	private GroupInfo group;
	private List<GroupAdminInfo> members;
	private GroupAdminAdapter2 adapter;

	//群聊成员线程
	Runnable membersTask = new Runnable() {
		@Override
		public void run() {
			try {
				// If the call throws, members keeps its previous value, which is null on the first
				// load.
				members = GroupDao.getGroupMembers(group);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted after the try block, so the screen is updated even when the request fails.
			handler.sendEmptyMessage(100);
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//加载记录完毕后更改UI
			case 100:
				// Only a null list shows the empty text; an empty but non-null list still shows
				// the list view, with no rows.
				if(null != members){
					emptyText.setVisibility(View.GONE);
					memberList.setVisibility(View.VISIBLE);
					// The adapter is built once, from the first list; later passes only notify it
					// of changes.
					if(adapter == null){
						adapter = new GroupAdminAdapter2(GroupMemberActivity.this,members);
						memberList.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
				}else{
					emptyText.setVisibility(View.VISIBLE);
					memberList.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};
	
	private void onGroupMoreClick() {
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.searchButton = (ImageView) this.findViewById(R.id.searchImg);
		this.memberList = (ListView) this.findViewById(R.id.mylist);
		this.emptyText = (TextView) this.findViewById(R.id.noText);
		
		this.backButton.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);
		this.memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Takes the item from the view's own adapter by position, so the tap maps to the
				// row that is shown.
				GroupAdminInfo info = (GroupAdminInfo) parent.getAdapter().getItem(position);
				intent = new Intent(GroupMemberActivity.this,MemberDataActivity.class);
				intent.putExtra("userId", info.userId);
				intent.putExtra("groupId", getIntent().getStringExtra("id"));
				intent.putExtra("leader", getIntent().getStringExtra("leader"));
				startActivity(intent);
			}
		});
	}
	
	private void initData() {
		group = new GroupInfo();
		group.id = getIntent().getStringExtra("id");
		if(isNetworkConnected(GroupMemberActivity.this)){
			cachedThreadPool.execute(membersTask);
		}else{
			toastMessageNoNet(GroupMemberActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.searchImg:
			intent = new Intent(this,GroupSearchMemberActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("leader", getIntent().getStringExtra("leader"));
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_group_member);
		onGroupMoreClick();
		initData();
	}
}
