/*
 * Lists the drift books the current user donated, in a pull-to-refresh grid loaded page by page.
 * initData sets loading and runs loadTask on MyActivity's cached thread pool. DonationLoadTask
 * stores the mapped page in the fragment's marketList field and signals DonationHandler, which
 * reads that field on the handler's thread. The loading flag makes pulls wait until the reply is
 * handled, so only one load runs at a time. The list is emptied only when page 1 arrives, and
 * loadedPage records the last shown page so that a failed load can return to it.
 */
package com.evvivo.h1h.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.evvivo.h1h.adapter.DriftBookAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.DriftType;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.MarketList;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.view.DriftBookInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class DonationFragment extends FDriftFragment {

	public boolean isPrepared;
	public boolean mHasLoadedOnce;

	DriftBookAdapter bookAdapter;
	/**
	 * Handoff slot between the pool thread and the handler: written by the task just before it
	 * sends the message, null when the load failed.
	 */
	MarketList marketList;
	UserData userData;
	List<MarketInfo> marketInfos = new ArrayList<MarketInfo>();
	int pageNum = 1;
	/**
	 * Last page shown successfully, 0 before any load; failures and offline pulls reset pageNum to
	 * it.
	 */
	int loadedPage = 0;
	/**
	 * True from dispatch until the handler runs; pull gestures return early while it is set.
	 */
	boolean loading;

	/**
	 * Each request gets a fresh UserData with now_page = pageNum. When offline a toast appears,
	 * pageNum falls back to the last loaded page and the refresh ends.
	 */
	public void initData() {
		userData = new UserData();
		userData.now_page = pageNum;
		if (baseActivity.isNetworkConnected(mContent)) {
			// Set before the task is queued, so a pull arriving before the reply is ignored.
			loading = true;
			MyActivity.cachedThreadPool.execute(loadTask);
		} else {
			// For example, offline on the first load: pageNum goes from 1 to 0, and the next
			// pull-up asks for page 1 again.
			pageNum = loadedPage;
			baseActivity.toastMessageNoNet(mContent);
			MyActivity.completeRefreshLater(bookGridView);
		}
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
		if (!isPrepared || !isVisibleToUser || mHasLoadedOnce) {
			return;
		}
		initData();
		mHasLoadedOnce = true;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// 下拉刷新数据的操作
		if (loading) {
			return;
		}
		pageNum = 1;
		// The list is cleared when page 1 arrives, so a refresh starts from page 1 with no stale items.
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// The page number is incremented before the request and falls back if the load is
		// skipped or fails.
		if (loading) {
			return;
		}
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
		if (rootView == null) {
			initUI(inflater);
			bindListeners();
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

/**
 * Loads page userData.now_page and hands it to the handler as marketList (null on failure).
 */
class DonationLoadTask implements Runnable {

	private DonationFragment fragment;

	DonationLoadTask(DonationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		DriftScoreInfo scoreInfo = new DriftScoreInfo();
		// Read when the task runs on the pool; initData sets it just before queueing.
		scoreInfo.now_page = fragment.userData.now_page;
		DriftType driftType = null;
		try {
			// 我捐赠的漂流书
			driftType = DriftApi.getDriftDonations(scoreInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		MarketList marketList = null;
		if (driftType != null) {
			marketList = new MarketList();
			marketList.list = new ArrayList<MarketInfo>();
			for (DriftInfo drift : driftType.list) {
				MarketInfo info = new MarketInfo(drift.id, null, null, drift.image, drift.title);
				info.isbn = drift.isbn;
				info.sn = drift.sn;
				info.donate_user_name = drift.donaterName;
				marketList.list.add(info);
			}
		}
		fragment.marketList = marketList;
		// The message carries no data; the what value 100 is not checked by DonationHandler.
		fragment.handler.sendEmptyMessage(100);
	}
}

/**
 * Appends the loaded page to marketInfos, or shows the error toast when nothing came back.
 */
class DonationHandler extends Handler {

	private DonationFragment fragment;

	DonationHandler(DonationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Cleared first, so pulls work again whatever the outcome.
		fragment.loading = false;
		fragment.bookGridView.onRefreshComplete();
		if (fragment.marketList != null) {
			// pageNum cannot change during the load because pulls are blocked, so it still names
			// the page this reply holds; old items stay visible until page 1 replaces them.
			if (fragment.pageNum == 1) {
				fragment.marketInfos.clear();
			}
			// Recorded only on success, so a later failure returns to this page.
			fragment.loadedPage = fragment.pageNum;
			fragment.marketInfos.addAll(fragment.marketList.list);
			if (fragment.bookAdapter == null) {
				fragment.bookAdapter = new DriftBookAdapter(fragment.mContent,
						fragment.marketInfos, "donate");
				fragment.bookGridView.setAdapter(fragment.bookAdapter);
			} else {
				fragment.bookAdapter.notifyDataSetChanged();
			}
		} else {
			// For example, loadedPage 2 and a failed page 3 set pageNum back to 2.
			fragment.pageNum = fragment.loadedPage;
			fragment.baseActivity.toastMessageError(fragment.mContent);
		}
		fragment.noBookRt.setVisibility(fragment.marketInfos.isEmpty() ? View.VISIBLE
				: View.GONE);
	}
}

/**
 * Opens the donated copy with its borrowers.
 */
class DonationItemClickListener implements AdapterView.OnItemClickListener {

	private DonationFragment fragment;

	DonationItemClickListener(DonationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MarketInfo info = (MarketInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(fragment.mContent, DriftBookInfoActivity.class);
		// Sends the book's sn under the key "id", where the borrow list sends the record id.
		intent.putExtra("id", info.sn);
		fragment.startActivity(intent);
	}
}
