/*
 * Confirms and pays for buying the score amount passed in the launching intent, along with the
 * "sn", "price", "deposit" and read-group extras. Tapping the confirm row runs loadOrderTask on a
 * pool thread to create an order, which then posts message 105 to the main-thread handler. The
 * handler starts PayChargeTask, which fetches a charge string in the background and hands it to
 * WXPayEntryActivity. onActivityResult reads "pay_result" from that screen and then opens
 * ShellGetActivity, shows a cancel toast, or opens the remind dialog. orderInfo and payAmount
 * carry state between these steps.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.DriftTradeApi;
import com.evvivo.h1h.dao.OrderDao;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.OrderInfo;
import com.evvivo.h1h.model.Payment;
import com.evvivo.h1h.view.custom.RemindDialog;

@SuppressLint("HandlerLeak")
public class PayConfirmActivity extends MyActivity implements RemindDialog.RemindDialogListener{
	
	private ImageView backView;
	/**数量、支付合计、押金说明、群聊*/
	private TextView numView, priceView, depositView, groupView; 
	private RelativeLayout confirmLayout;					//确认按钮
	
	private RemindDialog payDialog;	 						//支付未完成
	/**
	 * Set by loadOrderTask on a worker thread and read by the handler after message 105; null
	 * means no order could be created.
	 */
	private OrderInfo orderInfo;
	/**
	 * Sum of the "price" and "deposit" extras, computed once in initData and sent as the charge
	 * amount.
	 */
	private double payAmount;								//支付总金额
	private DriftInfo driftInfo;
	
	Runnable loadOrderTask = new Runnable() {			
		public void run() {
			try {
				driftInfo = new DriftInfo();
				driftInfo.qr = getIntent().getStringExtra("sn");
				// An exception here leaves orderInfo as it was, so the handler's null check
				// decides between paying and showing an error.
				orderInfo = DriftTradeApi.buyDriftScore(driftInfo);				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent whether or not the call failed, so the main thread always gets a chance to
			// report the outcome.
			handler.sendEmptyMessage(105);
		}
	};
	
	/**
	 * Created on the main thread, so handleMessage runs there and may update views and start an
	 * AsyncTask.
	 */
	Handler handler = new Handler(){			
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 105:					//发起支付请求
					// The order id ties the charge to the order just created; "wx" and "2" are
					// passed to Payment as they stand.
					if(orderInfo != null)
						new PayChargeTask().execute(new Payment("wx", payAmount, "2", orderInfo.id));
					else
						toastMessageError(PayConfirmActivity.this);
					break;
				default: break;
			}
		}
	};
	class PayChargeTask extends AsyncTask<Payment, Integer, String> {
		protected void onPreExecute() {}
		protected String doInBackground(Payment... params) {
			return requestCharge(params);
		}
		protected void onPostExecute(String charge) {
			launchPayment(charge);
		}
		
		protected String requestCharge(Payment... params){
			Payment payment = params[0];
			String charge = null;
			try {
				charge = OrderDao.payOrder(payment);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return charge;
		}
		
		protected void launchPayment(String charge){
			// A null charge means payOrder threw or returned nothing, and no payment screen is
			// opened.
			if (charge == null) 
				showDetailDialog("请求出错", "请检查URL", "URL无法获取charge");
			else {
		    	Log.d("charge", charge);		        
		    	Intent intent = new Intent();
		        String packageName = getPackageName();
		        ComponentName componentName = new ComponentName(packageName, packageName +".wxapi.WXPayEntryActivity");
		        intent.setComponent(componentName);
		        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
		        // Request code 1 is the only code onActivityResult acts on.
		        startActivityForResult(intent, 1);
			}
		}
	}
	
	private void onGroupMoreClick(){
		backView = (ImageView) findViewById(R.id.back);
		numView = (TextView) findViewById(R.id.numTx);
		priceView = (TextView) findViewById(R.id.priceTx);
		depositView = (TextView) findViewById(R.id.depositTx);
		groupView = (TextView) findViewById(R.id.groupTx);
		confirmLayout = (RelativeLayout) findViewById(R.id.confirmRt);
		
		backView.setOnClickListener(this);
		confirmLayout.setOnClickListener(this);
	}
	
	/**初始化界面数据*/
	private void initData() {
		// Must run after onGroupMoreClick, because it writes to the views found there.
		payDialog = new RemindDialog();
		payDialog.setListener(this);
		
		// Both extras must be numeric strings, since Double.valueOf throws otherwise; for example,
		// price "20" and deposit "5" give 25.0, shown as "￥25.0".
		payAmount = Double.valueOf(getIntent().getStringExtra("price")) 
        		+ Double.valueOf(getIntent().getStringExtra("deposit"));
		
		numView.setText("购买贝壳" + getIntent().getStringExtra("score") + "个");
		priceView.setText("￥" + payAmount);
		groupView.setText(getIntent().getStringExtra("readGroupName"));
		
		// Only the exact string "0" hides the deposit note, so a deposit of "0.00" would still be
		// shown.
		if("0".equals(getIntent().getStringExtra("deposit"))) depositView.setVisibility(View.GONE);
		else{
			depositView.setVisibility(View.VISIBLE);
			depositView.setText("(包含押金￥" + getIntent().getStringExtra("deposit") + ")");
		}
	}
	
    /**
     * Both dialog buttons only dismiss the dialog; neither one checks the payment again.
     */
    @Override
	public void onBlackClick(AlertDialog dialog) {
		dialog.cancel();
	}
	
    @Override
	public void onYellowClick(AlertDialog dialog) {
		dialog.cancel();
	}
    
    public void showDetailDialog(String title, String desc, String message){
    	// Null or empty parts are skipped, so ("A", "", "C") yields "A" and "C" on two lines.
    	if(desc != null && desc.length() != 0) title = title + "\n" + desc;
    	if(message != null && message.length() != 0) title = title + "\n" + message;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setPositiveButton("确认", null);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // On success, the score and read-group extras are forwarded to the result screen,
                // and this screen closes so Back does not return to payment.
                if ("success".equals(result)) {
                	Intent intent = new Intent(PayConfirmActivity.this, ShellGetActivity.class);
                	intent.putExtra("status", "success");
                	intent.putExtra("type", "pay");
                	intent.putExtra("score", getIntent().getStringExtra("score"));
                	intent.putExtra("readGroupId", getIntent().getStringExtra("readGroupId"));
                	intent.putExtra("readGroupName", getIntent().getStringExtra("readGroupName"));
                	startActivity(intent);
                	finish();
                }
                else if("cancel".equals(result))
                	showToast(PayConfirmActivity.this, "取消支付");
                else payDialog.show(this, "支付出现问题？", "若您已经完成支付，请点击“完成支付”", "关闭", "完成支付");
            }
        }
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back: finish(); break;
		case R.id.confirmRt:		//确认支付
			// The order request runs on the pool from MyActivity instead of the main thread; with
			// no network, it only shows an error toast.
			if (isNetworkConnected(this)) cachedThreadPool.execute(loadOrderTask);
			else toastMessageError(this);
			break;
		default: break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_confirm);
		
		onGroupMoreClick();
		initData();
	}
}
