/*
 * Shows a book and the group's copies of it, paged with pull-to-refresh at both ends. Each load
 * runs DetailGroupBookLoader on the inherited thread pool; it fetches the book once, the user's
 * leader flag and one page of copies, then posts them to DetailGroupBookHandler. The handler
 * appends the page to borrowList and builds or refreshes the adapter. The page counter is shared:
 * pull-down resets it to 1 and clears the list, pull-up increments it, and a failed load steps it
 * back so the next pull retries the same page. Returning from AddBookActivity with isRefresh
 * reloads from page 1.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.DetailGroupBookAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.BookApi;
import com.evvivo.h1h.dao.BorrowDao;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.BorrowInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.utils.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class DetailGroupBookActivity extends MyActivity implements
		PullToRefreshBase.OnRefreshListener2<ScrollView> {

	private ImageView backButton;
	TextView addText, nameText, authorText, pubdateText;
	PullToRefreshScrollView scrollView;
	ImageView bookImage;
	RelativeLayout driftLayout, noDataLayout;
	ListView listView;
	BorrowInfo borrowInfo;
	BookInfo bookInfo;
	DetailGroupBookAdapter adapter;
	List<BorrowInfo> borrowList = new ArrayList<BorrowInfo>();
	/**
	 * 1-based page number sent to the server as now_page. The pull handlers move it, and a failure
	 * rolls it back.
	 */
	int page = 1;
	Runnable loadTask = new DetailGroupBookLoader(this);

	// 接收子线程更新的数据
	Handler handler = new DetailGroupBookHandler(this);

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		addText = (TextView) findViewById(R.id.addTx);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
		bookImage = (ImageView) findViewById(R.id.bookImg);
		nameText = (TextView) findViewById(R.id.nameTx);
		authorText = (TextView) findViewById(R.id.authorTx);
		pubdateText = (TextView) findViewById(R.id.pubdateTx);
		driftLayout = (RelativeLayout) findViewById(R.id.driftRt);
		listView = (ListView) findViewById(R.id.listView);
		noDataLayout = (RelativeLayout) findViewById(R.id.noRt);
		// 设置PullToRefresh相关的属性
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置下拉刷新侦听器
		scrollView.setOnRefreshListener(this);
		scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		// 监听
		backButton.setOnClickListener(this);
		addText.setOnClickListener(this);
	}

	private void loadData() {
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadTask);
		} else {
			// Undoes the pull-up increment, so if page 3 was requested offline the counter returns
			// to 2. Page 1 is never lowered.
			if (page > 1)
				page--;
			// The refresh indicator must be released here because no handler message will arrive
			// to do it.
			scrollView.onRefreshComplete();
			toastMessageNoNet(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 100: {
			// Only a result from the AddBookActivity launched below, and only one carrying data,
			// can trigger a reload.
			if (requestCode != 100 || data == null)
				return;
			boolean isRefresh = data.getBooleanExtra("isRefresh", false);
			if (isRefresh) {
				page = 1;
				borrowList.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// Dropping the adapter makes the handler build a new one, so the leader flag from
				// the fresh load is applied.
				adapter = null;
				loadData();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.back: {
			finish();
			break;
		}
		case R.id.addTx: {
			Intent activity = new Intent(this, AddBookActivity.class);
			activity.putExtra("isbn", getIntent().getStringExtra("isbn"));
			activity.putExtra("groupId", getIntent().getStringExtra("groupId"));
			// Without a loaded book no screen opens, and the extras already added are discarded.
			if (bookInfo == null)
				break;
			activity.putExtra("name", bookInfo.title);
			// Request code 100 matches the check in onActivityResult.
			startActivityForResult(activity, 100);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_group_book);
		initViews();
		loadData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		page = 1;
		borrowList.clear();
		// Notifying right after the clear blanks the list on screen until the first page arrives.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		page++;
		loadData();
	}
}

/**
 * Loads the book (isbn extra) while it is unknown, whether the user leads the group (groupId extra)
 * and page `page` of the group's copies of the book; the copies go to the handler as msg.obj (null
 * on failure), the leadership as arg1 (1: leader).
 */
class DetailGroupBookLoader implements Runnable {

	private DetailGroupBookActivity activity;

	DetailGroupBookLoader(DetailGroupBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<BorrowInfo> copies = null;
		boolean isLeader = false;
		try {
			// The book is fetched only while bookInfo is null, so pulls after a successful first
			// load reuse it.
			if (activity.bookInfo == null) {
				BookInfo book = new BookInfo();
				book.isbn = activity.getIntent().getStringExtra("isbn");
				activity.bookInfo = BookApi.getBookByIsbn(book);
			}
			GroupInfo group = new GroupInfo();
			group.id = activity.getIntent().getStringExtra("groupId");
			group = GroupDao.getGroupInfo(group);
			// A null group, or any value other than "1", means the user is not the leader.
			isLeader = group != null && "1".equals(group.is_leader);
			activity.borrowInfo = new BorrowInfo();
			activity.borrowInfo.isbn = activity.getIntent().getStringExtra("isbn");
			activity.borrowInfo.read_group_id = activity.getIntent().getStringExtra("groupId");
			activity.borrowInfo.now_page = activity.page;
			// If any earlier call throws, copies stays null and the handler treats the whole load
			// as failed, even when the book itself was fetched.
			copies = BorrowDao.getBorrowList(activity.borrowInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Message 100 carries the leader flag (1 or 0) in arg1 and the copy list, or null, in obj.
		// arg2 is unused.
		activity.handler.obtainMessage(100, isLeader ? 1 : 0, 0, copies).sendToTarget();
	}
}

/**
 * Shows the book and appends the loaded copies; with none at all the empty layout shows.
 */
class DetailGroupBookHandler extends Handler {

	private DetailGroupBookActivity activity;

	DetailGroupBookHandler(DetailGroupBookActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Ended first so the pull indicator stops on success and failure alike.
		activity.scrollView.onRefreshComplete();
		if (activity.bookInfo != null) {
			activity.nameText.setText(activity.bookInfo.title);
			activity.authorText.setText(activity.bookInfo.author);
			activity.pubdateText.setText(activity.bookInfo.pubdate);
			ImageLoader.loadImageWithPlaceholder(activity, activity.bookInfo.image, activity.bookImage,
					R.drawable.load_image);
		}
		if (msg.obj != null) {
			activity.borrowList.addAll((List<BorrowInfo>) msg.obj);
			if (activity.adapter == null) {
				// The leader flag is read only when the adapter is created, so later pages keep
				// the flag from the first load.
				activity.adapter = new DetailGroupBookAdapter(activity, activity.borrowList, msg.arg1 == 1,
						activity.getIntent().getStringExtra("groupId"), activity.listView);
				activity.listView.setAdapter(activity.adapter);
			} else {
				activity.adapter.notifyDataSetChanged();
			}
			// Called after every change to the rows, since the list sits inside the scroll view.
			activity.setListViewHeightBasedOnChildren(activity.listView);
		} else {
			if (activity.page > 1)
				activity.page--;
			activity.toastMessageError(activity);
		}
		// Visibility is based on the accumulated list, so a failed later page leaves earlier
		// copies visible.
		activity.driftLayout.setVisibility(activity.borrowList.isEmpty() ? View.GONE : View.VISIBLE);
		activity.noDataLayout.setVisibility(activity.borrowList.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
