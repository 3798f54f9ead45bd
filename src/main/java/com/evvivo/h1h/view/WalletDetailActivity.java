/*
 * Shows a paged list of account entries with pull-down refresh, pull-up paging and a popup filter.
 * The current request lives in mShellInfo (filter type and page). loadRunnable sends it off the
 * main thread, and the handler appends the returned page to mShellInfos and either creates an
 * adapter or notifies the existing one. Any reset to page 1 drops the adapter and replaces the
 * list, so the handler builds a fresh adapter for the new results. requestShells creates
 * mShellInfo, so it must run before a refresh or filter tap touches it.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.WalletDetailAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.ShellDao;
import com.evvivo.h1h.model.ShellInfo;
import com.evvivo.h1h.model.ShellList;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class WalletDetailActivity extends MyActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView backView, moreView;

	private RelativeLayout noShellLayout;
	private PullToRefreshListView listView;

	/**
	 * 更多
	 */
	private View popupView;
	private PopupWindow popupWindow;
	/**
	 * Tracks whether the popup is open. The dismiss listener clears it, so taps on the more icon
	 * toggle the popup.
	 */
	private boolean popupShowing = false;

	/**
	 * 加载相关
	 */
	private ShellList mShellList;
	/**
	 * Shared by the handler and the adapter. On reset it is replaced rather than cleared, so an
	 * old adapter keeps its own list.
	 */
	private List<ShellInfo> mShellInfos = new ArrayList<ShellInfo>();
	private WalletDetailAdapter mWalletDetailAdapter;
	private ShellInfo mShellInfo;
	/**
	 * One-based page number, copied into mShellInfo.now_page before each load.
	 */
	private int currentPage = 1;

	/**
	 * 加载贝壳数据
	 * */
	Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If the call throws, mShellList stays null, so the handler takes the null
				// branch.
				mShellList = null;
				mShellList = ShellDao.listAccountDetails(mShellInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always sent, so the handler can stop the refresh indicator even when the load
			// failed.
			handler.sendEmptyMessage(100);
		}
	};

	/**
	 * 消息处理相关
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Runs first so the refresh indicator stops on every outcome.
				listView.onRefreshComplete();

				// On success the account value is saved to preferences before the list is
				// examined, so it updates even when the page is empty.
				if (mShellList != null) {
					// 保存用户贝壳
					MyApplication.userSharePre.edit()
							.putString("account", mShellList.account)
							.commit();

					if (mShellList.list != null) {
						if (mShellList.list.size() > 0) {
							noShellLayout.setVisibility(View.GONE);
							mShellInfos.addAll(mShellList.list);
							// After a reset the adapter is null, so a new one wraps the new list.
							// Otherwise the adapter already holds mShellInfos, and a notify is
							// enough: for example, page 2 with 10 rows grows the list from 10 to
							// 20.
							if (mWalletDetailAdapter == null) {
								mWalletDetailAdapter = new WalletDetailAdapter(
										WalletDetailActivity.this, mShellInfos);
								listView.setAdapter(mWalletDetailAdapter);
							} else {
								mWalletDetailAdapter.notifyDataSetChanged();
							}
						} else {
							// On an empty page, the empty view appears only when the server
							// reports zero total pages, and page 1 clears the adapter. Pulling up
							// past the last page (page 3 of 2) leaves the list as it is.
							if (mShellList.total_pages == 0) {
								noShellLayout.setVisibility(View.VISIBLE);
							}
							if (currentPage == 1) {
								listView.setAdapter(null);
							}
						}

					}
				} else {
					// On a failed page 1 load, an adapter is installed over the current list,
					// which is empty after a reset, so stale rows are not kept.
					if (currentPage == 1) {
						mWalletDetailAdapter = new WalletDetailAdapter(
								WalletDetailActivity.this, mShellInfos);
						listView.setAdapter(mWalletDetailAdapter);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private void initViews() {
		backView = (ImageView) findViewById(R.id.back);
		moreView = (ImageView) findViewById(R.id.more);

		noShellLayout = (RelativeLayout) findViewById(R.id.noShellRt);
		listView = (PullToRefreshListView) findViewById(R.id.mylist);
		// The label is set only on the pull-down (start) loading layout.
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		LayoutAnimationController controller = new LayoutAnimationController(
				anim, 0.5f);
		listView.setLayoutAnimation(controller);
		// Both directions are needed, or one of the two refresh callbacks below would never fire.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);

		backView.setOnClickListener(this);
		moreView.setOnClickListener(this);

		// The popup content is inflated once here; onGroupMoreClick wraps it in a window on first
		// use.
		popupView = createPopupView();
		popupShowing = false;
	}

	/**
	 * 加载所有的余额交易中数据
	 */
	private void requestShells() {
		mShellInfo = new ShellInfo();
		// An empty type requests all entries, the same as the all filter in the popup.
		mShellInfo.type = "";
		mShellInfo.now_page = currentPage;

		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			toastMessageNoNet(this);
		}
	}

	@SuppressLint("InflateParams")
	private View createPopupView() {
		View vPopuowindow = getLayoutInflater().inflate(
				R.layout.pop_more_shell, null);

		ImageView topImageView = (ImageView) vPopuowindow
				.findViewById(R.id.top);
		// The int form of setAlpha takes 0–255, so 170 is about two-thirds opaque.
		topImageView.setAlpha(170);

		TextView allTextView = (TextView) vPopuowindow.findViewById(R.id.allTx);
		TextView incomeTextView = (TextView) vPopuowindow
				.findViewById(R.id.incomeTx);
		TextView expendTextView = (TextView) vPopuowindow
				.findViewById(R.id.expendTx);
		TextView rechargeTextView = (TextView) vPopuowindow
				.findViewById(R.id.rechargeTx);

		// All four filter items are routed to this activity's onClick.
		allTextView.setOnClickListener(this);
		incomeTextView.setOnClickListener(this);
		expendTextView.setOnClickListener(this);
		rechargeTextView.setOnClickListener(this);

		return vPopuowindow;
	}

	public void onGroupMoreClick() {
		if (popupWindow == null) {
			// The window is focusable and has a background set, so touches outside it or the back
			// key can dismiss it.
			popupWindow = new PopupWindow(popupView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupShowing = false;
				}
			});
		}
		// Anchored below the more icon and shifted 300 pixels horizontally.
		popupWindow.showAsDropDown(moreView, 300, 0);
		popupShowing = true;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more:
			// 更多
			if (popupShowing) {
				popupWindow.dismiss();
			} else {
				onGroupMoreClick();
			}
			break;
		case R.id.rechargeBtn:
			// 立即充值
			strActivity(WalletDetailActivity.this, RechargeActivity.class,
					false, true, "shell");
			break;
		case R.id.allTx:
			// 所有
			mShellInfo.type = "";
			currentPage = 1;
			mShellInfo.now_page = currentPage;
			mWalletDetailAdapter = null;
			mShellInfos = new ArrayList<ShellInfo>();
			if (isNetworkConnected(WalletDetailActivity.this)) {
				cachedThreadPool.execute(loadRunnable);
			} else {
				toastMessageNoNet(WalletDetailActivity.this);
			}
			// The popup is dismissed whether or not a load was started.
			popupWindow.dismiss();
			break;
		case R.id.incomeTx:
			// 收入
			mShellInfo.type = "3";
			currentPage = 1;
			mShellInfo.now_page = currentPage;
			mWalletDetailAdapter = null;
			mShellInfos = new ArrayList<ShellInfo>();
			if (isNetworkConnected(WalletDetailActivity.this)) {
				cachedThreadPool.execute(loadRunnable);
			} else {
				toastMessageNoNet(WalletDetailActivity.this);
			}
			popupWindow.dismiss();
			break;
		case R.id.expendTx:
			// 支出
			mShellInfo.type = "2";
			currentPage = 1;
			mShellInfo.now_page = currentPage;
			mWalletDetailAdapter = null;
			mShellInfos = new ArrayList<ShellInfo>();
			if (isNetworkConnected(WalletDetailActivity.this)) {
				cachedThreadPool.execute(loadRunnable);
			} else {
				toastMessageNoNet(WalletDetailActivity.this);
			}
			popupWindow.dismiss();
			break;
		case R.id.rechargeTx:
			// 充值
			mShellInfo.type = "1";
			currentPage = 1;
			mShellInfo.now_page = currentPage;
			mWalletDetailAdapter = null;
			mShellInfos = new ArrayList<ShellInfo>();
			if (isNetworkConnected(WalletDetailActivity.this)) {
				cachedThreadPool.execute(loadRunnable);
			} else {
				toastMessageNoNet(WalletDetailActivity.this);
			}
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_detail);

		initViews();
		requestShells();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The current type filter is kept, because mShellInfo is reused rather than rebuilt.
		currentPage = 1;
		mShellInfo.now_page = currentPage;
		mWalletDetailAdapter = null;
		// Replaces the list, as the filter taps do, so the old adapter keeps its own list.
		mShellInfos = new ArrayList<ShellInfo>();
		if (isNetworkConnected(WalletDetailActivity.this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			toastMessageNoNet(WalletDetailActivity.this);
		}
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before loading and rolled back when offline, for example 3 to 4 and
		// back to 3. completeRefreshLater stops the indicator because no handler message will
		// arrive.
		currentPage++;
		mShellInfo.now_page = currentPage;
		if (isNetworkConnected(WalletDetailActivity.this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			currentPage--;
			mShellInfo.now_page = currentPage;
			completeRefreshLater(listView);
			toastMessageNoNet(WalletDetailActivity.this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// requestShells builds a new mShellInfo, so returning to this screen also resets the
		// filter to all entries, unlike pull-down refresh.
		mShellInfos = new ArrayList<ShellInfo>();
		currentPage = 1;
		mWalletDetailAdapter = null;
		requestShells();
	}

}
