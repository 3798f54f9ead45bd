package com.evvivo.h1h.view.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.evvivo.h1h.R;

/**
 * 书单中一本书的选项：收藏至书单 / 删除。The listener gets the dialog (to close it) and the book's
 * position; setListener must come before a click.
 */
public class BookListDialog implements View.OnClickListener {

	private AlertDialog dialog;
	private int position;
	private BookListDialogListener listener;

	/**
	 * first and second label the two options; showSecond false hides the second (删除).
	 */
	public void show(Activity activity, String first, String second, int position, boolean showSecond) {
		this.position = position;
		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_select_two_type, null);
		TextView firstText = (TextView) dialogView.findViewById(R.id.type1Tx);
		TextView secondText = (TextView) dialogView.findViewById(R.id.type2Tx);
		firstText.setText(first);
		secondText.setText(second);
		secondText.setVisibility(showSecond ? View.VISIBLE : View.GONE);
		firstText.setOnClickListener(this);
		secondText.setOnClickListener(this);
		dialog = new AlertDialog.Builder(activity).setView(dialogView).show();
	}

	public void setListener(BookListDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.type1Tx) {
			listener.collectBook(dialog, position);
		} else {
			listener.removeBook(dialog, position);
		}
	}

	public interface BookListDialogListener {
		void collectBook(AlertDialog dialog, int position);

		void removeBook(AlertDialog dialog, int position);
	}
}
