/*
 * Shows and hides a full-screen loading dialog through static methods. The dialog is kept in a
 * shared static field so that dismiss can reach it from any caller.
 */
package com.evvivo.h1h.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evvivo.h1h.R;

public class LoadingDialog {

	/**
	 * Each show call overwrites this field, so dismiss only cancels the dialog shown most
	 * recently.
	 */
	private static Dialog loadingDialog;

	public static void dismiss() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.cancel();
			}
		}
	}

	public static void show(Activity activity, boolean cancelable) {
		View v = LayoutInflater.from(activity).inflate(
				R.layout.dialog_loading, null);// 得到加载view
		loadingDialog = new Dialog(activity, R.style.loading_dialog_style);// 创建自定义样式dialog

		// A false value also stops the back key from closing it, so dismiss is then the only way
		// the shown code closes it.
		loadingDialog.setCancelable(cancelable);// 是否可以用“返回键”取消
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		loadingDialog.show();
	}
}
