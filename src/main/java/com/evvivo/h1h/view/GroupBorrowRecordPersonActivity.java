/*
 * Shows one member's borrow records within a group a page at a time, loading more only when the
 * user pulls up. loadTask fills the query with the current page and the "groupId" and "userId"
 * extras on a worker thread, then calls getDriftRecordsByPeople. It posts message 100, and the
 * handler appends the page to records and binds a ShellAdapter in "record" mode. When a later page
 * fails, or there is no network, the page counter is stepped back so the next pull-up asks for the
 * same page again.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.ShellAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.DriftTradeApi;
import com.evvivo.h1h.model.DriftInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GroupBorrowRecordPersonActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private ImageView backButton;
	private PullToRefreshListView pullList;
	private ShellAdapter adapter;
	private DriftInfo queryInfo;
	private List<DriftInfo> fetchedRecords;
	/**
	 * One-based page number, read by loadTask at the moment it runs.
	 */
	private int page = 1;
	/**
	 * Stays bound to the adapter, so each successful page grows this same list.
	 */
	private List<DriftInfo> records = new ArrayList<DriftInfo>();
	private TextView emptyText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_borrow_record);
		onGroupMoreClick();
		loadData();
	}
	
	@SuppressWarnings("deprecation")
	private void onGroupMoreClick() {
		backButton = (ImageView) findViewById(R.id.back);
		pullList = (PullToRefreshListView) findViewById(R.id.mylist);
		emptyText = (TextView) findViewById(R.id.noText);
		// Only pull-up is enabled, which is why onPullDownToRefresh does nothing.
		pullList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		pullList.setOnRefreshListener(this);
		pullList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		backButton.setOnClickListener(this);
	}
	
	private void loadData() {
		// Left empty here; loadTask fills in the page and ids itself.
		queryInfo = new DriftInfo();
		if (isNetworkConnected(GroupBorrowRecordPersonActivity.this)) {			
			cachedThreadPool.execute(loadTask);
		} else {
			toastMessageNoNet(GroupBorrowRecordPersonActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	Runnable loadTask = new Runnable() {

		@Override
		public void run() {
			try {
				fetchedRecords = null;
				// Reading page inside the task picks up the increment that onPullUpToRefresh made
				// before queuing it.
				queryInfo.now_page = page;
				queryInfo.read_group_id = getIntent().getStringExtra("groupId");
				queryInfo.user_id = getIntent().getStringExtra("userId");
				fetchedRecords = DriftTradeApi.getDriftRecordsByPeople(queryInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		}
		
	};
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Stops the pull indicator on every result, including failures.
				pullList.onRefreshComplete();
				if (fetchedRecords !=null) {
					pullList.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					records.addAll(fetchedRecords);
					if (adapter ==null) {
						adapter = new ShellAdapter(GroupBorrowRecordPersonActivity.this, records,"record");
						pullList.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}else {
					// An empty first load swaps the list for the empty text.
					if (page == 1) {
						pullList.setVisibility(View.GONE);
						emptyText.setVisibility(View.VISIBLE);
					} else {
						// Rolls back the failed request: if page 3 fails, page drops to 2 and the
						// next pull-up asks for 3 again.
						page = page - 1;
					}
				}
				break;
			}
		}
		
	};
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = page + 1;
		if (isNetworkConnected(GroupBorrowRecordPersonActivity.this)) {			
			cachedThreadPool.execute(loadTask);
		} else {
			// No task will run to stop the indicator, so the increment is undone and
			// completeRefreshLater closes it instead.
			page = page - 1;
			completeRefreshLater(pullList);
			toastMessageNoNet(GroupBorrowRecordPersonActivity.this);
		}
	}
}
