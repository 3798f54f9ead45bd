/*
 * Edits a shop's shipping fees: a base fee and a step fee, or a "no freight" checkbox that sets
 * both to 0.00. The starting state comes from intent extras. A base_fee of exactly "0.00" checks
 * the box. Otherwise the fees come from stored user preferences when flg is "release", or from the
 * extras, and the keyboard opens on the base fee. On completion the input is validated,
 * submitRunnable sends it through ShopDao.getShippingFee on the pool, and a non-null result
 * returns the base fee to the caller with result code 102.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.ShopDao;
import com.evvivo.h1h.model.ShopInfo;
import com.evvivo.h1h.utils.DecimalInputWatcher;

/**
 * 详细运费
 */
public class FreightActivity extends MyActivity {
	private ImageView backImage;
	private TextView completeText;
	private CheckBox noFreightBox;
	private LinearLayout freightLayout;
	private EditText baseFeeEdit,stepFeeEdit;
	private InputMethodManager inputMethodManager;
	
	private ShopInfo shopInfo;
	/**
	 * A null submitResult marks a failed submit. resultBaseFee is the value handed back to the
	 * caller.
	 */
	private String submitResult,resultBaseFee;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freight);
		onGroupMoreClick();
		
	}
	
	private void onGroupMoreClick() {
		backImage = (ImageView) findViewById(R.id.back);
		completeText = (TextView) findViewById(R.id.completeTx);
		noFreightBox = (CheckBox) findViewById(R.id.nofreightCb);
		freightLayout = (LinearLayout) findViewById(R.id.freightLt);
		baseFeeEdit = (EditText) findViewById(R.id.freightEt);
		stepFeeEdit = (EditText) findViewById(R.id.addfreightEt);
		
		// Both fee fields get the same DecimalInputWatcher restriction.
		DecimalInputWatcher.limitDecimalInput(baseFeeEdit);
		DecimalInputWatcher.limitDecimalInput(stepFeeEdit);
		
		// Requires the base_fee extra. Only the exact text "0.00" means free shipping; "0" would
		// show the fee fields.
		if(getIntent().getStringExtra("base_fee").equals("0.00")){
			noFreightBox.setChecked(true);
			freightLayout.setVisibility(View.GONE);
		}else{
			noFreightBox.setChecked(false);
			freightLayout.setVisibility(View.VISIBLE);
			
			baseFeeEdit.setFocusableInTouchMode(true);//能够编辑
			// Also requires the flg extra.
			if(getIntent().getStringExtra("flg").equals("release")){//发布的数据从个人信息里面获取
				baseFeeEdit.setText(MyApplication.userSharePre.getString("base_fee", "0.00"));
				stepFeeEdit.setText(MyApplication.userSharePre.getString("step_fee", "0.00"));
			}else{
				baseFeeEdit.setText(getIntent().getStringExtra("base_fee"));
				stepFeeEdit.setText(getIntent().getStringExtra("step_fee"));
			}
			baseFeeEdit.requestFocus();
			//强制弹出输入法
			inputMethodManager = (InputMethodManager) baseFeeEdit.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(baseFeeEdit, 2);
			inputMethodManager.toggleSoftInput(2, 1);
		}
		
		backImage.setOnClickListener(this);
		noFreightBox.setOnClickListener(this);
		completeText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
			
		case R.id.nofreightCb:
			// Only toggles visibility. The checkbox state is read again at submit time.
			if(noFreightBox.isChecked()){
				freightLayout.setVisibility(View.GONE);
			}else{
				freightLayout.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.completeTx:
			shopInfo = new ShopInfo();
			if(noFreightBox.isChecked()){
				// When the box is checked, zero fees are sent whatever is typed in the fields.
				resultBaseFee = "0.00";
				shopInfo.base_fee = "0.00";
				shopInfo.step_fee = "0.00";
				if (isNetworkConnected(this)) {
					cachedThreadPool.execute(submitRunnable);
				}else{
					toastMessageNoNet(this);
				}
			}else if(baseFeeEdit.getText().toString().equals("")){
				showToast(this, "请先输入基础运费");
			}else{
				//运费不能超过200
				if(Double.valueOf(baseFeeEdit.getText().toString())<200){
					shopInfo.base_fee = baseFeeEdit.getText().toString();
					// An empty step fee is sent as 0.00.
					if("".equals(stepFeeEdit.getText().toString())){
						shopInfo.step_fee = "0.00";
					}else{
						shopInfo.step_fee = stepFeeEdit.getText().toString();
					}
					resultBaseFee = baseFeeEdit.getText().toString();
					
					if (isNetworkConnected(this)) {
						cachedThreadPool.execute(submitRunnable);
					}else{
						toastMessageNoNet(this);
					}
				}else{
					showToast(this, "请输入合理的运费");
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	Runnable submitRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// If the call throws, submitResult keeps its previous value.
				submitResult = ShopDao.getShippingFee(shopInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Message 100 is posted whether the call succeeded or threw.
			handler.sendEmptyMessage(100);
		}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				if(submitResult!=null){
					Intent intent = new Intent();
					intent.putExtra("base_fee", resultBaseFee);
					// Only the base fee goes back to the caller, under result code 102.
					FreightActivity.this.setResult(102, intent);
					FreightActivity.this.finish();
				}else{
					toastMessageError(FreightActivity.this);
				}
				break;

			default:
				break;
			}
		}
	};
	
}
