/*
 * Shows a group's borrow records a page at a time and lets the user confirm that a borrowed book
 * has been returned. onCreate wires the views, then loadData builds a query from the current page
 * and the "id" extra. It runs loadTask on cachedThreadPool, and the task posts message 100 to the
 * handler, which appends the page to records and creates or refreshes the BorrowRecordAdapter. The
 * adapter's back click reaches onBackClick, which stores the row position and shows the
 * ConfirmDialog. Confirming runs returnTask with that record's sn, and message 102 marks the row
 * as returned. The fields fetchedRecords, returnResult and selectedPosition are written on the
 * worker thread and read back on the main thread through the handler.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BorrowRecordAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.DriftTradeApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.view.custom.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class GroupBorrowRecordGroupActivity extends MyActivity implements BorrowRecordAdapter.OnBackClickListener,ConfirmDialog.ConfirmListener,PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private ImageView backButton;
	private PullToRefreshListView pullList;
	private BorrowRecordAdapter adapter;
	private TextView emptyText;
	private ConfirmDialog confirmDialog;
	private DriftInfo queryInfo;
	/**
	 * Holds only the latest page returned by the API, which the handler then appends to records.
	 */
	private List<DriftInfo> fetchedRecords;
	/**
	 * The same list object stays bound to the adapter for the activity's life, so later loads only
	 * need notifyDataSetChanged; it is emptied on pull-down.
	 */
	private List<DriftInfo> records = new ArrayList<DriftInfo>();
	/**
	 * One-based page number that loadData copies into queryInfo.now_page.
	 */
	private int page = 1;
	private String returnResult;
	/**
	 * Index into records of the row whose return is being confirmed, read later by returnTask and
	 * by message 102.
	 */
	private int selectedPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_borrow_record);
		onGroupMoreClick();
		loadData();
	}
	
	@SuppressWarnings("deprecation")
	private void onGroupMoreClick() {
		backButton = (ImageView) findViewById(R.id.back);
		pullList = (PullToRefreshListView) findViewById(R.id.mylist);
		emptyText = (TextView) findViewById(R.id.noText);
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		pullList.setOnRefreshListener(this);
		pullList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		backButton.setOnClickListener(this);
		pullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opens the member screen for the record's holder, passing this screen's "id"
				// extra on as "groupId".
				DriftInfo obj = (DriftInfo) parent.getAdapter().getItem(position);
				Intent intent=new Intent(GroupBorrowRecordGroupActivity.this,MemberDataActivity.class);
				intent.putExtra("userId", obj.holder);
				intent.putExtra("leader", getIntent().getStringExtra("leader"));
				intent.putExtra("groupId", getIntent().getStringExtra("id"));
				startActivity(intent);
			}
		});
	}
	
	private void loadData() {
		// A fresh query object is built on every load, so each request carries its own page;
		// returnTask reuses whichever query is current and only sets its sn.
		confirmDialog = new ConfirmDialog();
		confirmDialog.setListener(this);
		queryInfo = new DriftInfo();
		queryInfo.now_page = page;
		queryInfo.read_group_id = getIntent().getStringExtra("id");
		if (isNetworkConnected(GroupBorrowRecordGroupActivity.this)) {			
			// The network call runs off the main thread, and every UI change happens later in the
			// handler.
			cachedThreadPool.execute(loadTask);
		} else {
			toastMessageNoNet(GroupBorrowRecordGroupActivity.this);
		}
	}
	
	@Override
	public void onBackClick(int position) {
		selectedPosition = position;
		// Confirming leads to doDialogConfirm and cancelling to doDialogCancel, because this
		// activity is the dialog's listener.
		confirmDialog.showDialog(this, "", "确认该图书已被归还至书社", "取消", "确定");
	}

	@Override
	public void doDialogCancel(AlertDialog dialog) {
		dialog.cancel();
	}

	@Override
	public void doDialogConfirm(AlertDialog dialog, String message) {
		dialog.cancel();
		if (isNetworkConnected(GroupBorrowRecordGroupActivity.this)) {			
			cachedThreadPool.execute(returnTask);
		} else {
			toastMessageNoNet(GroupBorrowRecordGroupActivity.this);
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
	
	Runnable loadTask = new Runnable() {

		@Override
		public void run() {
			try {
				// If getDriftRecords throws, this null stays, so case 100 shows the empty text on
				// the first page.
				fetchedRecords = null;
				fetchedRecords = DriftTradeApi.getDriftRecords(queryInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		}
		
	};
	
	Runnable returnTask = new Runnable() {

		@Override
		public void run() {
			try {
				returnResult = null;
				// The record to return is identified by its sn, sent in the current query together
				// with its group id.
				queryInfo.sn = records.get(selectedPosition).sn;
				returnResult = DriftTradeApi.returnDrift(queryInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent even when the call throws; a null returnResult then shows an error toast.
			handler.sendEmptyMessage(102);
		}
	};
	
	// 100: record list loaded, 102: return confirmation finished
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Stops the pull indicator first, whether or not any data arrived.
				pullList.onRefreshComplete();
				if (fetchedRecords !=null) {
					pullList.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					// Pages accumulate: a first page of 10 rows followed by a second of 10 gives
					// 20 rows.
					records.addAll(fetchedRecords);
					if (adapter ==null) {
						adapter = new BorrowRecordAdapter(GroupBorrowRecordGroupActivity.this, records);
						adapter.setOnBackClickListener(GroupBorrowRecordGroupActivity.this);
						pullList.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				}else {
					// A failed load on a later page leaves the rows already shown in place.
					if (page == 1) {
						pullList.setVisibility(View.GONE);
						emptyText.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 102:
				if (returnResult != null) {
					// Marks the row as returned by setting status to "1" locally, with no reload.
					records.get(selectedPosition).status = "1";
					adapter.notifyDataSetChanged();
				}else {
					toastMessageError(GroupBorrowRecordGroupActivity.this);
				}
				break;
			}
		}
		
	};
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting to page 1 and clearing first makes the refreshed first page replace the rows
		// rather than add to them.
		page = 1;
		records.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page is appended to records by message 100.
		page = page + 1;
		loadData();
	}
}
