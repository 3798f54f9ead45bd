/*
 * Popup window that lists an array of strings and forwards taps to a caller-supplied item click
 * listener. The constructor stores the context and items, then setupList inflates the layout,
 * sizes the window to its content and binds the items through an ArrayAdapter with a one-line row
 * layout. The type parameter T is not used by any member.
 */
package com.evvivo.h1h.view.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvivo.h1h.R;

public class SpinnerPopup <T>extends PopupWindow{
	
	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	private String[] items;
	
	public SpinnerPopup(Context context, String[] items, AdapterView.OnItemClickListener l) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		setupList(l);
	}

	@SuppressWarnings("deprecation")
	private void setupList(AdapterView.OnItemClickListener l) {
		View view = inflater.inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives input while it is open.
		setFocusable(true);
		// Color 0 is fully transparent, so only the list layout's own background shows.
		setBackgroundDrawable(new ColorDrawable(0));

		listView = (ListView) view.findViewById(R.id.listview);
		// Items appear in array order, so the position passed to the click listener indexes the
		// same items array.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(l);
	}
}
