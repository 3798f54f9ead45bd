/*
 * Shows a user's score in a list header and a paged list of detail entries below it, reading the
 * user from the "userId" intent extra and the group from groupSharePre. loadData fills one shared
 * request object and starts two background loads; message 100 sets the header score, and message
 * 102 appends a page of entries. Only pull-up is enabled: each pull-up advances pageIndex and
 * loads the next page. Entries accumulate in driftItems; the adapter is created on the first
 * non-empty page and only notified after that.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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

public class MineShellActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private View headerView;
	private ListView listView;
	private ImageView backButton;
	private ShellAdapter driftAdapter;
	private PullToRefreshListView pullListView;
	private TextView shellText, whatText, emptyText;

	/**
	 * scoreRequest is shared by both runnables, and loadListRunnable writes now_page into it
	 * before every request.
	 */
	private DriftScoreInfo scoreRequest, scoreResult;

	private List<DriftInfo> driftList;
	private List<DriftInfo> driftItems = new ArrayList<DriftInfo>();

	/**
	 * Pages are counted from 1. Page 1 is the only one whose empty result shows the empty text.
	 */
	private int pageIndex = 1;

	@SuppressLint("HandlerLeak")
	Runnable loadScoreRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				scoreResult = DriftApi.getDriftScore(scoreRequest);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		}
	};

	Runnable loadListRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Resetting to null means a thrown request reaches message 102 as null, which is
				// handled like an empty page.
				driftList = null;
				scoreRequest.now_page = pageIndex;
				driftList = DriftApi.getDriftScoreDetail(scoreRequest);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			handler.sendEmptyMessage(102);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (scoreResult != null) {
					// If the request failed, scoreResult stays as it was and the header text is
					// left unchanged.
					shellText.setText(scoreResult.score);
				}
				break;
			case 102:
				// The refresh indicator is stopped first, so it ends whatever the result is.
				pullListView.onRefreshComplete();
				if (driftList != null) {
					if (driftList.size() != 0) {
						emptyText.setVisibility(View.GONE);
						driftItems.addAll(driftList);
						if (driftAdapter == null) {
							driftAdapter = new ShellAdapter(MineShellActivity.this, driftItems, "detail");
							pullListView.setAdapter(driftAdapter);
						} else {
							driftAdapter.notifyDataSetChanged();
						}
					} else {
						// An empty later page keeps the rows already shown. For example, if page 3
						// returns nothing, the rows from pages 1 and 2 remain.
						if (pageIndex == 1) {
							emptyText.setVisibility(View.VISIBLE);
							pullListView.setAdapter(null);
						}
					}
				} else {
					if (pageIndex == 1) {
						emptyText.setVisibility(View.VISIBLE);
						pullListView.setAdapter(null);
					}
				}
				break;
			}
		}
	};

	private void onGroupMoreClick() {
		backButton = (ImageView) findViewById(R.id.back);
		pullListView = (PullToRefreshListView) findViewById(R.id.mylist);
		// With pull-up as the only mode, onPullDownToRefresh is never needed and is left empty.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		pullListView.setOnRefreshListener(this);
		pullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// The header is inflated with no parent, so explicit AbsListView layout params are set on
		// it. The empty text is part of this header, which keeps it visible inside the list.
		headerView = LayoutInflater.from(this).inflate(R.layout.item_mine_shell_top, null);
		headerView.setLayoutParams(params);

		shellText = (TextView) headerView.findViewById(R.id.shellTx);
		whatText = (TextView) headerView.findViewById(R.id.whatTx);
		emptyText = (TextView) headerView.findViewById(R.id.noText);

		listView = pullListView.getRefreshableView();
		// The header is added before any adapter is set; on older platform versions a header
		// cannot be added after setAdapter.
		listView.addHeaderView(headerView);
		// 不显示分割线
		listView.setFooterDividersEnabled(false);

		backButton.setOnClickListener(this);
		whatText.setOnClickListener(this);
	}

	private void loadData() {
		scoreRequest = new DriftScoreInfo();
		scoreRequest.readGroupId = MyApplication.groupSharePre.getString("groupId", "");
		scoreRequest.userId = getIntent().getStringExtra("userId");

		if (isNetworkConnected(MineShellActivity.this)) {
			// Both loads run in parallel, so messages 100 and 102 can arrive in either order; each
			// updates separate views.
			cachedThreadPool.execute(loadScoreRunnable);
			cachedThreadPool.execute(loadListRunnable);
		} else {
			toastMessageNoNet(MineShellActivity.this);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.whatTx:
			strActivity(MineShellActivity.this, HelpActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_shell);
		onGroupMoreClick();
		loadData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isNetworkConnected(MineShellActivity.this)) {
			// The page number is raised before the task starts, so loadListRunnable requests the
			// next page.
			pageIndex++;
			cachedThreadPool.execute(loadListRunnable);
		} else {
			toastMessageNoNet(MineShellActivity.this);
			// With no load running, message 102 never arrives to call onRefreshComplete, so the
			// indicator is ended here instead.
			completeRefreshLater(pullListView);
		}
	}

}
