/*
 * Shows the donation records of the campaign given by the "id" extra, one server page at a time,
 * in a pull-to-refresh list. loadData builds queryInfo from pageNumber and runs
 * CampaignRecordLoadTask on the pool. The task posts message 100 with the requested page in arg1
 * and the records in obj, or null if it failed. CampaignRecordHandler clears the list for page 1
 * and appends any other page, and only then stores the page number. So pageNumber names the last
 * page that arrived, or 1 before any has.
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
import com.evvivo.h1h.adapter.CampaignDonateRecordAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.CampaignDao;
import com.evvivo.h1h.model.CampaignInfo;
import com.evvivo.h1h.model.DonateInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener takes both pull directions: down reloads page 1 and up asks for the next page.
 */
public class CampaignDonateRecordActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * Replaced by every loadData call and read by the task on a pool thread. It carries the page
	 * the task reports back.
	 */
	CampaignInfo queryInfo;//查询的项目信息
	CampaignInfo campaign;
	
	/* 页面 */
	private ImageView backImage;
	PullToRefreshListView recordList;
	TextView emptyText;
	
	/**
	 * The adapter shares this list, so it is changed in place and never replaced.
	 */
	List<DonateInfo> donateList = new ArrayList<DonateInfo>();
	CampaignDonateRecordAdapter recordAdapter;
	/* 分页 */
	int pageNumber=1;
	
	/*************** 线程 ***************/
	Runnable loadTask = new CampaignRecordLoadTask(this);
	
	Handler handler = new CampaignRecordHandler(this);
	
	private void initViews(){
		backImage = (ImageView)findViewById(R.id.back);//返回
		recordList= (PullToRefreshListView)findViewById(R.id.mylist);
		emptyText= (TextView)findViewById(R.id.noText);
		
		// BOTH enables pulling from the top and from the bottom.
		recordList.setMode(PullToRefreshBase.Mode.BOTH);
		recordList.setOnRefreshListener(this);
		// The label is set only on the top (pull-down) loading layout.
		recordList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		
		backImage.setOnClickListener(this);
	}
	
	private void loadData(){
		
		queryInfo = new CampaignInfo();
		// The page is copied now, so when the pull handlers restore pageNumber after loadData
		// returns, the requested page does not change.
		queryInfo.now_page = pageNumber;
		queryInfo.id = getIntent().getStringExtra("id");
		
		if(isNetworkConnected(this)){
			cachedThreadPool.execute(loadTask);
		}else{
			toastMessageNoNet(this);
			// No message will arrive without a network, so the refresh indicator is ended here
			// instead.
			completeRefreshLater(recordList);
		}
		
	}
	
	/**
	 * 单击事件相应
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back: //返回
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_donate_record);
		
		initViews();
		loadData();
		
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		int shownPages = pageNumber;
		pageNumber=1;
		// Page 1 replaces the list once it has arrived, instead of being appended to it; until
		// then the shown records and page count stay.
		loadData();
		pageNumber = shownPages;
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented for the request and kept only once that page has arrived. For example, the
		// second pull-up after a refresh asks for page 3.
		pageNumber++;
		loadData();
		pageNumber--;
	}

}

/**
 * activity.donate_list for the current query (campaign id and page).
 */
class CampaignRecordLoadTask implements Runnable {

	private CampaignDonateRecordActivity activity;

	CampaignRecordLoadTask(CampaignDonateRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<DonateInfo> page = null;
		// The query is read once, so the page reported back is the one requested, even if another
		// load replaces queryInfo in the meantime.
		CampaignInfo query = activity.queryInfo;
		try {
			page = CampaignDao.getDonateList(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// arg1 carries the page so the handler knows whether to replace the list or append to it.
		activity.handler.obtainMessage(100, query.now_page, 0, page).sendToTarget();
	}
}

/**
 * Appends the page to the records (page 1 replaces them), or shows the error (also the end of the list).
 */
class CampaignRecordHandler extends Handler {

	private CampaignDonateRecordActivity activity;

	CampaignRecordHandler(CampaignDonateRecordActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The spinner stops on success and on failure alike.
		activity.recordList.onRefreshComplete();
		if (msg.obj != null) {
			// Page 1 replaces the list, whether it comes from the first load or from a pull-down.
			if (msg.arg1 == 1) {
				activity.donateList.clear();
			}
			// pageNumber moves only here. A failed pull-up therefore leaves it on the last page
			// shown, and the next pull-up asks for the same page again.
			activity.pageNumber = msg.arg1;
			activity.donateList.addAll((List<DonateInfo>) msg.obj);
			// The adapter is created once on donateList, and later pages only notify it.
			if (activity.recordAdapter == null) {
				activity.recordAdapter = new CampaignDonateRecordAdapter(activity, activity.donateList);
				activity.recordList.setAdapter(activity.recordAdapter);
			} else {
				activity.recordAdapter.notifyDataSetChanged();
			}
		} else {
			activity.toastMessageError(activity);
		}
		// The empty text follows the list, so it also shows after a failed first load.
		activity.emptyText.setVisibility(activity.donateList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
