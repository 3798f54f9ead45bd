/*
 * Shows one donated book with the list of people who borrowed it, and lets the user start a chat
 * with a borrower. DriftBookInfoLoader fetches the donation off the main thread and posts message
 * 100; the handler then fills the header and builds the borrower list. Tapping a row's talk
 * control calls onTalkClick, which records the row and runs DriftBookInfoRefresher to look up that
 * borrower. Its message 101 saves the user for chat. The activity also acts as the RongIM user
 * info provider, answering from the local chat user table.
 */
package com.evvivo.h1h.view;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.DriftBookInfoAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.DonateDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.BorrowInfo;
import com.evvivo.h1h.model.ChatUserInfo;
import com.evvivo.h1h.model.DonateInfo;
import com.evvivo.h1h.model.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class DriftBookInfoActivity extends MyActivity implements
		DriftBookInfoAdapter.DriftBookInfoListener,
		PullToRefreshBase.OnRefreshListener2<ScrollView>,
		RongIM.UserInfoProvider {

	private ImageView backButton;
	PullToRefreshScrollView scrollView;
	TextView nameText, groupText, timeText;
	ListView listView;
	BorrowInfo borrowInfo;
	DonateInfo donateInfo;
	DriftBookInfoAdapter adapter;
	List<BorrowInfo> borrowList = new ArrayList<BorrowInfo>();
	Runnable loadTask = new DriftBookInfoLoader(this);
	Runnable refreshTask = new DriftBookInfoRefresher(this);

	// 接收子线程更新的数据
	Handler handler = new DriftBookInfoHandler(this);

	UserData ownerData;
	UserData viewerData;
	int selectedIndex;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		nameText = (TextView) findViewById(R.id.nameTx);
		groupText = (TextView) findViewById(R.id.groupTx);
		timeText = (TextView) findViewById(R.id.timeTx);
		listView = (ListView) findViewById(R.id.listView);
		// 设置PullToRefresh相关的属性
		scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 设置下拉刷新监听器
		scrollView.setOnRefreshListener(this);
		// 设置下拉刷新文本
		scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		// 监听
		backButton.setOnClickListener(this);
	}

	private void loadData() {
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadTask);
		} else {
			toastMessageNoNet(this);
		}
	}

	// 接口回调
	@Override
	public void onTalkClick(int viewId) {
		// Stored before the task starts, because the refresher reads selectedIndex on the
		// background thread. It indexes borrowList, so it must be a row position.
		this.selectedIndex = viewId;
		if (isNetworkConnected(this)) {
			// 聊天
			cachedThreadPool.execute(refreshTask);
		} else {
			toastMessageNoNet(this);
		}
	}

	@Override
	public UserInfo getUserInfo(String userId) {
		// Scans every stored chat user and returns the first whose id equals userId. Returns null
		// when none match or the table is empty.
		List<ChatUserInfo> chatUsers = chatDao.loadAll();
		if (chatUsers != null && chatUsers.size() > 0) {
			for (ChatUserInfo chatUser : chatUsers) {
				// Each stored row needs a non-null uid, since equals is called on it.
				if (chatUser.getUid().equals(userId))
					return new UserInfo(chatUser.getUid(), chatUser.getNickname(),
							Uri.parse(chatUser.getAvatar()));
			}
		}
		return null;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.back: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drift_book_info);
		initViews();
		loadData();
		// 设置用户信息提供者
		RongIM.setUserInfoProvider(this, true);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	}
}

/**
 * Loads the donation named by the "id" extra (donate.detail) into donateInfo; null on failure.
 */
class DriftBookInfoLoader implements Runnable {

	private DriftBookInfoActivity activity;

	DriftBookInfoLoader(DriftBookInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DonateInfo query = new DonateInfo();
		query.id = activity.getIntent().getStringExtra("id");
		// Cleared first so that a failed fetch reaches the handler as null.
		activity.donateInfo = null;
		try {
			activity.donateInfo = DonateDao.getDonateDetail(query);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * Looks up the borrower of the tapped row (selectedIndex) as viewerData, for the chat.
 */
class DriftBookInfoRefresher implements Runnable {

	private DriftBookInfoActivity activity;

	DriftBookInfoRefresher(DriftBookInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Read on the worker thread from the list the handler filled, so the tapped row must still
		// be in it.
		activity.borrowInfo = activity.borrowList.get(activity.selectedIndex);
		activity.ownerData = new UserData();
		// The borrower's id is the lookup key; ownerData only carries that id into the query.
		activity.ownerData.id = activity.borrowInfo.borrow_user;
		activity.viewerData = null;
		try {
			activity.viewerData = UserDao.getUserInfo(activity.ownerData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(101);
	}
}

/**
 * 100: shows the book, group, time and its borrowers. 101: stores the borrower for RongIM and opens
 * the chat.
 */
class DriftBookInfoHandler extends Handler {

	private DriftBookInfoActivity activity;

	DriftBookInfoHandler(DriftBookInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 100:
			if (activity.donateInfo != null) {
				activity.nameText.setText(activity.donateInfo.book_title);
				activity.groupText.setText(activity.donateInfo.read_group_name);
				activity.timeText.setText(activity.donateInfo.create_time);
				activity.borrowList.clear();
				// The list is cleared and refilled each time, so a repeat load never duplicates
				// rows. donateInfo.borrows must be non-null, or addAll throws.
				activity.borrowList.addAll(activity.donateInfo.borrows);
				activity.adapter = new DriftBookInfoAdapter(activity, activity.borrowList);
				// The activity registers itself so that row taps reach onTalkClick.
				activity.adapter.setDriftBookInfoInterface(activity);
				activity.listView.setAdapter(activity.adapter);
				activity.setListViewHeightBasedOnChildren(activity.listView);
			} else {
				activity.toastMessageError(activity);
			}
			break;
		case 101:
			if (activity.viewerData != null) {
				activity.saveUserInfoToDataBase(activity, activity.viewerData.id,
						activity.viewerData.nickname, activity.viewerData.avatar, true);
			} else {
				activity.toastMessageError(activity);
			}
			break;
		default:
			break;
		}
	}
}
