/*
 * Lists the current user's borrow records in a pull-to-refresh grid, one page per request.
 * initData fixes the page to fetch and hands the shared loadTask to MyActivity's cached thread
 * pool. BorrowLoadTask maps each DriftInfo into a MarketInfo and posts the page to BorrowHandler,
 * which appends it to marketInfos and builds the adapter on the first reply. Every message carries
 * the requested page and the current refreshCount, so replies that started before the latest
 * pull-down are dropped. Pull-down resets to page 1 and empties the list, pull-up moves to the
 * next page, and a failed or offline load steps the page back.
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
import com.evvivo.h1h.view.DetailDriftBookActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class BorrowFragment extends FDriftFragment {

	/**
	 * Becomes true once onCreateView has built the grid; lazyLoad does nothing until then.
	 */
	public boolean isPrepared;
	/**
	 * Keeps lazyLoad to a single first load; pulls then drive all later loads.
	 */
	public boolean mHasLoadedOnce;

	DriftBookAdapter bookAdapter;
	UserData userData;
	/**
	 * The same list instance is handed to the adapter, so changes appear once notifyDataSetChanged
	 * runs; the handler appends pages to it and pull-down empties it.
	 */
	List<MarketInfo> marketInfos = new ArrayList<MarketInfo>();
	/**
	 * The page requested next, starting at 1; it moves before the request and is stepped back when
	 * the request fails.
	 */
	int pageNum = 1;
	/**
	 * Generation of the list, incremented on every pull-down. For example, a page-3 load started
	 * at count 0 that arrives after a pull-down raised the count to 1 carries arg2 = 0, so the
	 * handler ignores it instead of appending it to the fresh page 1.
	 */
	int refreshCount;

	/**
	 * A new UserData is built for every request, with now_page taken from pageNum. Without a
	 * network connection this shows a toast, steps pageNum back and ends the refresh.
	 */
	public void initData() {
		// loadTask reads userData.now_page only when it runs on the pool, so the page it fetches
		// is whatever this field holds at that moment.
		userData = new UserData();
		userData.now_page = pageNum;
		if (baseActivity.isNetworkConnected(mContent)) {
			MyActivity.cachedThreadPool.execute(loadTask);
		} else {
			baseActivity.toastMessageNoNet(mContent);
			// For example, a pull-up from page 2 to 3 while offline returns pageNum to 2, so the
			// next pull-up asks for page 3 again.
			pageNum--;
			handler.post(new Runnable() {
				@Override
				public void run() {
					bookGridView.onRefreshComplete();
					if (bookAdapter != null) {
						bookAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * A single Runnable reused for every request; it reads the fragment's fields each time it
	 * runs.
	 */
	@SuppressLint("HandlerLeak")
	Runnable loadTask = new BorrowLoadTask(this);

	/**
	 * Replies from the pool thread arrive here through Message objects rather than direct calls
	 * into the views.
	 */
	Handler handler = new BorrowHandler(this);

	// 列表点击事件
	private void bindListeners() {
		bookGridView.setOnItemClickListener(new BorrowItemClickListener(this));

	}

	@Override
	@SuppressLint("NewApi")
	protected void lazyLoad() {
		// Runs the first load only when the view exists, the fragment is visible and nothing has
		// been loaded yet; any other call returns at once.
		if (!isPrepared || !isVisibleToUser || mHasLoadedOnce) {
			return;
		}
		initData();
		// Set even when initData found no network, so this method never retries; a pull-down is
		// then the way to load.
		mHasLoadedOnce = true;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// 下拉刷新数据的操作
		pageNum = 1;
		// The list is emptied before the reply arrives, and the refreshCount increment that
		// follows marks any in-flight older reply as stale.
		marketInfos.clear();
		refreshCount++;
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// The page number advances before the request; a failed or offline load steps it back.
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
		// rootView is kept across view recreation; on reuse it is detached from its old parent,
		// because Android refuses to add a view that already has a parent.
		if (rootView == null) {
			initUI(inflater);
			bindListeners();
			// Must be set before lazyLoad so its isPrepared check passes on this first call.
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
 * Loads page userData.now_page and hands it to the handler as the message object (null on
 * failure), with the page in arg1 and the refresh count in arg2.
 */
class BorrowLoadTask implements Runnable {

	private BorrowFragment fragment;

	BorrowLoadTask(BorrowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		DriftScoreInfo scoreInfo = new DriftScoreInfo();
		scoreInfo.readGroupId = "";
		scoreInfo.status = "";
		// Page and refresh count are captured before the network call and returned in the message,
		// so the handler can match the reply to its request.
		int page = fragment.userData.now_page;
		int refresh = fragment.refreshCount;
		scoreInfo.now_page = page;
		DriftType driftType = null;
		try {
			// 我的借阅记录（全部读书会、全部状态）
			driftType = DriftApi.getDriftRecordList(scoreInfo);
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
				// 借阅记录的 "2" 为借阅中，DriftBookAdapter 以 "1" 显示"借阅中"
				info.status = "2".equals(drift.status) ? "1" : "0";
				marketList.list.add(info);
			}
		}
		// The what value 100 is not checked by BorrowHandler; only arg1, arg2 and obj are read.
		fragment.handler.obtainMessage(100, page, refresh, marketList).sendToTarget();
	}
}

/**
 * Appends the loaded page to marketInfos, or shows the error toast when nothing came back.
 */
class BorrowHandler extends Handler {

	private BorrowFragment fragment;

	BorrowHandler(BorrowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// A stale reply also skips onRefreshComplete, leaving the indicator to the current
		// request.
		if (msg.arg2 != fragment.refreshCount) {
			return;
		}
		fragment.bookGridView.onRefreshComplete();
		MarketList marketList = (MarketList) msg.obj;
		if (marketList != null) {
			// Appends to the list the adapter already holds, so a notify is enough after the first
			// page.
			fragment.marketInfos.addAll(marketList.list);
			if (fragment.bookAdapter == null) {
				fragment.bookAdapter = new DriftBookAdapter(fragment.mContent,
						fragment.marketInfos, "borrow");
				fragment.bookGridView.setAdapter(fragment.bookAdapter);
			} else {
				fragment.bookAdapter.notifyDataSetChanged();
			}
		} else {
			// Rolls back using the page this reply asked for: a failed page 3 sets pageNum to 2,
			// so the next pull-up requests 3 again.
			fragment.pageNum = msg.arg1 - 1;
			fragment.baseActivity.toastMessageError(fragment.mContent);
		}
		// The empty-state view also shows after a failed first load, since nothing has been added.
		fragment.noBookRt.setVisibility(fragment.marketInfos.isEmpty() ? View.VISIBLE
				: View.GONE);
	}
}

/**
 * Opens the detail of the tapped borrow.
 */
class BorrowItemClickListener implements AdapterView.OnItemClickListener {

	private BorrowFragment fragment;

	BorrowItemClickListener(BorrowFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MarketInfo info = (MarketInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(fragment.mContent, DetailDriftBookActivity.class);
		// Passes the drift record's id, not its sn.
		intent.putExtra("id", info.id);
		fragment.startActivity(intent);
	}
}
