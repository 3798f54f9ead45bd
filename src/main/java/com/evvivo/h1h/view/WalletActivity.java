/*
 * Wallet screen that shows the balance and whether a mobile number is bound. Each create or
 * restart starts two pooled tasks, a balance fetch and a bind-status fetch, which post messages
 * 100 and 102 in either order. The bind result toggles bindMobileText and sets bindInfoLoaded. A
 * withdraw tap does nothing until that flag is set; it then opens the withdraw screen if the
 * prompt is hidden, or the bind-mobile screen with type "withdraw" if it is shown.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;

public class WalletActivity extends MyActivity {
	private ImageView backButton;
	private TextView balanceText, bindMobileText;
	private RelativeLayout detailLayout, rechargeLayout, withdrawLayout;
	private UserData userRequest, balanceInfo, bindInfo;
	/**
	 * Set when bind status arrives and cleared by each withdraw tap, so withdraw acts once per
	 * load.
	 */
	private boolean bindInfoLoaded = false;

	// 初始化控件
	private void onGroupMoreClick() {
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.balanceText = (TextView) this.findViewById(R.id.balanceTx);
		this.detailLayout = (RelativeLayout) this.findViewById(R.id.detailRt);
		this.rechargeLayout = (RelativeLayout) this.findViewById(R.id.rechargeRt);
		this.withdrawLayout = (RelativeLayout) this.findViewById(R.id.withdrawRt);
		this.bindMobileText = (TextView) this.findViewById(R.id.bindMobileTx);

		this.backButton.setOnClickListener(this);
		this.detailLayout.setOnClickListener(this);
		this.rechargeLayout.setOnClickListener(this);
		this.withdrawLayout.setOnClickListener(this);
	}

	// 加载我的钱包
	private void loadData() {
		// Fresh objects on each load; the single userRequest is shared by both runnables.
		userRequest = new UserData();
		bindInfo = new UserData();
		balanceInfo = new UserData();
		if (isNetworkConnected(this)) {
			// The two fetches run in parallel, and the handler treats their messages
			// independently.
			this.cachedThreadPool.execute(loadBalanceRunnable);
			this.cachedThreadPool.execute(loadBindInfoRunnable);
		} else {
			toastMessageNoNet(this);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.detailRt: // 零钱明细
			strActivity(this, WalletDetailActivity.class);
			break;
		case R.id.rechargeRt: // 零钱充值
			strActivity(this, RechargeActivity.class);
			break;
		case R.id.withdrawRt: // 零钱提现
			if (bindInfoLoaded) {
				// Cleared before routing, so a second withdraw tap does nothing until onRestart
				// reloads the status.
				bindInfoLoaded = false;
				// A hidden bind prompt means a number is already bound.
				if (bindMobileText.getVisibility() == View.GONE) {
					strActivity(this, WalletWithdrawActivity.class);
				} else {
					Intent intent = new Intent(this, BindMobileActivity.class);
					intent.putExtra("type", "withdraw");
					startActivity(intent);
				}
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		onGroupMoreClick();
		loadData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads when the user returns from detail, recharge, withdraw or bind screens, so
		// balance and bind state are current.
		loadData();
	}

	// 加载手机绑定状态
	Runnable loadBindInfoRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				bindInfo = UserDao.getBindInfo(userRequest);
			} catch (Exception e) {
				bindInfo = null;
				e.printStackTrace();
			}
			messageHandler.sendEmptyMessage(102);
		}
	};

	// 加载余额信息
	Runnable loadBalanceRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// The stored userId is set on the request inside the worker before the balance
				// call.
				userRequest.id = MyApplication.userSharePre.getString("userId", "");
				balanceInfo = UserDao.getUserInfo(userRequest);
			} catch (Exception e) {
				balanceInfo = null;
				e.printStackTrace();
			}
			messageHandler.sendEmptyMessage(100);
		}
	};

	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100: // 加载余额信息
				if (balanceInfo != null) {
					// The account string is shown as is; a failed load leaves the previous text.
					balanceText.setText(balanceInfo.account);
				}
				break;
			case 102: // 加载手机绑定状态
				if (bindInfo != null) {
					bindInfoLoaded = true;
					// Only the exact string "false" counts as unbound; any other value, null
					// included, hides the bind prompt.
					if (!"false".equals(bindInfo.bind_mobile)) {
						bindMobileText.setVisibility(View.GONE);
					} else {
						bindMobileText.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}
	};
}
