/*
 * Lets the user top up an account balance with a typed amount and one of two payment channels.
 * Tapping a channel row moves the check mark and sets payType. The recharge button validates the
 * amount and starts RechargeChargeTask, which gets a charge string from UserDao.recharge in the
 * background and passes it to WXPayEntryActivity. The recharge button is detached while a request
 * is under way and reattached in onActivityResult, where "pay_result" closes the screen on success
 * or shows a message otherwise.
 */
package com.evvivo.h1h.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.Payment;
import com.evvivo.h1h.utils.DecimalInputWatcher;
import com.pingplusplus.android.PingppLog;

public class RechargeActivity extends MyActivity{
	
	private ImageView backView, alipayCheck, wechatCheck;	//返回、支付宝、微信 
	private EditText amountEt;								//输入金额
	private RelativeLayout alipayLayout, wechatLayout;		//支付宝、微信布局
	private Button rechargeBtn;								//充值
	/**
	 * Starts as "alipay", so that channel is used if no row is tapped; only the two channel rows
	 * change it.
	 */
	private String payType = "alipay";
	
	private void onGroupMoreClick(){
		backView = (ImageView) findViewById(R.id.back);
		amountEt = (EditText) findViewById(R.id.rechargeEt);
		// Input filtering is left to DecimalInputWatcher, and the amount is still range-checked
		// when the recharge button is tapped.
		DecimalInputWatcher.limitDecimalInput(amountEt);
		alipayLayout = (RelativeLayout) findViewById(R.id.alipayRt);
		alipayCheck = (ImageView) findViewById(R.id.alipayCb);
		wechatLayout = (RelativeLayout) findViewById(R.id.wechatRt);
		wechatCheck = (ImageView) findViewById(R.id.wechatCb);
		rechargeBtn = (Button) findViewById(R.id.rechargeBtn);

		backView.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wechatLayout.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		
		// PingppLog.DEBUG is a static flag, so this turns on the payment library's logging for the
		// whole process, not just this screen.
		PingppLog.DEBUG = true;
	}
	
	private void initData(){
		
	}
	
    public void showMessageDialog(String message){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确认", null);
        builder.create().show();
    }
    
    /**
     * Null or empty desc and message are skipped, and each part that is present goes on its own
     * line below the title.
     */
    public void showDetailDialog(String title, String desc, String message){
    	if(desc != null && desc.length() != 0) title = title + "\n" + desc;
    	if(message != null && message.length() != 0) title = title + "\n" + message;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setPositiveButton("确认", null);
        builder.create().show();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Restores the recharge listener removed in onPreExecute, whatever the request code or
    	// result.
    	rechargeBtn.setOnClickListener(this);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                // Success closes the screen at once, while cancel and any other result keep it
                // open with a dialog so the user can try again.
                if ("success".equals(result)) finish();
             	else if ("cancel".equals(result)) showMessageDialog("取消充值");
             	else showMessageDialog("充值失败");
            }
        }
    }
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.back: finish(); break;
			case R.id.alipayRt: 
				alipayCheck.setImageResource(R.drawable.check_on);
				wechatCheck.setImageResource(R.drawable.check_off);
				payType = "alipay";
				break;
			case R.id.wechatRt:
				alipayCheck.setImageResource(R.drawable.check_off);
				wechatCheck.setImageResource(R.drawable.check_on);
				payType = "wechat";
				break;
			case R.id.rechargeBtn:
				// Checks run in order: empty input, below 0.01, then below 10000; for example, "0"
				// is too small, "9999.99" is accepted and "10000" triggers the upper-limit toast.
				if(amountEt.getText().toString().equals("") || 
						amountEt.getText().toString() == null)
					showToast(this, "请输入金额");
				else if(Double.valueOf(amountEt.getText().toString()) < 0.01)
					showToast(this, "充值金额最小为0.01");
				else if(Double.valueOf(amountEt.getText().toString()) < 10000){
					// The internal "wechat" choice is sent as the channel code "wx".
					if(payType.equals("alipay"))
						new RechargeChargeTask().execute(new Payment("alipay", 
				    		Double.valueOf(amountEt.getText().toString())));
					else
						new RechargeChargeTask().execute(new Payment("wx", 
								Double.valueOf(amountEt.getText().toString())));
				}else showToast(this, "最多可充值10000元");
				break;
			default: break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		
		onGroupMoreClick();
		initData();
	}
	
	class RechargeChargeTask extends AsyncTask<Payment, Integer, String> {
		protected void onPreExecute() {
			// The listener stays removed until onActivityResult reattaches it.
			rechargeBtn.setOnClickListener(null);			//防止多次点击发起充值
		}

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
				// Any exception is swallowed and becomes a null charge, which launchPayment
				// reports in a dialog.
				charge = UserDao.recharge(payment);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return charge;
		}
		
		protected void launchPayment(String charge){
			if (charge == null) showDetailDialog("请求出错", "请检查URL", "URL无法获取charge");
			else{
		    	Log.d("charge", charge);		        
		    	Intent intent = new Intent();
		        String packageName = getPackageName();
		        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
		        intent.setComponent(componentName);
		        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
		        // Request code 1 matches the check in onActivityResult.
		        startActivityForResult(intent, 1);
			}
		}
	}
}
