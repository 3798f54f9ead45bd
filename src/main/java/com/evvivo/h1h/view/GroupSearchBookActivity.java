/*
 * Shows a paged grid of books for a reading group, picked by the "type" intent extra: a keyword
 * search, a category (or the group's own books when the id is "0"), all recommended books, or hot
 * books. Each source is a Runnable run on the inherited cachedThreadPool. It writes one page into
 * tempList and posts message 100, and messageHandler then appends that page to bookList on the
 * main thread. The pageNo and bookList fields are shared by all sources. Pull-up raises pageNo
 * before loading, while pull-down and a new search reset it to 1 and clear the list. Tapping a
 * book opens its detail screen by ISBN.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BookAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.dao.GroupCategoryDao;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.GroupCategoryInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchBookActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<GridView> {
	private GroupInfo groupInfo;
	private GroupCategoryInfo groupInfo2;
	private DriftScoreInfo driftScoreInfo;
	private List<BookInfo> bookList;
	/**
	 * 1-based page number sent as now_page by each paged loader, and checked by the handler to
	 * tell an empty first page from the end of the list.
	 */
	private int pageNo = 1;
	/**
	 * Result of the latest background load; null means the request failed or returned nothing.
	 */
	private List<BookInfo> tempList;
	private BookAdapter bookAdapter;
	private boolean isGroup, isSearch;
	// 控件
	private ImageView backIv, categoryIv;
	private EditText searchEt;
	private RelativeLayout noBookRt;
	private PullToRefreshGridView bookGridView;

	public GroupSearchBookActivity() {
		super();
		this.bookList = new ArrayList<BookInfo>();
	}

	private void onGroupMoreClick() {
		backIv = (ImageView) findViewById(R.id.back);
		searchEt = (EditText) findViewById(R.id.searchEt);
		categoryIv = (ImageView) findViewById(R.id.categoryImg);

		bookGridView = (PullToRefreshGridView) findViewById(R.id.bookGridView);
		// 上拉下拉
		bookGridView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		bookGridView.setOnRefreshListener(this);
		bookGridView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");

		noBookRt = (RelativeLayout) findViewById(R.id.noBookRt);

		backIv.setOnClickListener(this);
		categoryIv.setOnClickListener(this);

		searchEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
				// Acting only on ACTION_DOWN runs one search per Enter press, even though the
				// key-up event also arrives. Returning false leaves the key to the EditText's
				// normal handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER && arg2.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// 搜索
					searchBooks();
				}
				return false;
			}
		});

		bookGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BookInfo bookInfo = (BookInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent(GroupSearchBookActivity.this, GroupBookDetailActivity.class);
				intent.putExtra("isbn", bookInfo.isbn);
				startActivity(intent);
			}
		});
	}

	private void loadFromIntent() {
		// The search type loads nothing at start. It only focuses the field and raises the
		// keyboard, and results come when the user submits.
		if (("search").equals(getIntent().getStringExtra("type"))) {
			isSearch = true;
			searchEt.setFocusable(true);
			searchEt.setFocusableInTouchMode(true);
			searchEt.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) searchEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(searchEt, InputMethodManager.SHOW_FORCED);
			inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} else {
			isSearch = false;
			if (("category").equals(getIntent().getStringExtra("type"))) {
				// The id "0" loads the group's own books by groupId instead of a category, and
				// isGroup records that choice for later page loads.
				if (("0").equals(getIntent().getStringExtra("id"))) {
					isGroup = true;
					groupInfo = new GroupInfo();
					groupInfo.id = getIntent().getStringExtra("groupId");
					if (isNetworkConnected(this)) {
						cachedThreadPool.execute(loadGroupBooks);
					} else {
						toastMessageNoNet(this);
					}
				} else {
					isGroup = false;
					pageNo = 1;
					groupInfo2 = new GroupCategoryInfo();
					groupInfo2.id = getIntent().getStringExtra("id");
					// The category query takes the group id from shared preferences, falling back
					// to an empty string.
					groupInfo2.read_group_id = MyApplication.groupSharePre.getString("groupId", "");
					if (isNetworkConnected(this)) {
						cachedThreadPool.execute(loadCategoryBooks);
					} else {
						toastMessageNoNet(this);
					}
				}
			} else if (("allRecommend").equals(getIntent().getStringExtra("type"))) {
				// The recommended list is fetched once without a page number, and the pull
				// handlers below only stop the spinner for this type.
				driftScoreInfo = new DriftScoreInfo();
				driftScoreInfo.readGroupId = getIntent().getStringExtra("groupId");
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(loadRecommendBooks);
				} else {
					toastMessageNoNet(this);
				}
			} else if (("hot").equals(getIntent().getStringExtra("type"))) {
				groupInfo = new GroupInfo();
				groupInfo.id = getIntent().getStringExtra("groupId");
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(loadHotBooks);
				} else {
					toastMessageNoNet(this);
				}
			}
		}
	}

	Runnable loadGroupBooks = new Runnable() {
		@Override
		public void run() {
			try {
				groupInfo.now_page = pageNo;
                tempList = GroupDao.getGroupBooks(groupInfo);
			} catch (Exception e) {
				e.printStackTrace();
				tempList = null;
			}
			// Message 100 is posted on success and on failure alike, so the spinner always stops;
			// the handler reads tempList to decide what to show.
			messageHandler.sendEmptyMessage(100);
		}
	};

	Runnable loadCategoryBooks = new Runnable() {
		@Override
		public void run() {
			try {
				groupInfo2.now_page = pageNo;
				tempList = GroupCategoryDao.listCategoryBooks(groupInfo2);
			} catch (Exception e) {
				e.printStackTrace();
				tempList = null;
			}
			messageHandler.sendEmptyMessage(100);
		}
	};

	Runnable loadRecommendBooks = new Runnable() {
		@Override
		public void run() {
			try {
				tempList = DriftApi.getRecommendedDriftBooks(driftScoreInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			messageHandler.sendEmptyMessage(100);
		}
	};

	Runnable loadHotBooks = new Runnable() {
		@Override
		public void run() {
			try {
				groupInfo.now_page = pageNo;
                tempList = DriftApi.getHotDriftBooks(groupInfo);
			} catch (Exception e) {
				e.printStackTrace();
				tempList = null;
			}
			messageHandler.sendEmptyMessage(100);
		}
	};

	Runnable loadSearchBooks = new Runnable() {
		@Override
		public void run() {
			try {
				groupInfo.now_page = pageNo;
                tempList = GroupDao.searchGroupBooks(groupInfo);
			} catch (Exception e) {
				e.printStackTrace();
				tempList = null;
			}
			messageHandler.sendEmptyMessage(100);
		}
	};

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Example: page 1 returns 10 books, so bookList holds 10 and an adapter is
				// created. A pull-up then loads page 2 with 10 more, addAll brings the list to 20,
				// and notifyDataSetChanged redraws it. A null result shows the empty view on page
				// 1 and a "no more" toast on later pages. A non-null empty list changes nothing.
				bookGridView.onRefreshComplete();
				if (tempList != null) {
					if (tempList.size() > 0) {
						noBookRt.setVisibility(View.GONE);
						bookGridView.setVisibility(View.VISIBLE);
						bookList.addAll(tempList);
						if (bookAdapter == null) {
							bookAdapter = new BookAdapter(GroupSearchBookActivity.this, bookList);
							bookGridView.setAdapter(bookAdapter);
						} else {
							bookAdapter.notifyDataSetChanged();
						}
					}
				} else {
					if (pageNo == 1) {
						noBookRt.setVisibility(View.VISIBLE);
						bookGridView.setVisibility(View.GONE);
					} else {
						showToast(GroupSearchBookActivity.this, "没有更多了");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	// 搜索
	private void searchBooks() {
		// The old adapter is notified before it is dropped, so the grid shows the cleared list at
		// once. Setting it to null makes the next result build a fresh adapter.
		isSearch = true;
		bookList.clear();
		if (bookAdapter != null) {
			bookAdapter.notifyDataSetChanged();
		}
		bookAdapter = null;
		// A new GroupInfo carries the typed text as title plus the groupId extra, and it replaces
		// any groupInfo set up at start.
		groupInfo = new GroupInfo();
		groupInfo.title = searchEt.getText().toString();
		groupInfo.id = getIntent().getStringExtra("groupId");
		pageNo = 1;
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadSearchBooks);
		} else {
			toastMessageNoNet(this);
		}
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.back:
			GroupSearchBookActivity.this.finish();
			break;
		// Opens the category picker for the same group and closes this screen.
		case R.id.categoryImg:
			intent = new Intent(GroupSearchBookActivity.this, GroupCategoryActivity.class);
			intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
			startActivity(intent);
			GroupSearchBookActivity.this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_search_book);
		onGroupMoreClick();
		loadFromIntent();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Resets to page 1 and empties bookList, so the next result rebuilds the adapter from
		// scratch, dispatching by the same type rules as loadFromIntent.
		pageNo = 1;
		bookAdapter = null;
		bookList.clear();
		if (isSearch) {
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(loadSearchBooks);
			} else {
				toastMessageNoNet(this);
			}
		} else if (("allRecommend").equals(getIntent().getStringExtra("type"))) {
			bookGridView.onRefreshComplete();
		} else if (("category").equals(getIntent().getStringExtra("type"))) {
			if (isGroup) {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(loadGroupBooks);
				} else {
					toastMessageNoNet(this);
				}
			} else {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(loadCategoryBooks);
				} else {
					toastMessageNoNet(this);
				}
			}
		} else if (("hot").equals(getIntent().getStringExtra("type"))) {
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(loadHotBooks);
			} else {
				toastMessageNoNet(this);
			}
		}

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// pageNo is raised before the load so the loaders request the next page. With no network
		// it is lowered back (e.g. 3 returns to 2) and the spinner is stopped here, because no
		// message 100 will come.
		pageNo++;
		if (isSearch) {
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(loadSearchBooks);
			} else {
				pageNo--;
				bookGridView.onRefreshComplete();
				toastMessageNoNet(this);
			}
		} else if (("allRecommend").equals(getIntent().getStringExtra("type"))) {
			// The recommended list has no further pages.
			bookGridView.onRefreshComplete();
		} else if (("category").equals(getIntent().getStringExtra("type"))) {
			if (isGroup) {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(loadGroupBooks);
				} else {
					pageNo--;
					bookGridView.onRefreshComplete();
					toastMessageNoNet(this);
				}
			} else {
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(loadCategoryBooks);
				} else {
					pageNo--;
					bookGridView.onRefreshComplete();
					toastMessageNoNet(this);
				}
			}
		} else if (("hot").equals(getIntent().getStringExtra("type"))) {
			if (isNetworkConnected(this)) {
				cachedThreadPool.execute(loadHotBooks);
			} else {
				pageNo--;
				bookGridView.onRefreshComplete();
				toastMessageNoNet(this);
			}
		}
	}
}
