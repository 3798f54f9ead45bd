/*
 * Home screen of reading groups: a banner carousel of the city's ads plus the logged-in user's
 * groups, with pull-to-refresh at both ends. loadData shows a loading dialog and runs GroupLoader,
 * which fetches the ads, posts message 101, then runs GroupRefresher inline on the same worker
 * thread. Pulls run GroupRefresher alone. GroupHandler on the main thread shows the ads on 101; on
 * 100 it closes the dialog and refresh indicator and appends groupList to groupItems. Logged-out
 * users see only the login prompt, and tapping a group stores it in shared preferences and opens
 * it.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.AdImageInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.model.GroupList;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.view.custom.LoadingDialog;
import com.evvivo.h1h.viewpager.lib.CycleViewPager;
import com.evvivo.h1h.viewpager.lib.BannerViewFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class GroupActivity extends MyActivity implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private ImageView searchButton;
	PullToRefreshScrollView scrollView;
	private ScrollView contentScroll;
	CycleViewPager cycleViewPager;
	private RelativeLayout groupLayout, campaignLayout;
	LinearLayout mineListLayout;
	ListView myListView;
	RelativeLayout noDataLayout;
	private LinearLayout recommendLayout;
	private RelativeLayout noLoginLayout;
	private TextView loginButton;
	GroupInfo groupInfo;
	GroupList groupList;
	List<AdImageInfo> adImages;
	GroupAdapter groupAdapter;
	List<GroupInfo> groupItems = new ArrayList<GroupInfo>();
	// 当前页面
	int page = 1;
	Runnable loadTask = new GroupLoader(this);
	Runnable refreshTask = new GroupRefresher(this);

	// 接收子线程更新的数据
	Handler handler = new GroupHandler(this);

	// 设置页面轮播监听器
	private CycleViewPager.PageClickListener pageListener = new GroupPageListener(this);

	private void initViews() {
		searchButton = (ImageView) findViewById(R.id.search);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		contentScroll = scrollView.getRefreshableView();
		contentScroll.smoothScrollTo(0, 20);
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		groupLayout = (RelativeLayout) findViewById(R.id.groupRt);
		campaignLayout = (RelativeLayout) findViewById(R.id.campaignRt);
		mineListLayout = (LinearLayout) findViewById(R.id.mineListLt);
		myListView = (ListView) findViewById(R.id.mylist);
		// 列表不获取焦点
		myListView.setFocusable(false);
		noDataLayout = (RelativeLayout) findViewById(R.id.noRt);
		recommendLayout = (LinearLayout) findViewById(R.id.recommendLt);
		noLoginLayout = (RelativeLayout) findViewById(R.id.noLoginRt);
		loginButton = (TextView) findViewById(R.id.loginBtn);
		// 设置PullToRefresh相关的属性
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉刷新侦听器
		scrollView.setOnRefreshListener(this);
		// 监听
		searchButton.setOnClickListener(this);
		groupLayout.setOnClickListener(this);
		campaignLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		myListView.setOnItemClickListener(new GroupItemClickListener(this));
	}

	// 加载数据
	private void loadData() {
		// Login state comes from the isLogin flag in shared preferences, which counts as false
		// when missing.
		if (MyApplication.userSharePre.getBoolean("isLogin", false)) {
			LoadingDialog.show(this, true);
			noLoginLayout.setVisibility(View.GONE);
			searchButton.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			groupInfo = new GroupInfo();
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(loadTask);
			} else {
				// When offline, the dialog shown above is closed here, since no handler message
				// will arrive.
				LoadingDialog.dismiss();
				toastMessageNoNet(this);
			}
		} else {
			noLoginLayout.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the carousel pages with the last ad's image added at the front and the first ad's at
	 * the end. For ads A, B, C the views are C, A, B, C, A, while imageUrls stays A, B, C. With no
	 * ads both lists are empty. The extra copies give the looping pager a page to wrap onto at
	 * each end.
	 */
	protected void showAds(List<AdImageInfo> adImages) {
		List<String> imageUrls = new ArrayList<String>();
		List<ImageView> views = new ArrayList<ImageView>();
		for (int i = 0; i < adImages.size(); i++) {
			imageUrls.add(adImages.get(i).pic_url);
		}
		if (imageUrls.size() > 0) {
			// 将最后一个ImageView添加进去
			views.add(BannerViewFactory.createBanner(this,
					imageUrls.get(imageUrls.size() - 1), "shouye"));
		}
		for (int i = 0; i < imageUrls.size(); i++) {
			views.add(BannerViewFactory.createBanner(this,
					imageUrls.get(i), "shouye"));
		}
		if (imageUrls.size() > 0) {
			// 将第一个ImageView添加进去
			views.add(BannerViewFactory.createBanner(this,
					imageUrls.get(0), "shouye"));
		}
		// 设置循环
		cycleViewPager.setLoop(true);
		// 设置数据
		cycleViewPager.setData(views, imageUrls, pageListener);
		// 设置轮播时间
		cycleViewPager.setInterval(2000);
		// 开始轮播
		cycleViewPager.setAutoPlay(true);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		Intent activity;
		switch (view.getId()) {
		case R.id.search: {
			strActivity(this, GroupSearchActivity.class);
			break;
		}
		case R.id.groupRt: {
			strActivity(this, GroupNearActivity.class);
			break;
		}
		case R.id.campaignRt: {
			activity = new Intent(this, CampaignActivity.class);
			activity.putExtra("type", "campaign");
			startActivity(activity);
			break;
		}
		case R.id.recommendLt: {
			strActivity(this, GroupNearActivity.class);
			break;
		}
		case R.id.loginBtn: {
			strActivity(this, LoginActivity.class);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		// 注意该方法要在setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_group);
		initViews();
		loadData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		page = 1;
		// 先清空，后添加
		groupItems.clear();
		// Notifying right after the clear blanks the list on screen while page 1 reloads.
		if (groupAdapter != null) {
			groupAdapter.notifyDataSetChanged();
		}
		if (isNetworkConnected(this)) {
			// 获取小组列表信息
			cachedThreadPool.execute(refreshTask);
		} else {
			toastMessageNoNet(this);
			// When offline no message 100 arrives, so the indicator is released from here.
			completeRefreshLater(scrollView);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pages above 1 make GroupRefresher return an empty list, so pulling up ends the refresh
		// with nothing added.
		page++;
		if (isNetworkConnected(this)) {
			// 获取小组列表信息
			cachedThreadPool.execute(refreshTask);
		} else {
			toastMessageNoNet(this);
			completeRefreshLater(scrollView);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// isRefreshGroup is inherited. The reload runs only on a restart where it equals 1, and
		// the increment after it means the next restart skips the reload unless the value changes
		// again.
		if (isRefreshGroup == 1) {
			// A new list instead of clear(), with groupAdapter dropped, so the handler builds a
			// fresh adapter over it.
			groupItems = new ArrayList<GroupInfo>();
			page = 1;
			groupAdapter = null;
			loadData();
		}
		isRefreshGroup++;
	}
}

/**
 * First load: the city's banner ads (message 101), then the user's groups (GroupRefresher).
 */
class GroupLoader implements Runnable {

	private GroupActivity activity;

	GroupLoader(GroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			UserData user = new UserData();
			// Uses the stored city, with the given literal as the default when none is saved.
			user.city = MyApplication.locationSharePre.getString("city", "青岛");
			activity.adImages = UserDao.getHomeAdImages(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent even when the ads request failed; the handler skips the carousel if adImages is
		// null.
		activity.handler.sendEmptyMessage(101);
		// Called directly, so the groups load on this same worker thread after the ads rather than
		// as a separate task.
		activity.refreshTask.run();
	}
}

/**
 * The user's groups into groupList (list null on failure, message 100). No call pages them: the
 * groups come whole with page 1, so a later page adds none.
 */
class GroupRefresher implements Runnable {

	private GroupActivity activity;

	GroupRefresher(GroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		GroupList groups = new GroupList();
		// Starts as an empty list, which stays for pages above 1. Only an exception sets it to
		// null.
		groups.list = new ArrayList<GroupInfo>();
		try {
			if (activity.page == 1) {
				groups.list = DriftApi.getDriftUserReadGroups(new DriftScoreInfo());
			}
		} catch (Exception e) {
			e.printStackTrace();
			groups.list = null;
		}
		// Replaces the shared field before posting, so the handler reads this run's result.
		activity.groupList = groups;
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * 101: shows the ads. 100: appends the groups (noRt when there are none), or the server's message.
 */
class GroupHandler extends Handler {

	private GroupActivity activity;

	GroupHandler(GroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 101:
			if (activity.adImages != null) {
				activity.showAds(activity.adImages);
			}
			break;
		case 100:
			LoadingDialog.dismiss();
			activity.scrollView.onRefreshComplete();
			// A null list means the request threw. An empty list counts as success and shows noRt.
			if (activity.groupList.list == null) {
				activity.toastMessageError(activity);
				break;
			}
			// Appends to groupItems. Pull-down has already cleared it, so a page 1 load replaces
			// the old rows.
			activity.groupItems.addAll(activity.groupList.list);
			if (activity.groupAdapter == null) {
				activity.groupAdapter = new GroupAdapter(activity, activity.groupItems);
				activity.myListView.setAdapter(activity.groupAdapter);
			} else {
				activity.groupAdapter.notifyDataSetChanged();
			}
			// Called after every change to the rows, since the list sits inside the scroll view.
			activity.setListViewHeightBasedOnChildren(activity.myListView);
			activity.noDataLayout.setVisibility(activity.groupItems.isEmpty() ? View.VISIBLE : View.GONE);
			activity.mineListLayout.setVisibility(activity.groupItems.isEmpty() ? View.GONE : View.VISIBLE);
			break;
		}
	}
}

/**
 * A tapped banner opens its page (in a looping carousel the first page is a copy, so ad i is at i+1).
 */
class GroupPageListener implements CycleViewPager.PageClickListener {

	private GroupActivity activity;

	GroupPageListener(GroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageClick(String picUrl, int position, View view) {
		if (activity.cycleViewPager.isLoop()) {
			// Positions count the copy added at the front, so ad i sits at position i+1 and
			// position 1 maps to adImages[0]. Only a looping carousel opens anything.
			AdImageInfo ad = activity.adImages.get(position - 1);
			Intent intent = new Intent(activity, HuodongActivity.class);
			intent.putExtra("link", ad.link);
			intent.putExtra("title", ad.title);
			intent.putExtra("brief", ad.brief);
			intent.putExtra("type", "viewPage");
			activity.startActivity(intent);
		}
	}
}

/**
 * Opens the tapped group, kept as the current group.
 */
class GroupItemClickListener implements AdapterView.OnItemClickListener {

	private GroupActivity activity;

	GroupItemClickListener(GroupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Takes the item at the tapped position from the list's adapter.
		GroupInfo group = (GroupInfo) parent.getAdapter().getItem(position);
		// Saves the group's id, name, description and avatar under the keys groupId, groupName,
		// groupDrief and groupImg before opening it. commit() writes synchronously on the main
		// thread.
		MyApplication.groupSharePre.edit().putString("groupId", group.id).putString("groupName", group.name)
				.putString("groupDrief", group.description).putString("groupImg", group.avatar).commit();
		Intent intent = new Intent(activity, GroupCertainActivity.class);
		intent.putExtra("groupId", group.id);
		activity.startActivity(intent);
	}
}
