/*
 * Shows the book lists under one tag, taken from the "flg" intent extra, page by page in a
 * pull-to-refresh list. Each load builds a fresh BookListInfo request and runs BookListLoadTask on
 * the shared thread pool. The task posts message 100 to BookListHandler, which merges the result
 * into loadedBookLists on the main thread. Pulling down goes back to page 1 and pulling up asks
 * for the next page. The activity, task and handler share bookListInfo, bookLists and
 * loadedBookLists through package-private fields, so bookListInfo has to be filled before the task
 * runs.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BookListTagAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.BookListDao;
import com.evvivo.h1h.model.BookListInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BookListTagActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	/**
	 * Request for the current load; a new one is built on every load and is read both by
	 * BookListLoadTask and by the handler's page-1 check.
	 */
	BookListInfo bookListInfo;
	private ImageView backView,searchView;
	private TextView titleView;
	PullToRefreshListView listView;
	BookListTagAdapter adapter;
	
	/**
	 * Result of the last load, written on the worker thread; null after a failed load.
	 */
	List<BookListInfo> bookLists = new ArrayList<BookListInfo>();
	/**
	 * Every row shown so far. The adapter holds this same list, so it is changed in place and
	 * never replaced.
	 */
	List<BookListInfo> loadedBookLists = new ArrayList<BookListInfo>();
	
	/**
	 * Page to ask for next; starts at 1 and moves with each pull.
	 */
	int page = 1;
	
	Runnable loadRunnable = new BookListLoadTask(this);
	/**
	 * Made while the activity is constructed on the main thread, so its messages are handled there
	 * and may touch views.
	 */
	Handler handler = new BookListHandler(this);
	
	/**
	 * 初始化界面控件
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		searchView = (ImageView) findViewById(R.id.search);
		listView = (PullToRefreshListView) findViewById(R.id.mylist);
		
		// BOTH lets the list be pulled from the top and from the bottom, which calls
		// onPullDownToRefresh and onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		
		backView.setOnClickListener(this);
		searchView.setOnClickListener(this);
		
		listView.setOnItemClickListener(new BookListItemClickListener2(this));
	}

	/**
	 * 加载书单列表
	 */
	private void loadBookList() {
		titleView.setText("书单："+getIntent().getStringExtra("flg"));
		
		bookListInfo = new BookListInfo();
		bookListInfo.tag = getIntent().getStringExtra("flg");
		bookListInfo.now_page = page;
		
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			// When offline, the pull-up's page++ is undone so the next try asks for the same page:
			// page 3 goes back to 2, and page 1 stays as it is.
			if (page > 1) {
				page--;
			}
			// No task runs, so no handler message will end the refresh; it has to be ended here.
			completeRefreshLater(listView);
			toastMessageNoNet(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			strActivity(this, SearchActivity.class, false, false, "BookList");
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_booklist_tag);
		
		initViews();
		loadBookList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		loadBookList();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		loadBookList();
	}
}

/**
 * Loads page bookListInfo.now_page of the tag's book lists (booklist.tag).
 */
class BookListLoadTask implements Runnable {

	private BookListTagActivity activity;

	BookListLoadTask(BookListTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.bookLists = BookListDao.getTagList(activity.bookListInfo);
		} catch (Exception e) {
			e.printStackTrace();
			// Null tells the handler that the load failed, as distinct from an empty page.
			activity.bookLists = null;
		}
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * Puts page 1 in place of loadedBookLists or appends a later page; a failed or empty page shows
 * the server's message.
 */
class BookListHandler extends Handler {

	private BookListTagActivity activity;

	BookListHandler(BookListTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The refresh is ended before the failure check so the indicator stops in both cases.
		activity.listView.onRefreshComplete();
		if (activity.bookLists == null) {
			activity.toastMessageError(activity);
			return;
		}
		// Tests the page of the request that was sent rather than activity.page, which a later
		// pull may already have moved.
		if (activity.bookListInfo.now_page == 1) {
			activity.loadedBookLists.clear();
		}
		activity.loadedBookLists.addAll(activity.bookLists);
		// The adapter is made on the first answer that arrives; after that it picks up the changed
		// loadedBookLists through notifyDataSetChanged.
		if (activity.adapter == null) {
			activity.adapter = new BookListTagAdapter(activity, activity.loadedBookLists);
			activity.listView.setAdapter(activity.adapter);
		} else {
			activity.adapter.notifyDataSetChanged();
		}
	}
}

/**
 * Opens the tapped book list.
 */
class BookListItemClickListener2 implements AdapterView.OnItemClickListener {

	private BookListTagActivity activity;

	BookListItemClickListener2(BookListTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reading the item through parent.getAdapter() keeps position and row matched even when
		// the list view has header rows, which indexing loadedBookLists directly would not.
		BookListInfo bookList = (BookListInfo) parent.getAdapter().getItem(position);
		Intent intent = new Intent(activity, DetailBookListActivity.class);
		intent.putExtra("id", bookList.id);
		activity.startActivity(intent);
	}
}
