// Stand-in for the Ping++ payment screen the app starts by name with the charge in the extra
// "com.pingplusplus.android.PaymentActivity.CHARGE": no payment is made; it finishes at once with
// RESULT_OK and pay_result "cancel", or "success" when a test has set paid.
package com.evvivo.h1h.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {

	/** Set only by tests: the next payments answer "success". */
	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "cancel"));
		finish();
	}
}
