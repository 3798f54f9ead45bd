/*
 * Shows one order to either its buyer or, when the intent extra "type" is "sale", its seller, and
 * lets them pay, cancel, ship or confirm receipt. initData starts loadOrderTask on the shared
 * thread pool, and the task posts message 105 to messageHandler. On the main thread that handler
 * copies the totals, renders the order through showOrder and then loads the other party. Each
 * order action runs as a Runnable that fills orderRequest, calls OrderDao and posts 103, so it
 * needs loadOrderTask to have created orderRequest first. Payment goes from PaymentDialog through
 * PaymentTask, and a successful payment reloads the order.
 */
package com.evvivo.h1h.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.ShoppingCarBookAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.OrderDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.ChatUserInfo;
import com.evvivo.h1h.model.OrderInfo;
import com.evvivo.h1h.model.Payment;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.DateUtil;
import com.evvivo.h1h.view.custom.ConfirmDialog;
import com.evvivo.h1h.view.custom.PaymentDialog;
import com.evvivo.h1h.view.custom.RushBuyCountDownTimerView;
import com.evvivo.h1h.view.custom.ShareDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Confirm-dialog and payment-dialog callbacks, along with chat-user lookups, all land on this
 * activity.
 */
public class TranscationDetailActivity extends MyActivity implements
		ConfirmDialog.ConfirmListener, PaymentDialog.PaymentListener,
		RongIM.UserInfoProvider {

	private ImageView backImg;
	private ImageView shareImgView;
	private RushBuyCountDownTimerView countDownView;
	private RelativeLayout expressRt;
	private TextView expressCodeTx;
	private RelativeLayout addressRt;
	private TextView consigneeTx;
	private TextView addressTx;
	private TextView salerTx;
	private RelativeLayout talkRt;
	private ListView listView;
	private TextView transTypeTx;
	private TextView totalTx;
	private TextView idTx;
	private TextView createTx;
	private TextView timeTx;
	private RelativeLayout completeTimeRt;
	private RelativeLayout bottomRt;
	private Button cancelBtn;
	private Button payBtn;

	// paymentDialog
	private PaymentDialog paymentDialog;
	/**
	 * Holds the last style picked in doPayment; handleCharge reads it to tell balance payments
	 * from ones that open a payment screen.
	 */
	private String paymentType = "alipay";

	// confirmDialog
	private ConfirmDialog confirmDialog;

	// sendGoodDialog
	private View dialogView;
	private TextView dialogTitle;
	private TextView dialogClose;
	private android.app.AlertDialog alertDialog;
	private AlertDialog.Builder dialogBuilder;
	private ClearEditText expressInput;
	private Button confirmBtn;

	private ShareDialog shareHelper;

	// tell ur friend dialog
	private Dialog shareDialog;
	private ImageView closeImg;
	private ImageView tellImg;
	private RelativeLayout remindRt;
	private ImageView remindImg;

	/**
	 * Both are copied from orderDetail on message 105; total is shown with a currency sign and
	 * handed to the payment dialog with account.
	 */
	private String account, total;
	/**
	 * orderRequest is created by loadOrderTask and then reused by the cancel, ship and confirm
	 * tasks, which set its id each time; orderDetail is written on a worker thread and read on the
	 * main thread after message 105.
	 */
	private OrderInfo orderRequest, orderDetail;
	/**
	 * partnerInfo stays null until loadPartnerTask returns, so the chat click does nothing before
	 * then.
	 */
	private UserData partnerRequest, partnerInfo;
	private String mobile = "";
	private ShoppingCarBookAdapter goodsAdapter;
	/**
	 * Seconds since the timestamp that starts the current status: create_time, pay_time or
	 * deliver_time.
	 */
	private long elapsedSeconds = 0;
	private String[] timeParts;
	/**
	 * Written by each action task; the 103 handler counts any non-null value as success.
	 */
	private String operationResult;

	/**
	 * Pattern "######0.00" gives at least one integer digit and exactly two decimals, so 3.5
	 * becomes "3.50".
	 */
	public DecimalFormat df;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transcation_detail);
		//
		// 初始化id
		//
		onGroupMoreClick();
		//
		// 初始化内容
		//
		initData();

		// share SDK and RongIM user info provider
		ShareSDK.initSDK(this);
		// Chat user names and avatars are resolved through getUserInfo below.
		RongIM.setUserInfoProvider(this, true);
	}

	/**
	 * Binds the views and routes their clicks to onClick.
	 */
	private void onGroupMoreClick() {
		backImg = (ImageView) findViewById(R.id.back);
		shareImgView = (ImageView) findViewById(R.id.shareImg);
		countDownView = (RushBuyCountDownTimerView) findViewById(R.id.timerView);
		expressRt = (RelativeLayout) findViewById(R.id.expressRt);
		expressCodeTx = (TextView) findViewById(R.id.expressCodeTx);
		addressRt = (RelativeLayout) findViewById(R.id.addressRt);
		consigneeTx = (TextView) findViewById(R.id.consigneeTx);
		addressTx = (TextView) findViewById(R.id.addressTx);
		salerTx = (TextView) findViewById(R.id.salerTx);
		talkRt = (RelativeLayout) findViewById(R.id.talkRt);
		listView = (ListView) findViewById(R.id.listView);
		transTypeTx = (TextView) findViewById(R.id.transTypeTx);
		totalTx = (TextView) findViewById(R.id.totalTx);
		idTx = (TextView) findViewById(R.id.idTx);
		createTx = (TextView) findViewById(R.id.createTx);
		timeTx = (TextView) findViewById(R.id.timeTx);
		completeTimeRt = (RelativeLayout) findViewById(R.id.completeTimeRt);
		bottomRt = (RelativeLayout) findViewById(R.id.bottomRt);
		cancelBtn = (Button) findViewById(R.id.cancleBtn);
		payBtn = (Button) findViewById(R.id.payBtn);

		backImg.setOnClickListener(this);
		consigneeTx.setOnClickListener(this);
		shareImgView.setOnClickListener(this);
		talkRt.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
		expressRt.setOnClickListener(this);

		// The seller view has no share button.
		if ("sale".equals(getIntent().getStringExtra("type"))) {
			shareImgView.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills the screen from a loaded order and picks the buttons and countdown for its status;
	 * called from the 105 handler with a non-null order.
	 */
	private void showOrder(OrderInfo info) {

		if (info != null) {
			goodsAdapter = new ShoppingCarBookAdapter(info.goods,
					TranscationDetailActivity.this);
			listView.setAdapter(goodsAdapter);
			setListViewHeightBasedOnChildren(listView);
		}
		if ("sale".equals(getIntent().getStringExtra("type"))) {
			salerTx.setText(info.buyer_name);
		} else {
			salerTx.setText(info.shop_name);
		}
		totalTx.setText("\uffe5" + total);

		// Integer.valueOf throws on a non-numeric status. The button text set per branch also
		// decides what onClick does with payBtn.
		switch (Integer.valueOf(info.status)) {
		// With zero digits and an empty action, the timeout listener does nothing for status -1,
		// and the same holds for 3.
		case -1:
			bottomRt.setVisibility(View.GONE);
			countDownView.showOrderCountdown(0, 0, info,
					getIntent().getStringExtra("type"), "", "");
			break;
		case 0:
			completeTimeRt.setVisibility(View.GONE);
			// Example: an order created 300 s ago gives elapsedSeconds 300, so 900 − 300 = 600 s
			// remain and go to DateUtil.splitDuration.
			elapsedSeconds = (System.currentTimeMillis() / 1000)
					- Long.valueOf(info.create_time);
			if ("sale".equals(getIntent().getStringExtra("type"))) {
				bottomRt.setVisibility(View.GONE);
			} else {
				bottomRt.setVisibility(View.VISIBLE);
				cancelBtn.setText("取消交易");
				payBtn.setText("付款");
			}
			timeParts = DateUtil.splitDuration(15 * 60 - elapsedSeconds);
			// Holds whenever elapsedSeconds ≥ 0, that is, when create_time is not later than the
			// device clock.
			if (15 * 60 - elapsedSeconds <= 15 * 60) {
				countDownView.showOrderCountdown(
						Integer.valueOf(timeParts[1]),
						Integer.valueOf(timeParts[2]), info,
						getIntent().getStringExtra("type"), timeParts[0],
						"cancel");
				countDownView.startTimer();
			}
			break;
		case 1:
			completeTimeRt.setVisibility(View.GONE);
			if ("sale".equals(getIntent().getStringExtra("type"))) {
				bottomRt.setVisibility(View.VISIBLE);
				cancelBtn.setText("取消订单");
				payBtn.setText("确认发货");
			} else {
				bottomRt.setVisibility(View.GONE);
			}
			elapsedSeconds = (System.currentTimeMillis() / 1000)
					- Long.valueOf(info.pay_time);
			// 3 days is 259200 s; paid 259000 s ago leaves 200 s, which is under 3600, so the
			// timer starts below.
			timeParts = DateUtil.splitDuration(3 * 24 * 60 * 60
					- elapsedSeconds);
			if (3 * 24 * 60 * 60 - elapsedSeconds <= 3 * 24 * 60 * 60) {
				countDownView.showOrderCountdown(
						Integer.valueOf(timeParts[1]),
						Integer.valueOf(timeParts[2]), info,
						getIntent().getStringExtra("type"), timeParts[0],
						"cancel");
				// The timer only ticks under 3600 s, when the digits show minutes and seconds;
				// earlier it shows a static value until the screen is reopened.
				if (3 * 24 * 60 * 60 - elapsedSeconds < 1 * 60 * 60) {
					countDownView.startTimer();
				}
			}
			break;
		case 2:
			completeTimeRt.setVisibility(View.GONE);
			if ("sale".equals(getIntent().getStringExtra("type"))) {
				bottomRt.setVisibility(View.VISIBLE);
				payBtn.setText("取消订单");
				payBtn.setBackgroundResource(R.drawable.bg_black_border);
				cancelBtn.setVisibility(View.GONE);
			} else {
				bottomRt.setVisibility(View.GONE);
				payBtn.setText("确认收货");
				cancelBtn.setVisibility(View.GONE);
			}
			bottomRt.setVisibility(View.VISIBLE);
			elapsedSeconds = (System.currentTimeMillis() / 1000)
					- Long.valueOf(info.deliver_time);
			// 15 days is 1296000 s counted from deliver_time; on timeout the "confirm" action runs
			// confirmReceiptTask.
			timeParts = DateUtil.splitDuration(15 * 24 * 60 * 60
					- elapsedSeconds);
			if (15 * 24 * 60 * 60 - elapsedSeconds <= 15 * 24 * 60 * 60) {
				countDownView.showOrderCountdown(
						Integer.valueOf(timeParts[1]),
						Integer.valueOf(timeParts[2]), info,
						getIntent().getStringExtra("type"), timeParts[0],
						"confirm");
				if (15 * 24 * 60 * 60 - elapsedSeconds < 1 * 60 * 60) {
					countDownView.startTimer();
				}
			}
			break;
		case 3:
			completeTimeRt.setVisibility(View.VISIBLE);
			countDownView.showOrderCountdown(0, 0, info,
					getIntent().getStringExtra("type"), "", "");
			timeTx.setText(DateUtil.formatUnixSeconds(Long.valueOf(info
					.pay_time)));
			bottomRt.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// A shipping_way of "0" hides both express and address; otherwise the express number
		// appears only for status "2" or "3".
		if ("0".equals(info.shipping_way)) {
			expressRt.setVisibility(View.GONE);
			addressRt.setVisibility(View.GONE);
		} else {
			if ("2".equals(info.status) || "3".equals(info.status)) {
				expressRt.setVisibility(View.VISIBLE);
				expressCodeTx.setText(info.express_no);
			} else {
				expressRt.setVisibility(View.GONE);
			}
			addressRt.setVisibility(View.VISIBLE);
		}

		mobile = info.mobile;
		consigneeTx.setText(info.consignee + " " + info.mobile);
		addressTx.setText(info.province + info.city
				+ info.district + info.address);
		// The fee is parsed as a double, so "0" and "0.00" both show the free-shipping text.
		if (0.0 == (Double.valueOf(info.shipping_fee))) {
			transTypeTx.setText("快递 包邮");
		} else {
			transTypeTx.setText("快递  \uffe5" + info.shipping_fee);
		}
		idTx.setText(info.order_no);
		createTx.setText(DateUtil.formatUnixSeconds(Long.valueOf(info
				.create_time)));

		// Countdown expiry starts the same background tasks as the buttons: "cancel" runs
		// cancelOrderTask and "confirm" runs confirmReceiptTask.
		countDownView
				.setOnTimeOutListener(new RushBuyCountDownTimerView.OnTimeOutListener() {
					@Override
					public void onTimeOut(String action) {
						if ("cancel".equals(action)) {
							if (isNetworkConnected(TranscationDetailActivity.this)) {
								cachedThreadPool.execute(cancelOrderTask);
							} else {
								toastMessageNoNet(TranscationDetailActivity.this);
							}
						} else if ("confirm".equals(action)) {
							if (isNetworkConnected(TranscationDetailActivity.this)) {
								cachedThreadPool.execute(confirmReceiptTask);
							} else {
								toastMessageError(TranscationDetailActivity.this);
							}
						}
					}
				});

		// The share text names the first two goods when there is more than one, otherwise only the
		// first; get(0) needs at least one item.
		if (info.goods.size() > 1) {
			shareText = "我在青松文库仅花了"
					+ info.total
					+ "元就买到了《"
					+ info.goods.get(0).goods_name
					+ "》 《"
					+ info.goods.get(1).goods_name
					+ "》。。。强烈推荐！你也来看看吧！";
		} else {
			shareText = "我在青松文库仅花了" + info.total + "元就买到了《"
					+ info.goods.get(0).goods_name + "》 强烈推荐！你也来看看吧！";
		}

		// shareText and shareImg set here feed the share actions in onClick.
		shareImg = info.goods.get(0).image;
	}

	/**
	 * Builds the dialogs and wires their listeners before the order load starts, so the callbacks
	 * are ready when the buttons appear.
	 */
	private void initData() {
		paymentDialog = new PaymentDialog();
		paymentDialog.setListener(this);

		confirmDialog = new ConfirmDialog();
		confirmDialog.setListener(this);

		shareHelper = new ShareDialog();
		df = new DecimalFormat("######0.00");

		partnerRequest = new UserData();
		if (isNetworkConnected(TranscationDetailActivity.this)) {
			cachedThreadPool.execute(loadOrderTask);
		} else {
			toastMessageNoNet(TranscationDetailActivity.this);
		}

	}

	/**
	 * Builds a new full-width, centred dialog on every call; its close, share and remind views
	 * route to onClick.
	 */
	private void showShareDialog() {
		shareDialog = new Dialog(this, R.style.Dialog_Fullscreen);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.setContentView(R.layout.dialog_tell_friend);
		Window window = shareDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);

		closeImg = (ImageView) shareDialog.findViewById(R.id.closeImg);
		tellImg = (ImageView) shareDialog.findViewById(R.id.tellImg);
		remindRt = (RelativeLayout) shareDialog.findViewById(R.id.remindRt);
		remindImg = (ImageView) shareDialog.findViewById(R.id.remindImg);

		closeImg.setOnClickListener(this);
		tellImg.setOnClickListener(this);
		remindRt.setOnClickListener(this);

		shareDialog.show();
	}

	/**
	 * The dialog views and the screen views share this one switch, keyed by view id.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.closeImg:
			shareDialog.cancel();
			break;
		case R.id.back:
			finish();
			break;
		case R.id.shareImg:
			shareHelper.showWebShare(this, shareTitle, shareText, shareUrl,
					shareImg);
			break;
		case R.id.cancleBtn:
			// The tag "cancle" must match the string checked in doDialogConfirm.
			confirmDialog.showDialog(TranscationDetailActivity.this, "cancle",
					"确认取消订单？", "取消", "确认");
			break;
		case R.id.expressRt:
			Intent expressIntent = new Intent(TranscationDetailActivity.this,
					ExpressActivity.class);
			// Hands the express number to ExpressActivity under the key "express_no".
			expressIntent.putExtra("express_no", orderDetail.express_no);
			startActivity(expressIntent);
			break;
		case R.id.payBtn:
			// The action follows the label showOrder gave the button: pay, confirm shipment,
			// confirm receipt or cancel order. A label change there must be matched here.
			if ("付款".equals(payBtn.getText())) {
				paymentDialog
						.show2(TranscationDetailActivity.this, account, total);
			} else if ("确认发货".equals(payBtn.getText())) {
				confirmSendDialog();
			} else if ("确认收货".equals(payBtn.getText())) {
				// The tag "send" leads to confirmReceiptTask in doDialogConfirm.
				confirmDialog.showDialog(TranscationDetailActivity.this, "send",
						"确认收货？", "取消", "确认");
			} else if ("取消订单".equals(payBtn.getText())) {
				confirmDialog.showDialog(TranscationDetailActivity.this,
						"cancle", "确认取消订单？", "取消", "确认");
			}
			break;
		case R.id.consigneeTx:
			// ACTION_CALL dials at once instead of opening the dialer, which Android allows only
			// with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + mobile));
			startActivity(intent);

			break;
		case R.id.talkRt:
			if (partnerInfo != null) {
				saveUserInfoToDataBase(TranscationDetailActivity.this,
						partnerInfo.id, partnerInfo.nickname,
						partnerInfo.avatar, true);
			}
			break;
		case R.id.tellImg:
			shareDialog.cancel();
			shareHelper.showWebShare(this, shareTitle, shareText, shareUrl,
					shareImg);
			break;
		case R.id.remindRt:
			// Flips the stored "isCheck" flag in user preferences and swaps the checkbox image to
			// match.
			if (MyApplication.userSharePre.getBoolean("isCheck", false)) {
				Log.d("ischeckTop",
						"" + MyApplication.userSharePre.getBoolean("isCheck",
								false));
				remindImg.setImageResource(R.drawable.tell_friend_unchecked);
				MyApplication.userSharePre.edit().putBoolean("isCheck", false)
						.commit();
			} else {
				Log.d("ischeckbottom",
						"" + MyApplication.userSharePre.getBoolean("isCheck",
								false));
				remindImg.setImageResource(R.drawable.tell_friend_checked);
				MyApplication.userSharePre.edit().putBoolean("isCheck", true)
						.commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the booklist dialog layout as an express-number prompt. An empty entry is ignored and
	 * leaves the dialog open.
	 */
	public void confirmSendDialog() {
		dialogView = getLayoutInflater().inflate(
				R.layout.dialog_create_booklist, null);
		dialogTitle = (TextView) dialogView.findViewById(R.id.title);
		dialogClose = (TextView) dialogView.findViewById(R.id.closeTx);
		expressInput = (ClearEditText) dialogView.findViewById(R.id.titleEv);
		confirmBtn = (Button) dialogView.findViewById(R.id.confirmBtn);

		dialogTitle.setText("确认发货");
		expressInput.setHint("请输入快递单号");

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialogView);
		alertDialog = dialogBuilder.show();
		dialogClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				alertDialog.cancel();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!"".equals(expressInput.getText().toString())) {
					// The number travels to the server on orderRequest, which shipOrderTask sends.
					orderRequest.express_no = expressInput.getText()
							.toString();
					alertDialog.cancel();
					if (isNetworkConnected(TranscationDetailActivity.this)) {
						cachedThreadPool.execute(shipOrderTask);
					} else {
						toastMessageNoNet(TranscationDetailActivity.this);
					}
				}
			}
		});

	}

	// implemented methods of confirmDialog
	@Override
	public void doDialogCancel(AlertDialog dialog) {
		dialog.cancel();
	}

	/**
	 * Both tags need a network; offline, only an error toast is shown.
	 */
	@Override
	public void doDialogConfirm(AlertDialog dialog, String operation) {
		dialog.cancel();
		if ("cancle".equals(operation)) {
			if (isNetworkConnected(TranscationDetailActivity.this)) {
				cachedThreadPool.execute(cancelOrderTask);
			} else {
				toastMessageError(TranscationDetailActivity.this);
			}
		} else if ("send".equals(operation)) {
			if (isNetworkConnected(TranscationDetailActivity.this)) {
				cachedThreadPool.execute(confirmReceiptTask);
			} else {
				toastMessageError(TranscationDetailActivity.this);
			}
		}
	}

	// Runnable
	Runnable cancelOrderTask = new Runnable() {
		@Override
		public void run() {
			try {
				orderRequest.id = getIntent().getStringExtra("orderId");
				operationResult = OrderDao.cancelOrder(orderRequest);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			messageHandler.sendEmptyMessage(103);
		}
	};
	/**
	 * Also rerun after a successful payment to refresh the screen; it builds a fresh orderRequest
	 * each time.
	 */
	Runnable loadOrderTask = new Runnable() {
		@Override
		public void run() {
			try {
				orderRequest = new OrderInfo();
				orderRequest.id = getIntent().getStringExtra("orderId");
				orderDetail = OrderDao.getOrderDetail(orderRequest);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			messageHandler.sendEmptyMessage(105);
		}
	};
	/**
	 * Loads the other party: the buyer in the seller view, the seller otherwise. Message 102 falls
	 * to the handler's default branch, so the result is only read later by the chat click.
	 */
	Runnable loadPartnerTask = new Runnable() {
		@Override
		public void run() {
			try {
				partnerRequest = new UserData();
				if ("sale".equals(getIntent().getStringExtra("type"))) {
					partnerRequest.id = orderDetail.buyer;
				} else {
					partnerRequest.id = orderDetail.seller;
				}

				partnerInfo = new UserData();
				partnerInfo = UserDao.getUserInfo(partnerRequest);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			messageHandler.sendEmptyMessage(102);
		}
	};

	/**
	 * Sends the express number stored on orderRequest by confirmSendDialog.
	 */
	Runnable shipOrderTask = new Runnable() {
		@Override
		public void run() {
			try {
				orderRequest.id = getIntent().getStringExtra("orderId");
				operationResult = OrderDao.deliverOrder(orderRequest);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			messageHandler.sendEmptyMessage(103);
		}
	};

	Runnable confirmReceiptTask = new Runnable() {
		@Override
		public void run() {
			try {
				orderRequest.id = getIntent().getStringExtra("orderId");
				operationResult = OrderDao.confirmOrder(orderRequest);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			messageHandler.sendEmptyMessage(103);
		}
	};

	// HandlerMessage
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On success, asks order lists to refresh through the "action.refreshBuyorSale"
			// broadcast and closes this screen.
			case 103:
				if (operationResult != null) {
					Intent orderIntent = new Intent();
					orderIntent.setAction("action.refreshBuyorSale");
					sendBroadcast(orderIntent);
					finish();
				} else {
					toastMessageError(TranscationDetailActivity.this);
				}
				break;
			// Chains the partner load after the order is shown, since it needs orderDetail's buyer
			// and seller.
			case 105:
				if (orderDetail != null) {
					account = orderDetail.account;
					total = orderDetail.total;
					showOrder(orderDetail);
					cachedThreadPool.execute(loadPartnerTask);
				} else {
					toastMessageError(TranscationDetailActivity.this);
				}
				break;
			default:
				break;
			}
		}

	};

	// ///////////////////////////////////实现PaymentListener方法
	@Override
	public void doPayment(String paymentStyle, double realMoney) {
		paymentType = paymentStyle;
		if (paymentStyle.equals("alipay")) {
			new PaymentTask().execute(new Payment("alipay", realMoney, "2",
					orderDetail.id));
		} else if (paymentStyle.equals("wechat")) {
			new PaymentTask().execute(new Payment("wx", realMoney, "2",
					orderDetail.id));
		} else if (paymentStyle.equals("money")) {
			new PaymentTask().execute(new Payment("balance", realMoney, "2",
					orderDetail.id));
		}
	}

	/**
	 * Requests the charge off the main thread and handles it on the main thread.
	 */
	class PaymentTask extends AsyncTask<Payment, Void, Object> {

		// runs on UI thread
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground(Payment... payment) {
			String charge = null;
			charge = requestCharge(payment[0]);
			return charge;
		}

		@Override
		protected void onPostExecute(Object chargeObj) {
			String charge = (String) chargeObj;
			handleCharge(charge);
		}

		protected String requestCharge(Payment payment) {
			String charge = null;
			try {
				charge = OrderDao.payOrder(payment);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return charge;
		}

		/**
		 * A null charge means payOrder failed or threw. A balance payment is finished when the
		 * reply is "success". Other channels open WXPayEntryActivity in this package with the
		 * charge, and the result comes back to onActivityResult with request code 1.
		 */
		protected void handleCharge(String charge) {

			if (charge == null) {
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
				return;
			}

			if ("money".equals(paymentType)) {
				if ("success".equals(charge)) {
					showShareDialog();
					// Stopping the countdown keeps a now-paid order from triggering the timeout's
					// cancelOrderTask.
					countDownView.cancelTimer();
					if (isNetworkConnected(TranscationDetailActivity.this)) {
						cachedThreadPool.execute(loadOrderTask);
					} else {
						toastMessageNoNet(TranscationDetailActivity.this);
					}
				}
			} else {
				Log.d("charge", charge);
				Intent intent = new Intent();
				String packageName = getPackageName();
				intent.setComponent(new ComponentName(packageName, packageName
						+ ".wxapi.WXPayEntryActivity"));
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * Joins the non-empty parts with newlines, so ("a", "", "c") becomes "a\nc".
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setPositiveButton("确认", null);
		builder.create().show();
	}

	/**
	 * onActivityResult 获得支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 支付页面返回处理
		if (requestCode == 1) {
			// Only a RESULT_OK return whose "pay_result" is "success" does anything; it repeats
			// the balance-success steps.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				if ("success".equals(result)) {
					showShareDialog();
					countDownView.cancelTimer();
					if (isNetworkConnected(TranscationDetailActivity.this)) {
						cachedThreadPool.execute(loadOrderTask);
					} else {
						toastMessageNoNet(TranscationDetailActivity.this);
					}
				} else if ("cancel".equals(result)) {
				}
			}
		}
	}
	
	/**
	 * 获取聊天对象头像，昵称
	 */
	@Override
	public UserInfo getUserInfo(String userId) {
		// Scans every stored chat user for a matching uid and returns null when none matches.
		List<ChatUserInfo> list = chatDao.loadAll();
		if (list != null && list.size() > 0) {
			for (ChatUserInfo item : list) {
				if (item.getUid().equals(userId)) {
					return new UserInfo(item.getUid(), item.getNickname(),
							Uri.parse(item.getAvatar()));
				}
			}
		}
		return null;
	}

}
