/*
 * Shows one book, chosen by ISBN, with the group's drift records grouped by type and up to three
 * books from the same series. initData registers for two broadcasts and starts loadBookRunnable,
 * which fetches a DriftTypeList on the pool and posts message 100. The handler saves the book
 * fields to bookSharePre and fills the header, the series slots and the expandable list. Tapping a
 * series slot or receiving the drift-book broadcast changes isbn and calls onGroupMoreClick, which
 * clears the list and fetches again. The receiver is registered in initData and unregistered in
 * onDestroy.
 */
package com.evvivo.h1h.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.DriftTypeAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.DriftType;
import com.evvivo.h1h.model.DriftTypeList;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupBookDetailActivity extends MyActivity implements DriftTypeAdapter.OnChildClickListener {
	/**
	 * The current book; series taps and the drift-book broadcast replace it before a reload.
	 */
	private String isbn;

	private ImageView backView, bookImageView;
	private TextView bookNameView, authorView, detailView;
	private RelativeLayout scanLayout;

	private TextView groupView;// 小组藏书
	private ExpandableListView exListView;

	private RelativeLayout seriesLayout, series1Layout, series2Layout, series3Layout;
	private ImageView series1Image, series2Image, series3Image;
	private TextView allSeriesView, series1Title, series2Title, series3Title;

	private DriftScoreInfo scoreInfo;
	private DriftTypeList driftTypeList;
	/**
	 * The list the adapter displays; each reload must clear it first, because the handler appends
	 * to it.
	 */
	private List<DriftType> driftTypes = new ArrayList<DriftType>();
	private DriftTypeAdapter driftTypeAdapter;

	private void initViews() {
		backView = (ImageView) findViewById(R.id.back);
		bookImageView = (ImageView) findViewById(R.id.bookImg);
		bookNameView = (TextView) findViewById(R.id.bookNameTx);
		authorView = (TextView) findViewById(R.id.authorTx);
		detailView = (TextView) findViewById(R.id.detailTx);
		scanLayout = (RelativeLayout) findViewById(R.id.scanRt);
		groupView = (TextView) findViewById(R.id.groupTx);
		exListView = (ExpandableListView) findViewById(R.id.exListView);

		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 20);

		seriesLayout = (RelativeLayout) findViewById(R.id.seriesRt);
		allSeriesView = (TextView) findViewById(R.id.allSeriesTx);
		series1Layout = (RelativeLayout) findViewById(R.id.series1Rt);
		series1Image = (ImageView) findViewById(R.id.series1Img);
		series1Title = (TextView) findViewById(R.id.series1Tx);
		series2Layout = (RelativeLayout) findViewById(R.id.series2Rt);
		series2Image = (ImageView) findViewById(R.id.series2Img);
		series2Title = (TextView) findViewById(R.id.series2Tx);
		series3Layout = (RelativeLayout) findViewById(R.id.series3Rt);
		series3Image = (ImageView) findViewById(R.id.series3Img);
		series3Title = (TextView) findViewById(R.id.series3Tx);

		backView.setOnClickListener(this);
		detailView.setOnClickListener(this);
		scanLayout.setOnClickListener(this);
		allSeriesView.setOnClickListener(this);
		series1Layout.setOnClickListener(this);
		series2Layout.setOnClickListener(this);
		series3Layout.setOnClickListener(this);
	}

	private void initData() {
		// Finishing the screen and reloading it are both driven by these two actions in
		// bookActionReceiver.
		intentFilter.addAction(broadcastGroupBorrowNext);
		intentFilter.addAction(broadcastGroupDriftBook);
		registerReceiver(bookActionReceiver, intentFilter);

		isbn = getIntent().getStringExtra("isbn");
		// scoreInfo is reused as the request, and its isbn is set when the runnable runs, so a
		// reload picks up the latest isbn.
		scoreInfo = new DriftScoreInfo();
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadBookRunnable);
		} else {
			toastMessageNoNet(this);
		}
	}

	public void onGroupMoreClick() {
		// Clearing the rows and notifying the adapter empties the list before the new fetch, so
		// old groups are not shown together with the new ones.
		driftTypes.clear();
		if (driftTypeAdapter != null)
			driftTypeAdapter.notifyDataSetChanged();
		driftTypeAdapter = null;
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadBookRunnable);
		} else {
			toastMessageNoNet(this);
		}
	}

	@Override
	public void onChildClick(int groupPosition, int childPosition) {
		// Indexes into driftTypes, the same list the adapter shows, so the positions match.
		DriftInfo info = driftTypes.get(groupPosition).list.get(childPosition);
		Intent intent = new Intent(this, DriftRecordActivity.class);
		intent.putExtra("sn", info.sn);
		intent.putExtra("donater", info.donaterName);
		intent.putExtra("type", "group");
		startActivity(intent);
	}

	/**
	 * index must be below seriesList.size(); the handler calls this only for slots that exist.
	 */
	public void showSeries(TextView view, ImageView imageView, int index) {
		ImageLoader.loadImageWithPlaceholder(GroupBookDetailActivity.this, driftTypeList.seriesList.get(index).image,
				imageView, R.drawable.load_image);
		view.setText(driftTypeList.seriesList.get(index).title);
	}

	@Override
	public void onMoreClick(int groupPosition, int childPosition) {
		DriftInfo info = driftTypes.get(groupPosition).list.get(childPosition);
		Intent intent = new Intent(this, BookDriftDetailActivity.class);
		intent.putExtra("isbn", isbn);
		intent.putExtra("type", info.status);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.detailTx:
			strActivity(this, BookDetailActivity.class);
			break;
		case R.id.scanRt:
			strActivity(this, CaptureBookActivity.class);
			break;
		case R.id.allSeriesTx:
			Intent intent = new Intent(this, SameSeriesBookActivity.class);
			intent.putExtra("isbn", isbn);
			startActivity(intent);
			break;
		case R.id.series1Rt:
			// Replaces the book with the series entry's isbnExt and reloads this same screen, then
			// scrolls back near the top.
			isbn = driftTypeList.seriesList.get(0).isbnExt;
			onGroupMoreClick();
			ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView);
			scrollView1.smoothScrollTo(0, 20);
			break;
		case R.id.series2Rt:
			isbn = driftTypeList.seriesList.get(1).isbnExt;
			onGroupMoreClick();
			ScrollView scrollView2 = (ScrollView) findViewById(R.id.scrollView);
			scrollView2.smoothScrollTo(0, 20);
			break;
		case R.id.series3Rt:
			isbn = driftTypeList.seriesList.get(2).isbnExt;
			onGroupMoreClick();
			ScrollView scrollView3 = (ScrollView) findViewById(R.id.scrollView);
			scrollView3.smoothScrollTo(0, 20);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_book_detail);
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initData, so the receiver is released when the screen is
		// destroyed.
		unregisterReceiver(bookActionReceiver);
	}

	Runnable loadBookRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				scoreInfo.isbn = isbn;
				driftTypeList = DriftApi.getDriftBookDetailWithSeries(scoreInfo);
			} catch (Exception e) {
				e.printStackTrace();
				driftTypeList = null;
			}
			uiHandler.sendEmptyMessage(100);
		}
	};

	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if (driftTypeList != null) {
					// The book fields are saved with commit. The drift-book broadcast reads "isbn"
					// back from these preferences.
					Editor e = MyApplication.bookSharePre.edit();
					e.putString("image", driftTypeList.bookInfo.image);
					e.putString("name", driftTypeList.bookInfo.title);
					e.putString("author", driftTypeList.bookInfo.author);
					e.putString("publisher", driftTypeList.bookInfo.publisher);
					e.putString("pubdate", driftTypeList.bookInfo.pubdate);
					e.putString("pages", driftTypeList.bookInfo.pages);
					e.putString("price", driftTypeList.bookInfo.price);
					e.putString("summary", driftTypeList.bookInfo.summary);
					e.putString("isbn", driftTypeList.bookInfo.isbn);
					e.commit();

					ImageLoader.loadImageWithPlaceholder(GroupBookDetailActivity.this,
							driftTypeList.bookInfo.image, bookImageView, R.drawable.load_image);
					bookNameView.setText(driftTypeList.bookInfo.title);
					authorView.setText(driftTypeList.bookInfo.author);
					// Header text is the group name from groupSharePre followed by the total in
					// full-width brackets, e.g. name "A" and total 12 give "A（12）".
					groupView.setText(MyApplication.groupSharePre.getString("groupName", "") + "（"
							+ driftTypeList.total + "）");

					// Series slots: 0 entries hides the section, 1 or 2 fill those slots and leave
					// the rest INVISIBLE so the layout keeps its space, and 5 entries fill only
					// slots 0 to 2.
					if (driftTypeList.seriesList.size() == 0) {
						seriesLayout.setVisibility(View.GONE);
					} else {
						seriesLayout.setVisibility(View.VISIBLE);
						if (driftTypeList.seriesList.size() == 1) {
							showSeries(series1Title, series1Image, 0);
							series2Layout.setVisibility(View.INVISIBLE);
							series3Layout.setVisibility(View.INVISIBLE);
						} else if (driftTypeList.seriesList.size() == 2) {
							showSeries(series1Title, series1Image, 0);
							showSeries(series2Title, series2Image, 1);
							series2Layout.setVisibility(View.VISIBLE);
							series3Layout.setVisibility(View.INVISIBLE);
						} else if (driftTypeList.seriesList.size() > 2) {
							showSeries(series1Title, series1Image, 0);
							showSeries(series2Title, series2Image, 1);
							showSeries(series3Title, series3Image, 2);
							series2Layout.setVisibility(View.VISIBLE);
							series3Layout.setVisibility(View.VISIBLE);
						}
					}

					// Appends to driftTypes, which onGroupMoreClick has just cleared, so the list
					// holds only this book's types.
					driftTypes.addAll(driftTypeList.types);
					driftTypeAdapter = new DriftTypeAdapter(GroupBookDetailActivity.this, driftTypes);
					exListView.setAdapter(driftTypeAdapter);
					driftTypeAdapter.setChildClickListener(GroupBookDetailActivity.this);
					// Every group starts expanded, so the measured height covers all of the
					// children.
					for (int i = 0; i < driftTypeAdapter.getGroupCount(); i++) {
						exListView.expandGroup(i);
					}
					MyActivity.setExListViewHeightBasedOnChildren(exListView);
				} else {
					toastMessageError(GroupBookDetailActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver bookActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The borrow-next action closes the screen. The drift-book action reloads with the
			// isbn saved in preferences, or "" if none is stored.
			if (action.equals(broadcastGroupBorrowNext)) {
				finish();
			} else if (action.equals(broadcastGroupDriftBook)) {
				isbn = MyApplication.bookSharePre.getString("isbn", "");
				onGroupMoreClick();
			}
		}
	};
}
