/*
 * Builds tag-filtered book-list rows showing a cover, title, owner nickname and a combined city
 * and place line from each BookListInfo. The constructor keeps the caller's list and one set of
 * image options. getView reuses recycled rows through a tagged holder and rebuilds the address
 * text on each bind from two fields.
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

public class BookListTagAdapter extends BaseAdapter {
	private List<BookListInfo> bookLists;
	private LayoutInflater inflater;
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;

	/**
	 * Caches the cover and three text views on the row via setTag.
	 */
	class BookListTagViewHolder {
		private ImageView coverImg;
		private TextView titleText;
		private TextView nameText;
		private TextView addressText;
	}

	public BookListTagAdapter(Context context, List<BookListInfo> bookLists) {
		this.bookLists = bookLists;
		this.inflater = LayoutInflater.from(context);
		imageLoader01 = ImageLoader.getInstance();
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_booklist_default).cacheInMemory(true).cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return bookLists == null ? 0 : bookLists.size();
	}

	@Override
	public Object getItem(int position) {
		return bookLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookListTagViewHolder holder;
		if (convertView == null) {
			holder = new BookListTagViewHolder();
			convertView = inflater.inflate(R.layout.item_booklist_tag, null);
			holder.coverImg = (ImageView) convertView
					.findViewById(R.id.bookListImg);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleTx);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
			holder.addressText = (TextView) convertView
					.findViewById(R.id.addressTx);
			convertView.setTag(holder);
		} else {
			holder = (BookListTagViewHolder) convertView.getTag();
		}
		// 加载图片
		if (!bookLists.get(position).avatar.equals("")) {
			imageLoader01.displayImage(bookLists.get(position).avatar,
					holder.coverImg, displayImageOptions);
		} else {// 默认图片
			imageLoader01.displayImage("", holder.coverImg, displayImageOptions);
		}
		holder.titleText.setText(bookLists.get(position).title);
		holder.nameText.setText(bookLists.get(position).nickname);
		// An empty city blanks the address; otherwise city and poi_name are joined with a bar,
		// e.g. city "A" and poi_name "B" give "A|B". Only city is tested, so an empty poi_name
		// gives "A|", and a null city is printed as "null".
		if ("".equals(bookLists.get(position).city)) {
			holder.addressText.setText("");
		} else
			holder.addressText.setText(bookLists.get(position).city + "|"
					+ bookLists.get(position).poi_name);
		return convertView;
	}
}
