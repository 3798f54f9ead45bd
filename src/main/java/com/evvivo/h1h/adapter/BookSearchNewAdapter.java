/*
 * Lists book search results in a plain form, each row showing only a cover, title and author from
 * one BookInfo. The constructor keeps the caller's list and one set of image options. getView
 * reuses recycled rows through a tagged holder and rebinds all three views each time. Unlike the
 * other book search rows, it has no click area and no callback.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookSearchNewAdapter extends BaseAdapter {
	private List<BookInfo> books;
	private LayoutInflater inflater;
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;

	/**
	 * Caches the cover and two text views on the row via setTag.
	 */
	class BookSearchNewViewHolder {
		ImageView coverImg;
		TextView nameText,authorText;
	}

	public BookSearchNewAdapter(Context context, List<BookInfo> books) {
		this.inflater = LayoutInflater.from(context);
		this.books = books;
		imageLoader01 = ImageLoader.getInstance();
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_image).cacheInMemory(true).cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be shown before a search returns.
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not stay with an item that moves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BookSearchNewViewHolder holder;
		if (convertView == null) {
			holder = new BookSearchNewViewHolder();
			// Inflated with a null parent, so the row root's layout attributes are not resolved
			// against the list.
			convertView = inflater.inflate(R.layout.item_search_book_new, null);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.bookImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
			holder.authorText = (TextView) convertView.findViewById(R.id.authorTx);
			convertView.setTag(holder);
		} else
			holder = (BookSearchNewViewHolder) convertView.getTag();

		// The cover URI is passed as is; the load_image drawable shows until it arrives.
		imageLoader01.displayImage(books.get(position).image, holder.coverImg,
				displayImageOptions);
		holder.nameText.setText(books.get(position).title);
		holder.authorText.setText(books.get(position).author);	
		return convertView;
	}	
}
