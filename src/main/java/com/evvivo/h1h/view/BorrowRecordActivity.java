/*
 * Lists the borrow records for the id in the "id" extra, page by page, and lets a borrowed book be
 * marked returned from its row. BorrowRecordLoadTask fetches one page into records on the thread
 * pool and posts message 100. BorrowRecordHandler then appends that page to loadedRecords,
 * rebuilds every row as a DriftInfo and sets a new adapter. A return tap runs BorrowDao.giveBack
 * on the pool through BorrowRecordBackListener, which posts message 101 to the same handler. Row
 * positions index loadedRecords directly, so the shown rows must stay in the same order as that
 * list.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BorrowRecordAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.BorrowDao;
import com.evvivo.h1h.model.BorrowInfo;
import com.evvivo.h1h.model.DriftInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BorrowRecordActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	BorrowInfo borrowInfo;
	private ImageView backView;
	PullToRefreshListView listView;
	TextView noTextView;
	BorrowRecordAdapter adapter;
	
	/**
	 * Last page fetched; null after a failed fetch.
	 */
	List<BorrowInfo> records;
	/**
	 * All records fetched so far, in display order.
	 */
	List<BorrowInfo> loadedRecords = new ArrayList<BorrowInfo>();
	
	int page = 1;
	
	Runnable loadRunnable = new BorrowRecordLoadTask(this);
	Handler handler = new BorrowRecordHandler(this);
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.back);
		listView = (PullToRefreshListView) findViewById(R.id.mylist);
		noTextView = (TextView) findViewById(R.id.noText);
		
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		// Only the top loading layout gets this label; the bottom one keeps its default.
		listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		
		backView.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void loadRecords() {
		borrowInfo = new BorrowInfo();
		borrowInfo.now_page = page;
		borrowInfo.id = getIntent().getStringExtra("id");
		
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadRunnable);
		} else {
			// Gives back a pull-up's page++ so the same page is asked for next time; page 1 stays
			// as it is.
			if (page > 1) {
				page--;
			}
			toastMessageNoNet(this);
			listView.onRefreshComplete();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borrow_record);
		
		initViews();
		loadRecords();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Page 1 makes the handler drop earlier pages, so a refresh does not append page 1 after
		// them.
		page = 1;
		loadRecords();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		loadRecords();
	}
}

/**
 * Loads page borrowInfo.now_page of the group's borrows (readgroup.borrow_list) into records; null
 * on failure.
 */
class BorrowRecordLoadTask implements Runnable {

	private BorrowRecordActivity activity;

	BorrowRecordLoadTask(BorrowRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Cleared first so that a failed call leaves null rather than the previous page.
		activity.records = null;
		try {
			activity.records = BorrowDao.getBorrowRecord(activity.borrowInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * Appends the page to loadedRecords and shows them all; BorrowRecordAdapter reads them as
 * DriftInfo, where a borrow still out ("0" here) is "2". 101 marks a returned row.
 */
class BorrowRecordHandler extends Handler {

	private BorrowRecordActivity activity;

	BorrowRecordHandler(BorrowRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == 101) {
			// BorrowRecordBackListener: row arg1 is back, or the error shows
			if (msg.obj == null) {
				activity.toastMessageError(activity);
				return;
			}
			// Both the record and the shown row are set to "1": the row changes at once, and a
			// rebuild after a later page maps "1" to "1" again instead of back to "2".
			activity.loadedRecords.get(msg.arg1).status = "1";
			((DriftInfo) activity.adapter.getItem(msg.arg1)).status = "1";
			activity.adapter.notifyDataSetChanged();
			return;
		}
		activity.listView.onRefreshComplete();
		if (activity.records != null) {
			if (activity.page == 1) {
				activity.loadedRecords.clear();
			}
			activity.loadedRecords.addAll(activity.records);
			// Rows are rebuilt from all of loadedRecords on every page. A record status of "0"
			// becomes "2" and any other value becomes "1", so statuses "0" and "1" give rows "2"
			// and "1".
			List<DriftInfo> rows = new ArrayList<DriftInfo>();
			for (BorrowInfo record : activity.loadedRecords) {
				DriftInfo row = new DriftInfo();
				row.title = record.book_title;
				row.status = "0".equals(record.status) ? "2" : "1";
				row.holder_name = record.borrow_user_name;
				row.update_time = record.update_time;
				rows.add(row);
			}
			// The top visible row is read before the new adapter is set and is restored for later
			// pages, so loading more does not jump back to the first row.
			int first = activity.listView.getRefreshableView().getFirstVisiblePosition();
			activity.adapter = new BorrowRecordAdapter(activity, rows);
			activity.adapter.setOnBackClickListener(new BorrowRecordBackListener(activity));
			activity.listView.setAdapter(activity.adapter);
			if (activity.page > 1) {
				activity.listView.getRefreshableView().setSelection(first);
			}
		} else {
			// A failed pull-up gives back its page++ so the same page is asked for next time.
			if (activity.page > 1) {
				activity.page--;
			}
			activity.toastMessageError(activity);
		}
		// Runs after both success and failure, so the empty text matches what is shown.
		activity.noTextView.setVisibility(activity.loadedRecords.isEmpty() ? View.VISIBLE : View.GONE);
	}
}

/**
 * The return button of a borrowed row: borrow.give_back with the record's borrow_id, then message
 * 101 (arg1 the row, obj the result).
 */
class BorrowRecordBackListener implements BorrowRecordAdapter.OnBackClickListener {

	private BorrowRecordActivity activity;

	BorrowRecordBackListener(BorrowRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBackClick(final int position) {
		final BorrowInfo info = new BorrowInfo();
		// Only borrow_id is sent. The position must index loadedRecords, which the rows mirror one
		// to one.
		info.borrow_id = activity.loadedRecords.get(position).borrow_id;
		MyActivity.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					result = BorrowDao.giveBack(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// result stays null if giveBack throws, and the handler takes a null obj as a
				// failure. The position travels in arg1 so the handler can update that row.
				activity.handler.obtainMessage(101, position, 0, result).sendToTarget();
			}
		});
	}
}
