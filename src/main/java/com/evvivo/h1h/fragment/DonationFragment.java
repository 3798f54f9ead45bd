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
 * Grid tab for donated drift books. Each page is fetched by loadTask on
 * MyActivity.cachedThreadPool.
 */
public class DonationFragment extends FDriftFragment {

	public boolean isPrepared;
	public boolean mHasLoadedOnce;

	DriftBookAdapter bookAdapter;
	MarketList marketList;
	UserData userData;
	List<MarketInfo> marketInfos = new ArrayList<MarketInfo>();
	int pageNum = 1;

	/**
	 * Each request gets a fresh UserData with now_page = pageNum. When offline only a toast
	 * appears, and pageNum is not rolled back.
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
	Runnable loadTask = new DonationLoadTask(this);

	Handler handler = new DonationHandler(this);

	// 列表点击事件
	private void bindListeners() {
		bookGridView
				.setOnItemClickListener(new DonationItemClickListener(this));
	}

	@Override
	@SuppressLint("NewApi")
	protected void lazyLoad() {
		// The first load happens once, and only when the view is built, the tab is visible and
		// nothing has loaded yet.
		if (!isPrepared || !isVisibleToUser || mHasLoadedOnce) {
			return;
		}
		initData();
		// This is set even when the network check failed, so no automatic retry follows.
		mHasLoadedOnce = true;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// 下拉刷新数据的操作
		pageNum = 1;
		// Clearing first makes a refresh start from page 1 with no stale items.
		marketInfos.clear();
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// The page number is incremented before the request, so a skipped or failed load still
		// moves it on.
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
		// rootView is reused. A cached view still attached to its previous parent has to be
		// removed before it is returned.
		if (rootView == null) {
			initUI(inflater);
			bindListeners();
			// This flag must come after initUI and bindListeners, so lazyLoad never runs against a
			// null grid.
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
