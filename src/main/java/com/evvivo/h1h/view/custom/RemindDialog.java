/*
 * Shows a dialog with a title, a message and up to two text buttons, and passes each button press,
 * together with the dialog, to a listener. show fills in the texts and hides the second button
 * when its label is empty. Closing the dialog is left to the listener, which receives the
 * AlertDialog in both callbacks. setListener must be called before either button is pressed.
 */
package com.evvivo.h1h.view.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evvivo.h1h.R;

/**
 * 提醒对话框
 * 
 */
public class RemindDialog implements View.OnClickListener{
	
	private View dialogView;
	private TextView titleText,remindText,blackText,yellowText;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private RemindDialogListener listener;
	
	public void show(Activity context,String title,String msg,String norButton,String optButton){
		
		dialogView=context.getLayoutInflater().inflate(R.layout.dialog_remind_text, null);
		titleText=(TextView)dialogView.findViewById(R.id.titleTx);
		remindText=(TextView)dialogView.findViewById(R.id.remindTx);
		blackText=(TextView)dialogView.findViewById(R.id.blackTx);
		yellowText=(TextView)dialogView.findViewById(R.id.yellowTx);
		
		titleText.setText(title);
		remindText.setText(msg);
		blackText.setText(norButton);
		yellowText.setText(optButton);
		
		// Only an exact empty string hides the second button; a null label does not equal "", so
		// the button stays visible.
		if("".equals(optButton)){
			yellowText.setVisibility(View.GONE);
		}else{
			yellowText.setVisibility(View.VISIBLE);
		}
		
		builder=new AlertDialog.Builder(context);
		builder.setView(dialogView);
		blackText.setOnClickListener(this);
		yellowText.setOnClickListener(this);
		// The click listeners are attached before the dialog is shown, but a click can only arrive
		// after builder.show() has stored the dialog that the callbacks receive.
		dialog=builder.show();
		
	}
	
	public void setListener(RemindDialogListener listener){
		this.listener=listener;
	}
	
	/**
	 * Neither callback closes the dialog on its own; the implementation decides whether to cancel
	 * it.
	 */
	public interface RemindDialogListener{
		void onYellowClick(AlertDialog dialog);
		void onBlackClick(AlertDialog dialog);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.yellowTx:
			listener.onYellowClick(dialog);
			break;
		case R.id.blackTx:
			listener.onBlackClick(dialog);
			break;
		default:
			break;
		}
	}

}
