/*
 * Shows a paged list of drift score detail entries for the user id passed in the intent and the
 * group id stored under "groupId" in groupSharePre. onCreate binds the views first, then loadData
 * builds the shared DriftScoreInfo query and runs loadRunnable on cachedThreadPool. The runnable
 * stores its page in fetchedDrifts and posts message 102 to handler, which runs on the main thread
 * and appends the rows to driftItems. A pull-up raises pageNo and reruns the same runnable, so
 * driftScoreInfo must already exist before the first pull.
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
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 漂流贝记录
 */
public class ShellRecordActivity extends MyActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private ImageView backImage; 
	private PullToRefreshListView listView;
	private ShellAdapter adapter;
	/**
	 * Holds every page fetched so far; the adapter wraps this same list, so appending and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<DriftInfo> driftItems = new ArrayList<DriftInfo>();
	
	private TextView emptyText;
	
	private DriftScoreInfo driftScoreInfo;
	/**
	 * Passes data from loadRunnable on the worker thread to handler on the main thread; null means
	 * the last request threw.
	 */
	private List<DriftInfo> fetchedDrifts;
	
	/**
	 * One-based page sent as now_page; onPullUpToRefresh raises it before each request.
	 */
	private int pageNo = 1;

	private void onGroupMoreClick() {
		backImage = (ImageView) findViewById(R.id.back);
		listView = (PullToRefreshListView) findViewById(R.id.mylist);
		emptyText = (TextView) findViewById(R.id.noText);
		
		// Only pull-up is enabled, which is why onPullDownToRefresh can stay empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		listView.setOnRefreshListener(this);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		
		backImage.setOnClickListener(this);
	}

	private void loadData() {
		driftScoreInfo = new DriftScoreInfo();
		driftScoreInfo.readGroupId = MyApplication.groupSharePre.getString("groupId", "");
		driftScoreInfo.userId = getIntent().getStringExtra("userId");
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadRunnable);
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
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shell_record);
		
		onGroupMoreClick();
		loadData();
	}
	
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// now_page is written just before the call, so the request uses whatever pageNo
				// holds when the task actually runs.
				driftScoreInfo.now_page = pageNo;
				fetchedDrifts = DriftApi.getDriftScoreDetail(driftScoreInfo);
			} catch (Exception e) {
				e.printStackTrace();
				fetchedDrifts = null;
			}
			handler.sendEmptyMessage(102);
		}
	};
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 102:
				listView.onRefreshComplete();
				// A failed first page hides the list and shows emptyText, while a failed later
				// page keeps the rows already loaded. A non-null empty page changes nothing on
				// screen.
				if (fetchedDrifts == null) {
					if (pageNo == 1){
						emptyText.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} else {
					if (fetchedDrifts.size() != 0) {
						emptyText.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						driftItems.addAll(fetchedDrifts);
						
						// The adapter is created only on the first non-empty page; later pages
						// just notify it.
						if (adapter == null) {
							adapter = new ShellAdapter(
									ShellRecordActivity.this, driftItems, "detail");
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						
					}
				}
				break;
			}
		}
	};

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> listviewPullToRefreshBase) {
		
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> listviewPullToRefreshBase) {
		pageNo++;
		
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			// Without network the increment is undone, so page 2 stays 2 and the next pull asks
			// for page 2 again instead of skipping to 3.
			pageNo--;
			completeRefreshLater(listView);
			toastMessageNoNet(this);
		}
	}
}
