/*
 * Shows a form dialog with three text fields and passes their values to a listener once all of
 * them are filled in. show inflates the layout, finds the views and displays the dialog, then
 * sends clicks on the close text and the confirm button to onClick. setListener supplies the
 * callback that receives the entered values. onClick uses the views and dialog saved by show, so
 * show must run before any click, and a listener must be set before confirm is pressed with every
 * field filled.
 */
package com.evvivo.h1h.view.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvivo.h1h.R;

public class ReaderEnterDialog implements View.OnClickListener{
	
	private View dialogView;
	private TextView closeText;
	private EditText nameEdit,phoneEdit,otherEdit;
	private TextView remindText;
	private Button confirmButton;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private ReaderEnterListener listener;
	
	/**
	 * builder.show() both creates and displays the dialog; the returned instance is kept so
	 * onClick can cancel it later.
	 */
	public void show(Activity context){
		dialogView=LayoutInflater.from(context).inflate(R.layout.dialog_reader_enter, null);
		closeText=(TextView)dialogView.findViewById(R.id.closeTx);
		nameEdit=(EditText)dialogView.findViewById(R.id.nameEt);
		phoneEdit=(EditText)dialogView.findViewById(R.id.telphoneEt);
		otherEdit=(EditText)dialogView.findViewById(R.id.otherEt);
		remindText=(TextView)dialogView.findViewById(R.id.remindTx);
		confirmButton=(Button)dialogView.findViewById(R.id.confirmBtn);
		
		builder=new AlertDialog.Builder(context);
		builder.setView(dialogView);
		dialog=builder.show();
		
		closeText.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
	}
	
	public void setListener(ReaderEnterListener listener){
		this.listener=listener;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.closeTx:
			dialog.cancel();
			break;
		case R.id.confirmBtn:
			// Any one empty field only reveals the reminder text and leaves the dialog open. The
			// check is for the exact empty string, so a field holding only spaces counts as
			// filled.
			if(nameEdit.getText().toString().equals("")||phoneEdit.getText().toString().equals("")
					||otherEdit.getText().toString().equals("")){
				
				remindText.setVisibility(View.VISIBLE);
				
			}else{
				// The third field's text is passed as the card parameter of onConfirm.
				listener.onConfirm(nameEdit.getText().toString(), phoneEdit.getText().toString(),
						otherEdit.getText().toString());
				dialog.cancel();
			}
			break;

		default:
			break;
		}
	}
	
	public interface ReaderEnterListener{
		void onConfirm(String name,String phone,String card);
	}

}
