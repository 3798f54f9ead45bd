/*
 * Drives the withdrawal screen. On load it queries for a withdrawal record; if one exists, a
 * read-only details panel is shown, and otherwise the amount form is shown and the bank account is
 * fetched to display a masked number and the balance. Submitting checks the amount against a
 * minimum and the balance, then posts the request. walletData is written by both loads and read by
 * the text watcher and the click handling. Each load reports to the handler with its own message
 * code.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.balibrary.base.BaseActivity;
import com.base.balibrary.view.custom.ClearEditText;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.DateUtil;
import com.evvivo.h1h.utils.DecimalInputWatcher;

public class WalletWithdrawActivity extends MyActivity {
	private ImageView backView;

	private LinearLayout priceLayout;
	private TextView bankTextView, remainTextView;;
	private ClearEditText moneyEdit;
	private Button saveButton;

	private RelativeLayout detailLayout;
	private TextView nameTextView, priceTextView, typeTextView,
			accountTextView, timeTextView;

	/**
	 * 加载钱包数据
	 */
	private UserData walletData, withdrawData;
	private String withdrawResult;
	Runnable loadWalletRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Set to null on failure, so the handler shows the form and moves on to the bank
				// lookup.
				walletData = UserDao.withdraw(withdrawData);
			} catch (Exception e) {
				walletData = null;
				e.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		}
	};

	/**
	 * 获取银行卡数据
	 */
	Runnable loadBankRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// This only starts from the handler's null branch, so walletData is already null
				// and a failed call leaves the unset-account label.
				walletData = UserDao.getUserAccount(withdrawData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(102);
		}
	};

	/**
	 * 申请提现
	 */
	Runnable withdrawRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				withdrawResult = UserDao.getWithdraws(withdrawData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(105);
		}
	};

	/**
	 * 消息处理相关
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/**
			 * 之前提现过
			 */
			case 100:
				if (walletData == null) {
					priceLayout.setVisibility(View.VISIBLE);
					detailLayout.setVisibility(View.GONE);
					// The bank lookup is chained from the main thread only when no withdrawal
					// record was returned.
					BaseActivity.cachedThreadPool.execute(loadBankRunnable);
				} else {
					priceLayout.setVisibility(View.GONE);
					detailLayout.setVisibility(View.VISIBLE);

					nameTextView.setText(walletData.full_name);
					priceTextView.setText(walletData.amount);
					typeTextView.setText("储蓄账户");
					accountTextView.setText(walletData.account_no);
					// create_time is parsed as a long count of Unix seconds before formatting.
					timeTextView.setText(DateUtil
							.formatUnixSeconds(Long
									.valueOf(walletData.create_time)));
				}
				break;
			/**
			 * 显示银行卡
			 */
			case 102:
				if (walletData == null) {
					bankTextView.setText("设置收款账户");
				} else {
					// Keeps the first six and last four characters: "6222021234567890" has middle
					// "123456" and shows as "622202****7890". replace swaps every occurrence of
					// that middle text.
					String subString = walletData.account_no.substring(6,
							walletData.account_no.length() - 4);
					bankTextView.setText(walletData.account_no.replace(
							subString, "****"));
					remainTextView.setText("余额￥" + walletData.account);
				}
				break;
			/**
			 * 申请提现成功
			 */
			case 105:
				// Re-enabled on every outcome. On failure the screen stays open with no message.
				saveButton.setEnabled(true);
				if (withdrawResult != null) {
					showToast(WalletWithdrawActivity.this, "申请提现成功");
					finish();
				}
				break;
			default:
				break;
			}
		};
	};

	private void onGroupMoreClick() {
		backView = (ImageView) findViewById(R.id.back);
		priceLayout = (LinearLayout) findViewById(R.id.priceLt);
		bankTextView = (TextView) findViewById(R.id.bankTx);
		moneyEdit = (ClearEditText) findViewById(R.id.moneyEv);
		DecimalInputWatcher.limitDecimalInput(moneyEdit);
		remainTextView = (TextView) findViewById(R.id.remainTx);
		saveButton = (Button) findViewById(R.id.saveBtn);

		detailLayout = (RelativeLayout) findViewById(R.id.detailRt);
		nameTextView = (TextView) findViewById(R.id.nameTx);
		priceTextView = (TextView) findViewById(R.id.priceTx);
		typeTextView = (TextView) findViewById(R.id.typeTx);
		accountTextView = (TextView) findViewById(R.id.accountTx);
		timeTextView = (TextView) findViewById(R.id.timeTx);

		backView.setOnClickListener(this);
		bankTextView.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		moneyEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The label text doubles as the flag for whether an account and balance are
				// loaded. With a balance of 100, typing 150 shows a red warning and typing 80
				// shows the balance in gray.
				if (!"设置收款账户".equals(bankTextView.getText())
						&& !"".equals(moneyEdit.getText().toString())) {
					if (Double.valueOf(moneyEdit.getText().toString()) > Double
							.valueOf(walletData.account)) {
						remainTextView.setText("提现金额不足");
						remainTextView.setTextColor(getResources().getColor(
								R.color.bg_red));
					} else {
						remainTextView.setText("余额￥" + walletData.account);
						remainTextView.setTextColor(getResources().getColor(
								R.color.bg_gray));
					}
				}
			}
		});
	}

	private void loadWallet() {
		withdrawData = new UserData();
		if (isNetworkConnected(WalletWithdrawActivity.this)) {
			cachedThreadPool.execute(loadWalletRunnable);
		} else {
			toastMessageNoNet(WalletWithdrawActivity.this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.bankTx:
			Intent intent = new Intent(this, WalletBankActivity.class);
			// The label decides whether the bank screen opens blank or prefilled with the loaded
			// name and number.
			if ("设置收款账户".equals(bankTextView.getText())) {
				intent.putExtra("name", "");
				intent.putExtra("no", "");
			} else {
				intent.putExtra("name", walletData.full_name);
				intent.putExtra("no", walletData.account_no);
			}
			startActivity(intent);
			break;
		case R.id.saveBtn:
			// The checks run in order: account set, amount present, at least 30, within balance.
			// An amount of 25 fails the minimum; 50 against a balance of 40 fails the balance
			// check.
			if ("设置收款账户".equals(bankTextView.getText())) {
				showToast(WalletWithdrawActivity.this, "请设置收款账户");
			} else if (moneyEdit.getText().toString().equals("")
					|| moneyEdit.getText().toString() == null) {
				showToast(WalletWithdrawActivity.this, "请输入合适的金额");
			} else if (Double.valueOf(moneyEdit.getText().toString()) < 30) {
				showToast(WalletWithdrawActivity.this, "单次提现最少为30元");
			} else if (Double.valueOf(moneyEdit.getText().toString()) > Double
					.valueOf(walletData.account)) {
				showToast(WalletWithdrawActivity.this, "提现金额不足");
			} else {
				// A fresh request carries the loaded account and the amount exactly as typed.
				withdrawData = new UserData();
				withdrawData.account_no = walletData.account_no;
				withdrawData.full_name = walletData.full_name;
				withdrawData.amount = moneyEdit.getText().toString();
				// Disabled so repeated taps cannot post duplicate requests before the handler's
				// result arrives.
				saveButton.setEnabled(false);
				cachedThreadPool.execute(withdrawRunnable);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_withdraw);

		onGroupMoreClick();
		loadWallet();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads on return, so an account just bound on the bank screen is shown.
		loadWallet();
	}

}
