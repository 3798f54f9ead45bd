/*
 * Shows a paged list of drift log entries for the item named by the "sn" intent extra, with header
 * lines for the sponsoring user, the group name and a publish time. Each page loads on the cached
 * thread pool through loadRunnable, which stores its result in driftType and posts message 100.
 * The main-thread handler then appends that page to driftList and refreshes the adapter. pageNo is
 * shared state: pull-up raises it before a load, and the handler lowers it again when the load
 * failed, so the next pull-up retries the same page.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.DriftRecordAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.DriftType;
import com.evvivo.h1h.utils.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 漂流记录
 */
public class DriftRecordActivity extends MyActivity implements OnRefreshListener2<ScrollView>{
	private ImageView backImage;
	private PullToRefreshScrollView refreshScrollView;
	private TextView nameText,groupText,timeText;
	private ListView listView;
	private DriftRecordAdapter recordAdapter;
	/**
	 * Holds every page loaded so far. The adapter is built on this same list, so adding rows and
	 * calling notifyDataSetChanged is enough to show them.
	 */
	private List<DriftInfo> driftList = new ArrayList<DriftInfo>();
	
	private DriftScoreInfo scoreInfo;
	private DriftType driftType;
	/**
	 * 1-based page index sent as now_page; the first load in initData uses the starting value 1.
	 */
	private int pageNo = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drift_record);
		onGroupMoreClick();
		
		initData();
	}

	private void onGroupMoreClick() {
		backImage = (ImageView) findViewById(R.id.back);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		nameText = (TextView) findViewById(R.id.nameTx);
		groupText = (TextView) findViewById(R.id.groupTx);
		timeText = (TextView) findViewById(R.id.timeTx);
		listView = (ListView) findViewById(R.id.listView);
		
		// Only pull-up is enabled, so loading the next page is the sole refresh gesture, and
		// onPullDownToRefresh stays empty.
		refreshScrollView.setMode(Mode.PULL_UP_TO_REFRESH);
		refreshScrollView.setOnRefreshListener(this);
		refreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		
		backImage.setOnClickListener(this);
	}

	private void initData() {
		// "mine" shows the current user's stored nickname. Any other type shows the "donater"
		// extra, or a dash when that extra is an empty string.
		String stringExtra = getIntent().getStringExtra("type");
		if("mine".equals(stringExtra)){
			nameText.setText("赞助用户："+MyApplication.userSharePre.getString("nickname", ""));
		}else{
			if("".equals(getIntent().getStringExtra("donater"))){
				nameText.setText("赞助用户："+"——");
			}else{
				nameText.setText("赞助用户："+getIntent().getStringExtra("donater"));
			}
		}
		
		groupText.setText("所属书社："+MyApplication.groupSharePre.getString("groupName", ""));
		
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadRunnable);
		}else{
			toastMessageNoNet(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (isNetworkConnected(this)) {
			pageNo++;
			cachedThreadPool.execute(loadRunnable);
		}else{
			toastMessageNoNet(this);
			// No load is started, so nothing will post message 100 to stop the refresh indicator;
			// it is stopped here instead.
			completeRefreshLater(refreshScrollView);
		}
	}
	
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs off the main thread and writes driftType, which the handler reads after
				// message 100. A fresh request object on each run carries the current pageNo.
				scoreInfo = new DriftScoreInfo();
				scoreInfo.sn = getIntent().getStringExtra("sn");
				scoreInfo.now_page = pageNo;
				driftType = DriftApi.getDriftLogs(scoreInfo);
			} catch (Exception e) {
				// A null driftType tells the handler that this page failed.
				driftType = null;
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
				// Stopped first so the pull-up indicator clears whether or not the page succeeded.
				refreshScrollView.onRefreshComplete();
				if(driftType!=null){
					if(driftType.list.size()>0){
						// The time header comes from the last entry of the newest page: createTime
						// is parsed as milliseconds, formatted, and cut to its first 10
						// characters.
						timeText.setText("发布时间："+DateUtil.formatMillis(Long.valueOf(driftType.list.get(driftType.list.size()-1).createTime)).substring(0, 10));
						driftList.addAll(driftType.list);
						// On the final page (pageNo equals pageTotal) the last accumulated entry's
						// holderName is replaced with the "started the drift" text. For example,
						// with pageTotal 3 this happens after the second pull-up loads page 3.
						if(pageNo==driftType.pageTotal){
							driftList.get(driftList.size()-1).holderName = "开启了漂流";
						}
						
						// The adapter is created on the first non-empty page and reused after
						// that.
						if(recordAdapter==null){
							recordAdapter = new DriftRecordAdapter(DriftRecordActivity.this, driftList);
							listView.setAdapter(recordAdapter);
						}else{
							recordAdapter.notifyDataSetChanged();
						}
					}

					// Recomputes the ListView height from its rows after every successful load,
					// including an empty page.
					setListViewHeightBasedOnChildren(listView);
				}else{
					// A failed page is asked for again on the next pull-up.
					pageNo--;
				}
				break;

			default:
				break;
			}
		}
	};

}
