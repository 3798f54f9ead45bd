/*
 * Shows groups near the stored location in a list that can be pulled both ways, one page at a
 * time. loadGroups builds requestInfo from pageNum and the stored coordinates and runs
 * LoadNearGroupsTask on the thread pool. The task leaves its result in groupList and posts message
 * 100, and NearGroupHandler merges the page into groupItems and the adapter on the main thread. A
 * pull changes pageNum before loading; a failed or offline load steps pageNum back, so the next
 * pull-up asks for the same page again.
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

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupNearAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.model.GroupList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近书社
 * 
 */
public class GroupNearActivity extends MyActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private ImageView backBtn;
	private ImageView searchBtn;
	PullToRefreshListView listView;
	GroupInfo requestInfo;
	GroupList groupList;
	/**
	 * Created on the first successful load and only notified after that, so the list keeps one
	 * adapter over groupItems.
	 */
	GroupNearAdapter adapter;
	List<GroupInfo> groupItems = new ArrayList<GroupInfo>();
	/**
	 * Pull-down resets this to 1, and a loaded page 1 replaces groupItems; pull-up adds one. Items
	 * therefore build up page by page.
	 */
	int pageNum = 1; // 页码
	Runnable loadTask = new LoadNearGroupsTask(this);
	Handler handler = new NearGroupHandler(this);

	// 控件初始化
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.back);
		searchBtn = (ImageView) findViewById(R.id.search);
		listView = (PullToRefreshListView) findViewById(R.id.mylist);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);

		backBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		listView.setOnItemClickListener(new NearItemClickListener(this));
	}

	// 获取附近书社
	private void loadGroups() {
		// A new requestInfo on each call holds the page number and coordinates as they are when
		// the load starts.
		requestInfo = new GroupInfo();
		requestInfo.now_page = pageNum;
		requestInfo.latitude = MyApplication.locationSharePre.getString(
				"latitude", "39.5427");
		requestInfo.longitude = MyApplication.locationSharePre.getString(
				"longitude", "116.2317");
		if (isNetworkConnected(this))
			cachedThreadPool.execute(loadTask);
		else {
			toastMessageNoNet(this);
			// For example, pulling up from page 2 to 3 while offline puts pageNum back to 2, while
			// page 1 stays at 1.
			if (pageNum > 1)
				pageNum--;
			// No message reaches NearGroupHandler, which is what normally calls onRefreshComplete,
			// so completeRefreshLater is called here instead.
			completeRefreshLater(listView);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			strActivity(GroupNearActivity.this, GroupSearchActivity.class);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_group_near);
		initViews();
		// The first page is requested before initLocation, so it uses whatever coordinates are
		// already stored.
		loadGroups();
		initLocation();
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop(); // 将定位服务关闭
		super.onDestroy();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum = 1; // 重置页码
		// The old rows are cleared when page 1 arrives, so page 1 is not added after them.
		loadGroups();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		pageNum++; // 递增页码
		loadGroups();
	}

}

/**
 * Loads page requestInfo.now_page of the groups nearest to requestInfo's position into groupList
 * (list null on failure or past the last page).
 */
class LoadNearGroupsTask implements Runnable {

	private GroupNearActivity activity;

	LoadNearGroupsTask(GroupNearActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A new GroupList each run; its list stays null if the call throws.
		GroupList groups = new GroupList();
		try {
			groups.list = GroupDao.getRecommendedGroups(activity.requestInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stored before the message is sent, so the handler reads this run's result.
		activity.groupList = groups;
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * Appends the loaded page to groupItems; a failed or empty page shows the server's message.
 */
class NearGroupHandler extends Handler {

	private GroupNearActivity activity;

	NearGroupHandler(GroupNearActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Ends the pull animation on both success and failure.
		activity.listView.onRefreshComplete();
		if (activity.groupList.list == null) {
			if (activity.pageNum > 1)
				activity.pageNum--;
			activity.toastMessageError(activity);
			return;
		}
		// Page 1 replaces the rows and later pages add to them: page 1 with 10 items, then page 2
		// with 10, shows 20.
		if (activity.pageNum == 1)
			activity.groupItems.clear(); // 清空缓存数据
		activity.groupItems.addAll(activity.groupList.list);
		if (activity.adapter == null) {
			activity.adapter = new GroupNearAdapter(activity, activity.groupItems);
			activity.listView.setAdapter(activity.adapter);
		} else {
			activity.adapter.notifyDataSetChanged();
		}
	}
}

/**
 * Opens the tapped group.
 */
class NearItemClickListener implements AdapterView.OnItemClickListener {

	private GroupNearActivity activity;

	NearItemClickListener(GroupNearActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The group is taken from the adapter the list reports, so the position is resolved by
		// that adapter.
		GroupInfo group = (GroupInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(activity, GroupCertainActivity.class);
		intent.putExtra("groupId", group.id);
		activity.startActivity(intent);
	}
}
