/*
 * Shows one borrow record. onCreate binds the views and, when online, hands loadTask to the
 * inherited cachedThreadPool. DetailDriftBookLoader runs off the main thread, writes the record
 * into borrowItem and posts message 100. DetailDriftBookHandler then reads that field on the main
 * thread and fills the six text views, or shows the error toast. The activity fields are the only
 * channel between the two, so the loader must set borrowItem before it sends the message.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.BorrowDao;
import com.evvivo.h1h.model.BorrowInfo;
import com.evvivo.h1h.model.DonateInfo;

public class DetailDriftBookActivity extends MyActivity {

	private ImageView backButton;
	TextView nameText, statusText, fromUserText, toUserText, groupText, timeText;
	DonateInfo donateInfo;
	BorrowInfo borrowInfo;
	DonateInfo donateItem;
	BorrowInfo borrowItem;

	@SuppressLint("HandlerLeak")
	Runnable loadTask = new DetailDriftBookLoader(this);

	// 接收子线程更新的数据
	Handler handler = new DetailDriftBookHandler(this);

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		nameText = (TextView) findViewById(R.id.nameTx);
		statusText = (TextView) findViewById(R.id.statusTx);
		fromUserText = (TextView) findViewById(R.id.fromUserTx);
		toUserText = (TextView) findViewById(R.id.toUserTx);
		groupText = (TextView) findViewById(R.id.groupTx);
		timeText = (TextView) findViewById(R.id.timeTx);
		// 监听
		backButton.setOnClickListener(this);
	}

	/**
	 * Without a connection no task runs, so the views keep their layout text and only the
	 * no-network toast appears.
	 */
	private void loadData() {
		if (isNetworkConnected(this)) {
			cachedThreadPool.execute(loadTask);
		} else {
			toastMessageNoNet(this);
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
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_drift_book);
		initViews();
		loadData();
	}
}

/**
 * Loads the borrow record named by the "id" extra (borrow.borrow_detail) into borrowItem; null on
 * failure.
 */
class DetailDriftBookLoader implements Runnable {

	private DetailDriftBookActivity activity;

	DetailDriftBookLoader(DetailDriftBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.borrowInfo = new BorrowInfo();
		activity.borrowInfo.borrow_id = activity.getIntent().getStringExtra("id");
		// Cleared before the request so that a failed fetch leaves null. The handler turns null
		// into the error toast instead of showing an earlier record.
		activity.borrowItem = null;
		try {
			activity.borrowItem = BorrowDao.getBorrowDetail(activity.borrowInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sent whether or not the fetch threw; the handler chooses between showing data and
		// showing the error.
		activity.handler.sendEmptyMessage(100);
	}
}

/**
 * Shows the record: book, status ("0" still borrowed), who lent it, who borrowed it, group and
 * time.
 */
class DetailDriftBookHandler extends Handler {

	private DetailDriftBookActivity activity;

	DetailDriftBookHandler(DetailDriftBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		BorrowInfo item = activity.borrowItem;
		if (item != null) {
			activity.nameText.setText(item.book_title);
			// Any status other than "0", null included, is shown as returned.
			activity.statusText.setText("0".equals(item.status) ? "借阅中" : "已归还");
			activity.fromUserText.setText(item.from_user_name);
			activity.toUserText.setText(item.borrow_user_name);
			activity.groupText.setText(item.read_group_name);
			activity.timeText.setText(item.create_time);
		} else {
			activity.toastMessageError(activity);
		}
	}
}
