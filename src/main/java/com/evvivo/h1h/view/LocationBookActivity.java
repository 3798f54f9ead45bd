/*
 * Shows, in a grid that can be pulled both ways, the items returned for the place given by the
 * "poi_id" extra, with the place name, address and item count above it. loadMarkets builds
 * marketInfo for the current pageNum and runs LoadMarketsTask on the thread pool, which stores the
 * result in marketList and posts message 100. MarketHandler adds the page to marketItems and
 * updates the grid and header on the main thread. Pull-down clears the items and starts again at
 * page 1, pull-up asks for the next page, and a failure steps pageNum back.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.LocationBookAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.MarketDao;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.MarketList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位书社
 * 
 */
public class LocationBookActivity extends MyActivity implements
		PullToRefreshBase.OnRefreshListener2<GridView> {

	private ImageView backBtn;
	TextView locationTv, addressTv, numTv;
	PullToRefreshGridView gridView;
	LocationBookAdapter adapter;
	MarketList marketList;
	MarketInfo marketInfo;
	List<MarketInfo> marketItems = new ArrayList<MarketInfo>();
	int pageNum = 1; // 页码

	Runnable loadTask = new LoadMarketsTask(this); // 读取书店列表子线程
	Handler handler = new MarketHandler(this); // 读取书店列表主线程Handler

	// 控件初始化
	private void initViews() {
		backBtn = (ImageView) findViewById(R.id.back);
		locationTv = (TextView) findViewById(R.id.locationTx);
		addressTv = (TextView) findViewById(R.id.addressTx);
		numTv = (TextView) findViewById(R.id.numTx);
		gridView = (PullToRefreshGridView) findViewById(R.id.bookGridView);

		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(this);

		// Only the pull-down loading layout gets this label.
		gridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");

		gridView.setOnItemClickListener(new MarketItemClickListener(this));
		backBtn.setOnClickListener(this);
	}

	// 读取书店列表
	private void loadMarkets() {
		marketInfo = new MarketInfo();
		marketInfo.now_page = pageNum;
		// Every page asks for the same place.
		marketInfo.poi_id = getIntent().getStringExtra("poi_id");
		if (isNetworkConnected(this))
			cachedThreadPool.execute(loadTask);
		else {
			toastMessageNoNet(this);
			// For example, page 3 requested offline puts pageNum back to 2.
			if (pageNum > 1)
				pageNum--;
			// After a pull-down has cleared marketItems, this redraws the empty grid; the refresh
			// is ended here because no handler message will come.
			if (adapter != null)
				adapter.notifyDataSetChanged();
			gridView.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_book);
		initViews();
		loadMarkets();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		pageNum = 1;
		// Cleared before the request, so the grid empties until page 1 arrives.
		marketItems.clear(); // 清空缓存数据，不清空会重复哟
		loadMarkets();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		pageNum++;
		loadMarkets();
	}

}

/**
 * Loads page marketInfo.now_page of the books on sale at the place marketInfo.poi_id, nearest the
 * stored location first (goods.near with no isbn), into marketList; null on failure.
 */
class LoadMarketsTask implements Runnable {

	private LocationBookActivity activity;

	LoadMarketsTask(LocationBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Cleared first, so a failed call leaves null.
		activity.marketList = null;
		try {
			activity.marketList = MarketDao.getMarketsByBook(activity.marketInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * Appends the page; the place and address are the first book's, the count is the books shown.
 */
class MarketHandler extends Handler {

	private LocationBookActivity activity;

	MarketHandler(LocationBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.gridView.onRefreshComplete();
		// A null marketList means the call failed; a null list inside it is a page with no items,
		// and the grid and count still update.
		if (activity.marketList == null) {
			if (activity.pageNum > 1)
				activity.pageNum--;
			activity.toastMessageError(activity);
			return;
		}
		if (activity.marketList.list != null) {
			activity.marketItems.addAll(activity.marketList.list);
		}
		if (activity.adapter == null) {
			activity.adapter = new LocationBookAdapter(activity, activity.marketItems);
			activity.gridView.setAdapter(activity.adapter);
		} else {
			activity.adapter.notifyDataSetChanged();
		}
		if (!activity.marketItems.isEmpty()) {
			// The header takes the place name and address from the first item loaded.
			activity.locationTv.setText(activity.marketItems.get(0).poi_name);
			activity.addressTv.setText(activity.marketItems.get(0).address);
		}
		// Counts every item loaded so far: two pages of 10 show 20.
		activity.numTv.setText(String.valueOf(activity.marketItems.size()));
	}
}

/**
 * Opens the market page of the tapped book.
 */
class MarketItemClickListener implements AdapterView.OnItemClickListener {

	private LocationBookActivity activity;

	MarketItemClickListener(LocationBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MarketInfo market = (MarketInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(activity, DetailMarketBookActivity.class);
		// Only the isbn is passed to the detail page.
		intent.putExtra("isbn", market.isbn);
		activity.startActivity(intent);
	}
}
