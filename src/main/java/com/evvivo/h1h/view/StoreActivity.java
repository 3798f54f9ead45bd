/*
 * Shows shops as a paged list that refreshes on pull-down and loads the next page on pull-up. The
 * first load and both pulls run loadRunnable on cachedThreadPool, which requests page number page
 * and stores the reply in shops; handler message 100 then appends it to shopList, the adapter's
 * backing list. A scroll listener shows a back-to-top button while the list moves down and hides
 * it when it moves up.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.StoreListAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.ShopDao;
import com.evvivo.h1h.model.ShopInfo;
import com.evvivo.h1h.view.custom.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表
 */
public class StoreActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/** 搜索栏 */
	private RelativeLayout searchLayout;
	private PullToRefreshListView listView;
	private StoreListAdapter adapter;
	/** 商家列表数据 */
	private List<ShopInfo> shopList = new ArrayList<ShopInfo>();
	/**
	 * Latest page from the server; null marks a failed request.
	 */
	private List<ShopInfo> shops;
	private ShopInfo request;
	private ListView contentListView;
	private ImageView backTopImage;
	/** 当前页码 */
	private int page = 1;
	/** 列表是否已滚动 */
	private boolean scrolled = false;
	/**
	 * First visible row seen on the last scroll callback, compared with the next one to tell the
	 * direction.
	 */
	private int lastScrollY = 0;
	/** 初始化控件及点击事件 */
	@SuppressLint("InflateParams")
	private void onGroupMoreClick() {
		searchLayout = (RelativeLayout) findViewById(R.id.searchRt);
		listView = (PullToRefreshListView) findViewById(R.id.mylist);
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		backTopImage = (ImageView) findViewById(R.id.backTopImg);
		// ImageView alpha runs 0–255, so 200 leaves the button slightly see-through.
		backTopImage.setAlpha(200);
		contentListView = listView.getRefreshableView();
		contentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// Any scroll state, idle included, turns on direction tracking; onScroll calls
					// before the first state change are ignored.
					scrolled = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					scrolled = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					scrolled = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrolled) {
					// A higher first visible index means the list moved down: 3 → 5 shows the
					// button, 5 → 2 hides it, and equal values leave it as is.
					if (firstVisibleItem > lastScrollY) { // 上滑
						backTopImage.setVisibility(View.VISIBLE);
					} else if(firstVisibleItem < lastScrollY){
						backTopImage.setVisibility(View.GONE);
					}
					lastScrollY = firstVisibleItem;
				}
			}
		});
		// BOTH enables pull-down refresh and pull-up paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		backTopImage.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
	}
	
	private void loadData(){
		LoadingDialog.show(this, false);
		if (isNetworkConnected(StoreActivity.this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			LoadingDialog.dismiss();
			toastMessageNoNet(StoreActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.searchRt:
			strActivity(StoreActivity.this, SearchActivity.class);
			break;
		case R.id.backTopImg:
			contentListView.setSelection(0);
			backTopImage.setVisibility(View.GONE);
			// stackFromBottom always ends false, whichever branch runs.
			if (contentListView.isStackFromBottom()) {
				
			} else {
				contentListView.setStackFromBottom(true);
			}
			contentListView.setStackFromBottom(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		onGroupMoreClick();
		loadData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets to the first page and drops the adapter so the reply builds a new one over the
		// emptied shopList.
		page=1;
		shopList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		adapter=null;
		if (isNetworkConnected(StoreActivity.this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			toastMessageNoNet(StoreActivity.this);
			completeRefreshLater(listView);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		if (isNetworkConnected(StoreActivity.this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			// Undoes the increment so the next pull-up asks for the same page again.
			page--;
			toastMessageNoNet(StoreActivity.this);
			completeRefreshLater(listView);
		}
	}

	/** 加载商家列表线程 */
	Runnable loadRunnable = new Runnable() {
		public void run() {
			try {
				request = new ShopInfo();
				// page is read when the task runs, so the value set by the pull handlers is the
				// one requested.
				request.now_page = page;
				shops = ShopDao.getStoreList(request);
			} catch (Exception e) {
				shops = null;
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
				LoadingDialog.dismiss();
				// The loading dialog and pull indicator are closed before the result is checked,
				// so a failure also ends them.
				listView.onRefreshComplete();
				if (shops!= null) {
					if (shops.size() > 0) {
						shopList.addAll(shops);
						// The first non-empty page creates the adapter; later pages only append
						// and notify.
						if (adapter == null) {
							adapter = new StoreListAdapter(StoreActivity.this,shopList);
							listView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// A null reply is reported as no more items; an empty list shows nothing.
					showToast(StoreActivity.this, "已无更多动态");
				}
				break;
			default:
				break;
			}
		}
	};
	
}
