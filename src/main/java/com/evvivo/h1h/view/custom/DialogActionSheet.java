/*
 * Builds a dialog anchored to the bottom of the window, holding a vertical column of text items
 * with a cancel row last. builder() has to be called first, because it creates the layout, the
 * cancel row and the dialog that setCancelable, setCanceledOnTouchOutside, addSheetItem and show
 * all use. Each added item goes in just above the cancel row, so items appear in the order they
 * were added.
 */
package com.evvivo.h1h.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;

/**
 * 底部弹出的选项菜单，最下面是“取消”
 */
public class DialogActionSheet {
	private Context context;
	private Dialog dialog;
	private LinearLayout sheetLayout;

	public enum SheetItemColor {
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	/**
	 * which counts the items from 1 in the order they were added.
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	public DialogActionSheet(Context context) {
		this.context = context;
	}

	public DialogActionSheet builder() {
		sheetLayout = new LinearLayout(context);
		sheetLayout.setOrientation(LinearLayout.VERTICAL);
		sheetLayout.setBackgroundResource(R.color.bg_white);
		TextView cancelText = createItem("取消", Color.BLACK);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the sheet; no listener is told.
				dialog.dismiss();
			}
		});
		sheetLayout.addView(cancelText);
		dialog = new Dialog(context, R.style.loading_dialog_style);
		dialog.setContentView(sheetLayout);
		// Bottom gravity and a full-width, content-height window make the sheet span the screen's
		// lower edge.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public DialogActionSheet setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public DialogActionSheet setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Adds an item above 取消; a click dismisses the sheet, then calls the listener.
	 */
	public DialogActionSheet addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The child count before adding is the cancel row plus the earlier items. The first item
		// therefore gets which 1 and is inserted at index 0. The second gets which 2 at index 1,
		// which keeps the cancel row last.
		final int which = sheetLayout.getChildCount();
		TextView itemText = createItem(name, Color.parseColor(color.color));
		itemText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so a listener that opens
				// another dialog does not stack it over this sheet.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		sheetLayout.addView(itemText, which - 1);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView createItem(String name, int color) {
		TextView textView = new TextView(context);
		textView.setText(name);
		textView.setTextColor(color);
		// Without a unit this size is taken as scaled pixels, while the padding below is in raw
		// pixels.
		textView.setTextSize(18);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, 30, 0, 30);
		return textView;
	}
}
