package com.evvivo.h1h.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evvivo.h1h.adapter.DriftBookAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.MarketList;
import com.evvivo.h1h.model.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid tab for borrowable drift books. Each page is fetched by loadTask on
 * MyActivity.cachedThreadPool.
 */
public class BorrowFragment extends FDriftFragment {

	public boolean isPrepared;
	public boolean mHasLoadedOnce;

	DriftBookAdapter bookAdapter;
	MarketList marketList;
	UserData userData;
	List<MarketInfo> marketInfos = new ArrayList<MarketInfo>();
	int pageNum = 1;

	/**
	 * A new UserData is built for every request, with now_page taken from pageNum. Without a
	 * network connection this only shows a toast, and pageNum keeps any increment already made.
	 */
	public void initData() {
		userData = new UserData();
		userData.now_page = pageNum;
		if (baseActivity.isNetworkConnected(mContent)) {
			MyActivity.cachedThreadPool.execute(loadTask);
		} else
			baseActivity.toastMessageNoNet(mContent);
	}

	@SuppressLint("HandlerLeak")
	Runnable loadTask = new BorrowLoadTask(this);

	Handler handler = new BorrowHandler(this);

	// 列表点击事件
	private void bindListeners() {
		bookGridView.setOnItemClickListener(new BorrowItemClickListener(this));

	}

	@Override
	@SuppressLint("NewApi")
	protected void lazyLoad() {
		// Loads at most once, and only after the view exists (isPrepared) and the tab is visible.
		if (!isPrepared || !isVisibleToUser || mHasLoadedOnce) {
			return;
		}
		initData();
		// This is set even when initData only toasted for no network, so becoming visible again
		// will not retry.
		mHasLoadedOnce = true;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// 下拉刷新数据的操作
		pageNum = 1;
		// The old items are dropped before the request, so page 1 starts from an empty list.
		marketInfos.clear();
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// The page number advances before the request, even if the load then fails or is skipped
		// offline.
		pageNum++;
		initData();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is cached across view recreation. On reuse it must be detached from its old
		// parent, because Android refuses to add a view that already has one.
		if (rootView == null) {
			initUI(inflater);
			bindListeners();
			// This is set only after the grid exists and has its listener, so lazyLoad can safely
			// start a load.
			isPrepared = true;
			lazyLoad();
		} else {
			ViewGroup vp = (ViewGroup) rootView.getParent();
			if (vp != null) {
				vp.removeView(rootView);
			}
		}
		return rootView;
	}

}
