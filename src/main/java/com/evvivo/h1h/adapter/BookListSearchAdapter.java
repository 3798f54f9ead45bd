/*
 * Lists book-list search results, each row showing a cover, title and book count from one
 * BookListInfo. The constructor keeps the caller's list and one set of image options. getView
 * reuses recycled rows through a tagged holder and rebinds all three views on each call.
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
import com.evvivo.h1h.model.BookListInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookListSearchAdapter extends BaseAdapter {
	
	private List<BookListInfo> bookLists;
	private LayoutInflater inflater;
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;

	/**
	 * Caches the row's cover and two text views, stored on the row with setTag.
	 */
	class BookListSearchViewHolder {
		private ImageView coverImg;
		private TextView nameText;
		private TextView bookNumText;
	}

	public BookListSearchAdapter(Context context, List<BookListInfo> bookLists) {
		this.bookLists = bookLists;
		this.inflater = LayoutInflater.from(context);
		imageLoader01 = ImageLoader.getInstance();
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_booklist_default).cacheInMemory(true).cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before results arrive.
		return bookLists == null ? 0 : bookLists.size();
	}

	@Override
	public Object getItem(int position) {
		return bookLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow an item that moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookListSearchViewHolder holder;
		if (convertView == null) {
			holder = new BookListSearchViewHolder();
			// Uses the item_my_booklist layout, so that layout must contain booklistImg, nameTx
			// and bookNumTx.
			convertView = inflater.inflate(R.layout.item_my_booklist, null);
			holder.coverImg = (ImageView) convertView
					.findViewById(R.id.booklistImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
			holder.bookNumText = (TextView) convertView
					.findViewById(R.id.bookNumTx);
			convertView.setTag(holder);
		} else {
			holder = (BookListSearchViewHolder) convertView.getTag();
		}
		// 加载图片
		if (bookLists.get(position).avatar.contains(".")) {
			ImageLoader.getInstance().displayImage(
					bookLists.get(position).avatar, holder.coverImg,
					displayImageOptions);
		} else {
			ImageLoader.getInstance().displayImage("", holder.coverImg,
					displayImageOptions);
		}
		holder.nameText.setText(bookLists.get(position).title);
		// book_num is set as the row's count text directly.
		holder.bookNumText.setText(bookLists.get(position).book_num);
		return convertView;
	}
}
