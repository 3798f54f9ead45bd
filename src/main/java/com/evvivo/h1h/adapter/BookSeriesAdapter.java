/*
 * Feeds a list view with one row per BookInfo, showing a cover image and a title. Rows are
 * recycled through a ViewHolder stored in the view's tag, so each getView call only rebinds data
 * and does not look the child views up again.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class BookSeriesAdapter extends BaseAdapter {

	private List<BookInfo> books;
	private LayoutInflater inflater;
	private Context context;

	public BookSeriesAdapter(Context context, List<BookInfo> arrayList) {
		this.books = arrayList;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows and the framework has no position
		// to pass to getItem or getView.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int i) {
		return books.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_book_series_select, null);
			holder.image = (ImageView) view.findViewById(R.id.bookImg);
			holder.title = (TextView) view.findViewById(R.id.nameTx);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();
		// Only an image string containing a dot is passed on as the source. Anything else, such as
		// an empty string, is replaced by an empty source, so only the default icon placeholder
		// applies. Both branches call the loader, so a recycled row is rebound on every pass.
		if (books.get(i).image.contains(".")) {
			ImageLoader.loadImageWithPlaceholder(context,books.get(i).image, holder.image, R.drawable.default_icon);
		} else {
			ImageLoader.loadImageWithPlaceholder(context,"", holder.image, R.drawable.default_icon);
		}
		holder.title.setText(books.get(i).title);
		return view;
	}

	class ViewHolder {
		private ImageView image;
		private TextView title;
	}

}
