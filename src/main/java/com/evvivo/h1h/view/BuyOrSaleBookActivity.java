/*
 * Shows the signed-in user's bought or sold orders in a pull-to-refresh list split into four
 * status tabs, with badge counts on the first three, and lets the user cancel, ship or confirm
 * receipt of an order. Each network call runs as a Runnable on cachedThreadPool, stores its result
 * in a field and posts a code to uiHandler: 100 for an order page, 102 for a finished order action
 * and 105 for counts. uiHandler then updates the views on the main thread. orderQuery is the one
 * shared request object: tab clicks, paging, refresh broadcasts and actions all write to it before
 * a task reads it, so values such as status, now_page, id and express_no carry over between calls.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BuyOrSaleBookAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.OrderDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.OrderInfo;
import com.evvivo.h1h.model.OrderList;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.view.custom.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its adapter's row listener, the confirm dialog's listener and the list's pull-down and
 * pull-up listener, all registered in initView and initData.
 */
public class BuyOrSaleBookActivity extends MyActivity implements
		BuyOrSaleBookAdapter.OrderActionListener, ConfirmDialog.ConfirmListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private ImageView backButton;
	private TextView titleText;
	private TextView unpayText;
	private TextView unsendText;
	private TextView untakeText;
	private TextView successText;
	private TextView unpayCountText;
	private TextView unsendCountText;
	private TextView untakeCountText;
	private FrameLayout listFooter;
	private PullToRefreshListView orderListView;
	private ListView listView;
	private RelativeLayout emptyView;

	private BuyOrSaleBookAdapter adapter;
	/**
	 * Backing rows shared with the adapter; pages are appended here, and the list is cleared on
	 * every reset to page one.
	 */
	private List<OrderInfo> orders = new ArrayList<OrderInfo>();

	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	private View dialogView;
	private TextView dialogTitle;
	private TextView dialogClose;
	private ClearEditText expressNoEdit;
	private Button dialogConfirm;
	
	/**
	 * Index into orders of the row being acted on. It is set before each confirm or ship dialog
	 * and later used to look up the order id; the row is removed by that id when the action succeeds.
	 */
	private int selectedPosition = 0;
	/**
	 * Holds the "type" extra, with an empty extra falling back to "buy"; it picks buyer or seller
	 * filtering and is passed to the adapter and the detail screen.
	 */
	private String orderType;

	/**
	 * Reused request for listing and for each order action; buyer or seller is set once in
	 * initData, while status, now_page, id and express_no change as the user acts.
	 */
	private OrderInfo orderQuery;
	private OrderList orderResult;
	/**
	 * Carries only the buyer or seller id for the count request.
	 */
	private UserData countFilter;
	/**
	 * Latest badge counts; a count request that throws leaves the previous value in place.
	 */
	private UserData orderCounts;
	/**
	 * Non-null when the last cancel, ship or confirm call returned, null when it threw.
	 */
	private String operationResult;
	/**
	 * Page number, starting at 1, copied into orderQuery.now_page before each list request.
	 */
	private int nowPage = 1;
	private ConfirmDialog confirmDialog;

	/** 获取网络订单 **/
	Runnable loadOrdersTask = new Runnable() {
		@Override
		public void run() {
			try {
				orderResult = OrderDao.listOrders(orderQuery);
			} catch (Exception e) {
				orderResult = null;
				e.printStackTrace();
			}
			// Message 100 is sent after a failure too, so the handler always stops the refresh
			// indicator.
			uiHandler.sendEmptyMessage(100);
		}
	};

	/** 加载订单数量 **/
	Runnable loadCountsTask = new Runnable() {
		@Override
		public void run() {
			try {
				orderCounts = UserDao.getUserOrderCount(countFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after a failure too; case 105 skips the update when orderCounts is null.
			uiHandler.sendEmptyMessage(105);
		}
	};

	/** 主动取消订单 **/
	Runnable cancelOrderTask = new Runnable() {
		@Override
		public void run() {
			try {
				operationResult = OrderDao.cancelOrder(orderQuery);
			} catch (Exception e) {
				operationResult = null;
				e.printStackTrace();
			}
			// Cancel, ship and confirm share message 102 and operationResult, so the handler
			// treats their outcomes alike.
			uiHandler.sendEmptyMessage(102);
		}
	};

	/** 发货 **/
	Runnable shipOrderTask = new Runnable() {
		@Override
		public void run() {
			try {
				operationResult = OrderDao.deliverOrder(orderQuery);
			} catch (Exception e) {
				operationResult = null;
				e.printStackTrace();
			}
			uiHandler.sendEmptyMessage(102);
		}
	};

	/** 确认收货 **/
	Runnable receiveOrderTask = new Runnable() {
		@Override
		public void run() {
			try {
				operationResult = OrderDao.confirmOrder(orderQuery);
			} catch (Exception e) {
				operationResult = null;
				e.printStackTrace();
			}
			uiHandler.sendEmptyMessage(102);
		}
	};

	/**
	 * Created on the activity's thread, so its messages are handled there and view updates stay
	 * out of the pool tasks.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// The refresh indicator is stopped first, whatever the outcome.
				orderListView.onRefreshComplete();
				if (orderResult != null) {
					if (orderResult.list.size() > 0) {
						listFooter.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						// Pages are appended, so pull-up results pile up below earlier ones; every
						// reset clears orders beforehand.
						orders.addAll(orderResult.list);
						// adapter is null after every reset, so the first non-empty page after one
						// builds a fresh adapter with the current orderType and attaches it.
						if (adapter == null) {
							adapter = new BuyOrSaleBookAdapter(BuyOrSaleBookActivity.this, orders,orderType);
							adapter.setBuyorSaleInterface(BuyOrSaleBookActivity.this);
							orderListView.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// A failed first page shows the empty view; a failed later page only shows a
					// toast.
					if (nowPage == 1) {
						listFooter.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						showToast(BuyOrSaleBookActivity.this, "已无更多图书");
					}
				}
				break;

			case 102:
				// 订单操作成功后从列表移除该订单
				if (operationResult != null) {
					// The row is found by the acted order's id, since a tab switch or a reload may
					// have changed the rows (and dropped the adapter) while the action ran.
					for (int i = 0; i < orders.size(); i++) {
						if (orders.get(i).id.equals(orderQuery.id)) orders.remove(i--);
					}
					// adapter can be null here when a reset happened while the action ran.
					if (adapter != null) adapter.notifyDataSetChanged();
					// Counts are reloaded so the badges follow the order that left this tab.
					if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
						cachedThreadPool.execute(loadCountsTask);
					} else {
						toastMessageNoNet(BuyOrSaleBookActivity.this);
					}
				}

				break;

			case 105:
				// 各状态订单数量
				if (orderCounts != null) {
					// Counts arrive as strings and a badge is hidden only for exactly "0"; for
					// example "3" shows a badge reading 3.
					if (!"0".equals(orderCounts.wait_pay_count)) {
						unpayCountText.setVisibility(View.VISIBLE);
						unpayCountText.setText(orderCounts.wait_pay_count);
					} else {
						unpayCountText.setVisibility(View.GONE);
					}

					if (!"0".equals(orderCounts.wait_deliver_count)) {
						unsendCountText.setVisibility(View.VISIBLE);
						unsendCountText
								.setText(orderCounts.wait_deliver_count);
					} else {
						unsendCountText.setVisibility(View.GONE);
					}

					if (!"0".equals(orderCounts.wait_confirm_count)) {
						untakeCountText.setVisibility(View.VISIBLE);
						untakeCountText
								.setText(orderCounts.wait_confirm_count);
					} else {
						untakeCountText.setVisibility(View.GONE);
					}
				}

				break;

			default:
				break;
			}
		}
	};
	/**
	 * Any broadcast with action "action.refreshBuyorSale" triggers the same reset as a pull-down:
	 * back to page 1 under the current status tab.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.refreshBuyorSale")) {
				nowPage = 1;
				orderQuery.now_page = nowPage;
				orders.clear();
				// Notifying before dropping the adapter lets the list show the cleared rows until
				// the next page builds a new adapter.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				adapter = null;
				if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
					cachedThreadPool.execute(loadOrdersTask);
				} else {
					toastMessageNoNet(BuyOrSaleBookActivity.this);
				}
			} 
		}
	};
	/**
	 * Registers the refresh receiver, which onDestroy unregisters, and resolves orderType before
	 * the view lookups.
	 */
	private void initView()
	{
		intentFilter.addAction("action.refreshBuyorSale");
		registerReceiver(refreshReceiver, intentFilter);
		if ("".equals(getIntent().getStringExtra("type"))) {
			orderType = "buy";
		} else {
			orderType = getIntent().getStringExtra("type");
		}

		backButton = (ImageView) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		unpayText = (TextView) findViewById(R.id.unpayTx);
		unsendText = (TextView) findViewById(R.id.unsendTx);
		untakeText = (TextView) findViewById(R.id.untakeTx);
		successText = (TextView) findViewById(R.id.successTx);
		unpayCountText = (TextView) findViewById(R.id.unpayNumTx);
		unsendCountText = (TextView) findViewById(R.id.unsendNumTx);
		untakeCountText = (TextView) findViewById(R.id.untakeNumTx);
		listFooter = (FrameLayout) findViewById(R.id.listFt);
		orderListView = (PullToRefreshListView) findViewById(R.id.mylist);
		// The inner ListView of the pull-to-refresh wrapper.
		listView = orderListView.getRefreshableView();
		emptyView = (RelativeLayout) findViewById(R.id.noOrderRt);

		// BOTH enables pull-down to reload page 1 and pull-up to load the next page.
		orderListView.setMode(PullToRefreshBase.Mode.BOTH);
		orderListView.setOnRefreshListener(this);
		orderListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
		// Clicks go to onClick below, which first passes them to the base class.
		backButton.setOnClickListener(this);
		unpayText.setOnClickListener(this);
		unsendText.setOnClickListener(this);
		untakeText.setOnClickListener(this);
		successText.setOnClickListener(this);
	}
	/**
	 * Builds the list and count requests for the id stored under "userId" (empty string if
	 * absent), starts on status "0" and fires both requests.
	 */
	private void initData()
	{
		confirmDialog = new ConfirmDialog();
		confirmDialog.setListener(this);
		orderQuery = new OrderInfo();
		orderQuery.now_page = nowPage;
		countFilter = new UserData();
		// An orderType other than "buy" or "sale" matches neither branch, leaving buyer, seller
		// and the title unset.
		if (orderType.equals("buy")) {

			titleText.setText("我买入的");
			orderQuery.buyer = MyApplication.userSharePre.getString(
					"userId", "");
			countFilter.buyer = MyApplication.userSharePre.getString(
					"userId", "");
		} else if (orderType.equals("sale")) {

			titleText.setText("我卖出的");
			orderQuery.seller = MyApplication.userSharePre.getString(
					"userId", "");
			countFilter.seller = MyApplication.userSharePre.getString(
					"userId", "");
		}

		orderQuery.status = "0";

		// Both requests run in parallel, so messages 100 and 105 can arrive in either order.
		if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
			cachedThreadPool.execute(loadOrdersTask);
			cachedThreadPool.execute(loadCountsTask);
		} else {
			toastMessageNoNet(BuyOrSaleBookActivity.this);
		}
	}
	/**
	 * Opens the detail screen for the tapped row, passing its id and the same buy or sale type.
	 */
	@Override
	public void onItemClick(int position) {
		OrderInfo order = (OrderInfo) adapter.getItem(position);
		Intent orderIntent = new Intent(BuyOrSaleBookActivity.this,
				TranscationDetailActivity.class);
		orderIntent.putExtra("orderId", order.id);
		if (orderType.equals("buy")) {
			orderIntent.putExtra("type", "buy");
		} else {
			orderIntent.putExtra("type", "sale");
		}
		startActivity(orderIntent);
	}

	/**
	 * The adapter reports the row's button label: "确认收货" opens a yes/no dialog tagged "send",
	 * handled in doDialogConfirm, and "确认发货" opens the tracking-number dialog. Any other label
	 * does nothing.
	 */
	@Override
	public void onConfirmClick(int position, String status) {
		// 确认收货
		if ("确认收货".equals(status)) {
			selectedPosition = position;
			confirmDialog.showDialog(this, "send", "确认收货？", "取消", "确认");
		} else if ("确认发货".equals(status)) {
			// 输入快递单号
			selectedPosition = position;
			OrderInfo order = (OrderInfo) adapter.getItem(position);
			showShipDialog(order.id);
		}
	}

	/**
	 * Inflates a new dialog on each call, reusing a list-creation layout with its title and hint
	 * changed. The order id is captured now, so the shipped order does not depend on
	 * selectedPosition later.
	 */
	public void showShipDialog(final String orderId) {
		dialogView = getLayoutInflater().inflate(R.layout.dialog_create_booklist, null);
		dialogTitle = (TextView) dialogView.findViewById(R.id.title);
		dialogClose = (TextView) dialogView.findViewById(R.id.closeTx);
		expressNoEdit = (ClearEditText) dialogView.findViewById(R.id.titleEv);
		dialogConfirm = (Button) dialogView.findViewById(R.id.confirmBtn);

		dialogTitle.setText("确认发货");
		expressNoEdit.setHint("请输入快递单号");

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialogView);
		dialog = dialogBuilder.show();

		dialogClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialogConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty tracking number leaves the dialog open and sends nothing.
				if (!"".equals(expressNoEdit.getText().toString())) {
					// Both values are written onto the shared orderQuery, where express_no stays
					// set for later requests.
					orderQuery.id = orderId;
					orderQuery.express_no = expressNoEdit.getText().toString();
					dialog.cancel();
					if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
						cachedThreadPool.execute(shipOrderTask);
					} else {
						toastMessageNoNet(BuyOrSaleBookActivity.this);
					}
					
				}
			}
		});
	}

	/**
	 * Opens a yes/no dialog tagged "cancle", the tag doDialogConfirm checks.
	 */
	@Override
	public void onCancelClick(int position) {
		selectedPosition = position;
		confirmDialog.showDialog(this, "cancle", "确认取消订单？", "取消", "确认");
	}

	@Override
	public void doDialogCancel(AlertDialog alertDialog) {
		alertDialog.cancel();
	}

	/**
	 * Looks up the row saved in selectedPosition, copies its id onto orderQuery, then starts
	 * cancelOrderTask for "cancle" or receiveOrderTask for "send"; either reports back as message
	 * 102.
	 */
	@Override
	public void doDialogConfirm(AlertDialog alertDialog, String status) {
		alertDialog.cancel();
		OrderInfo order = (OrderInfo) adapter.getItem(selectedPosition);
		orderQuery.id = order.id;
		if ("cancle".equals(status)) {
			if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
				cachedThreadPool.execute(cancelOrderTask);
			} else {
				toastMessageError(BuyOrSaleBookActivity.this);
			}
		} else if ("send".equals(status)) {
			if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
				cachedThreadPool.execute(receiveOrderTask);
			} else {
				toastMessageError(BuyOrSaleBookActivity.this);
			}
		}

	}

	/**
	 * Each status tab highlights itself, sets orderQuery.status ("0" for unpayTx, "1" for
	 * unsendTx, "2" for untakeTx, "3" for successTx) and reloads from page 1.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.unpayTx:
			unpayText.setBackgroundResource(R.drawable.btn_order_yellow_deep);
			unpayText.setTextColor(getResources().getColor(R.color.bg_white));
			unsendText
					.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			unsendText.setTextColor(getResources().getColor(R.color.bg_yellow));
			untakeText
					.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			untakeText
					.setTextColor(getResources().getColor(R.color.bg_yellow));
			successText
					.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			successText.setTextColor(getResources()
					.getColor(R.color.bg_yellow));

			// Only the selected tab is unclickable, so tapping it again cannot reload it; the
			// other three are re-enabled.
			unpayText.setClickable(false);
			unsendText.setClickable(true);
			untakeText.setClickable(true);
			successText.setClickable(true);

			orderQuery.status = "0";
			nowPage = 1;
			orderQuery.now_page = nowPage;
			// Clearing orders and dropping the adapter makes case 100 build a new adapter for the
			// new tab.
			orders.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			adapter = null;

			if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
				cachedThreadPool.execute(loadOrdersTask);
			} else {
				toastMessageNoNet(BuyOrSaleBookActivity.this);
			}

			break;

		case R.id.unsendTx:
			unpayText.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			unpayText.setTextColor(getResources().getColor(R.color.bg_yellow));
			unsendText.setBackgroundResource(R.drawable.btn_order_yellow_deep);
			unsendText.setTextColor(getResources().getColor(R.color.bg_white));
			untakeText
					.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			untakeText
					.setTextColor(getResources().getColor(R.color.bg_yellow));
			successText
					.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			successText.setTextColor(getResources()
					.getColor(R.color.bg_yellow));

			unpayText.setClickable(true);
			unsendText.setClickable(false);
			untakeText.setClickable(true);
			successText.setClickable(true);
			orderQuery.status = "1";
			nowPage = 1;
			orderQuery.now_page = nowPage;
			orders.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			adapter = null;

			if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
				cachedThreadPool.execute(loadOrdersTask);
			} else {
				toastMessageNoNet(BuyOrSaleBookActivity.this);
			}

			break;

		case R.id.untakeTx:
			unpayText.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			unpayText.setTextColor(getResources().getColor(R.color.bg_yellow));
			unsendText
					.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			unsendText.setTextColor(getResources().getColor(R.color.bg_yellow));
			untakeText.setBackgroundResource(R.drawable.btn_order_yellow_deep);
			untakeText.setTextColor(getResources().getColor(R.color.bg_white));
			successText
					.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			successText.setTextColor(getResources()
					.getColor(R.color.bg_yellow));

			unpayText.setClickable(true);
			unsendText.setClickable(true);
			untakeText.setClickable(false);
			successText.setClickable(true);
			orderQuery.status = "2";
			nowPage = 1;
			orderQuery.now_page = nowPage;
			orders.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			adapter = null;

			if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
				cachedThreadPool.execute(loadOrdersTask);
			} else {
				toastMessageNoNet(BuyOrSaleBookActivity.this);
			}

			break;

		case R.id.successTx:
			unpayText.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			unpayText.setTextColor(getResources().getColor(R.color.bg_yellow));
			unsendText
					.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			unsendText.setTextColor(getResources().getColor(R.color.bg_yellow));
			untakeText
					.setBackgroundResource(R.drawable.btn_order_yellow_fleet);
			untakeText
					.setTextColor(getResources().getColor(R.color.bg_yellow));
			successText.setBackgroundResource(R.drawable.btn_order_yellow_deep);
			successText.setTextColor(getResources().getColor(R.color.bg_white));

			unpayText.setClickable(true);
			unsendText.setClickable(true);
			untakeText.setClickable(true);
			successText.setClickable(false);
			orderQuery.status = "3";
			nowPage = 1;
			orderQuery.now_page = nowPage;
			orders.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			adapter = null;

			if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
				cachedThreadPool.execute(loadOrdersTask);
			} else {
				toastMessageNoNet(BuyOrSaleBookActivity.this);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * initView must run before initData, which reads orderType and titleText set there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_or_sale_book);
		initView();
		initData();
	}

	/**
	 * Pairs with the registerReceiver call in initView.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * Same reset as a tab switch, but it keeps the current status.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		nowPage = 1;
		orderQuery.now_page = nowPage;
		orders.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		adapter = null;
		if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
			cachedThreadPool.execute(loadOrdersTask);
		} else {
			toastMessageNoNet(BuyOrSaleBookActivity.this);
			// No message 100 will arrive, so the indicator is ended through completeRefreshLater
			// instead of the handler.
			completeRefreshLater(orderListView);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the next page; for example, after pages 1 and 2 are shown, nowPage becomes 3.
		nowPage++;
		orderQuery.now_page = nowPage;
		if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
			cachedThreadPool.execute(loadOrdersTask);
		} else {
			// Offline, the page is rolled back so the next pull-up asks for the same page again.
			nowPage--;
			orderQuery.now_page = nowPage;
			toastMessageNoNet(BuyOrSaleBookActivity.this);
			completeRefreshLater(orderListView);
		}
	}

	/**
	 * Only the badge counts are reloaded when the screen comes back; the rows are kept.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (isNetworkConnected(BuyOrSaleBookActivity.this)) {
			cachedThreadPool.execute(loadCountsTask);
		} else {
			toastMessageNoNet(BuyOrSaleBookActivity.this);
		}
	}

}
