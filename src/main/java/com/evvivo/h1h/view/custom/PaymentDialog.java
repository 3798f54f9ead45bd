/*
 * Shows a payment picker for a given amount and passes the chosen method and amount to a listener
 * when the user confirms. The user can pick account balance, alipay or wechat. show2 fills the
 * fields that onClick reads later: the activity used for toasts, the balance string and the
 * rounded amount. The current choice is held in paymentMethod and mirrored by the three check
 * images.
 */
package com.evvivo.h1h.view.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvivo.h1h.R;

import java.util.Locale;

public class PaymentDialog implements View.OnClickListener {

	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	private View dialogView;
	private TextView closeText, remainText;
	private ImageView moneyCheck, alipayCheck, wechatCheck;
	private RelativeLayout moneyRow, alipayRow, wechatRow;
	private Button confirmButton;
	/**
	 * Holds one of "alipay", "money" or "wechat"; this exact string is what doPayment receives.
	 */
	private String paymentMethod = "alipay";
	private String remainAmount;//余额
	private PaymentListener listener;
	private Activity activity;
	private double amount=0;//充值金额

	public void show2(Activity activity, String money, String amount) {
		paymentMethod = "alipay";//每次充值支付方式都恢复初始的默认值
		remainAmount = money;
		this.activity = activity;
		// The string is parsed, formatted to two decimals and parsed again. Locale.US keeps the
		// separator a dot so the second parse succeeds. For example, "3.456" becomes 3.46. A
		// non-numeric string throws NumberFormatException here, before any view is built.
		this.amount=Double.valueOf(String.format(Locale.US, "%.2f", Double.valueOf(amount)));
		dialogView = LayoutInflater.from(activity).inflate(
				R.layout.dialog_payment_way, null);
		closeText = (TextView) dialogView.findViewById(R.id.closeTx);
		moneyRow = (RelativeLayout) dialogView.findViewById(R.id.moneyRt);
		remainText = (TextView) dialogView.findViewById(R.id.remainTx);
		remainText.setText("\uffe5" + money);
		moneyCheck = (ImageView) dialogView.findViewById(R.id.moneyCb);
		alipayRow = (RelativeLayout) dialogView.findViewById(R.id.alipayRt);
		alipayCheck = (ImageView) dialogView.findViewById(R.id.alipayCb);
		wechatRow = (RelativeLayout) dialogView.findViewById(R.id.wechatRt);
		wechatCheck = (ImageView) dialogView.findViewById(R.id.wechatCb);
		confirmButton = (Button) dialogView.findViewById(R.id.confirmBtn);
		// The double is concatenated as is, so an amount of "10" is labelled 10.0 rather than
		// 10.00.
		confirmButton.setText("确认支付  \uffe5" + this.amount);

		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setView(dialogView);

		dialog = dialogBuilder.show();
		closeText.setOnClickListener(this);
		moneyRow.setOnClickListener(this);
		alipayRow.setOnClickListener(this);
		wechatRow.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	public void setListener(PaymentListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeTx:
			dialog.cancel();
			break;

		case R.id.confirmBtn:
			listener.doPayment(paymentMethod, amount);
			// The dialog is cancelled only after doPayment returns, whichever method is selected.
			dialog.cancel();
			break;

		case R.id.moneyRt:
			// The balance string is parsed on every tap. With amount 50.0 and a balance of "20",
			// the balance option is refused, a toast is shown and the selection falls back to
			// alipay. An equal balance is accepted.
			if (amount>Double.valueOf(remainAmount)) {
				Toast.makeText(activity, "余额不足，请选择其他支付方式", Toast.LENGTH_SHORT)
						.show();
				moneyCheck.setImageResource(R.drawable.square_check_off);
				alipayCheck.setImageResource(R.drawable.square_check_on);
				wechatCheck.setImageResource(R.drawable.square_check_off);
				paymentMethod = "alipay";
			} else {
				moneyCheck.setImageResource(R.drawable.square_check_on);
				alipayCheck.setImageResource(R.drawable.square_check_off);
				wechatCheck.setImageResource(R.drawable.square_check_off);
				paymentMethod = "money";
			}
			break;

		case R.id.alipayRt:
			moneyCheck.setImageResource(R.drawable.square_check_off);
			alipayCheck.setImageResource(R.drawable.square_check_on);
			wechatCheck.setImageResource(R.drawable.square_check_off);
			paymentMethod = "alipay";
			break;

		case R.id.wechatRt:
			moneyCheck.setImageResource(R.drawable.square_check_off);
			alipayCheck.setImageResource(R.drawable.square_check_off);
			wechatCheck.setImageResource(R.drawable.square_check_on);
			paymentMethod = "wechat";
			break;
		}
	}

	public interface PaymentListener {
		void doPayment(String paymentMethod, double amount);
	}

}
