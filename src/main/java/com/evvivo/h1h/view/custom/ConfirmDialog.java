/*
 * Shows a dialog with a message and two tappable texts, and forwards taps on them to a registered
 * ConfirmListener. showDialog keeps the tag and the built dialog in fields, and onClick reads them
 * back. setListener has to be called before the user taps either text, because onClick calls the
 * listener directly.
 */
package com.evvivo.h1h.view.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evvivo.h1h.R;

public class ConfirmDialog implements View.OnClickListener {

	private AlertDialog dialog;
	private AlertDialog.Builder dialogBuilder;
	private View dialogView;
	private TextView detailText,cancelText,confirmText;
	private String tag;
	private ConfirmListener listener;
	
	/**
	 * Each call inflates a fresh view and replaces the stored dialog and tag, so later clicks
	 * report the dialog shown last. The tag comes back unchanged on confirm, which lets one
	 * listener tell several prompts apart.
	 */
	public void showDialog(Activity activity,String tag,String detail,String cancelTxt,String confirmTxt) {
		this.tag=tag;
		dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_confirm_or_cancel, null);
		detailText = (TextView) dialogView.findViewById(R.id.detailTx);
		cancelText = (TextView) dialogView.findViewById(R.id.cancleTx);
		confirmText = (TextView) dialogView.findViewById(R.id.confirmTx);
		detailText.setText(detail);
		cancelText.setText(cancelTxt);
		confirmText.setText(confirmTxt);
		
		dialogBuilder = new AlertDialog.Builder(activity);
		dialogBuilder.setView(dialogView);
		cancelText.setOnClickListener(this);
		confirmText.setOnClickListener(this);

		dialog = dialogBuilder.show();
	}
	
	public void setListener(ConfirmListener listener) {
		this.listener=listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancleTx:
			// Neither branch dismisses the dialog here; closing it is left to the listener, which
			// receives the dialog for that purpose.
			listener.doDialogCancel(dialog);
			break;

		case R.id.confirmTx:
			listener.doDialogConfirm(dialog,tag);
			break;
		}
	}

	public interface ConfirmListener{
		void doDialogConfirm(AlertDialog dialog,String tag);
		void doDialogCancel(AlertDialog dialog);
	}
	
}
