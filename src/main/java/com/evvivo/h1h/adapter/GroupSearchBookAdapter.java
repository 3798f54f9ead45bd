/*
 * Shows the books that a group search returns, one row per MarketInfo with cover, title, author
 * and publication date. Rows are recycled through a holder stored in the view's tag. The cover
 * goes through the shared image loader, which shows load_image while the picture is fetched.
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
import com.evvivo.h1h.model.MarketInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 小组搜索书籍结果列表
 */

public class GroupSearchBookAdapter extends BaseAdapter {
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
	// 声明本地对象
	private LayoutInflater inflater;
	/**
	 * A null list is allowed and reads as empty in getCount.
	 */
	private List<MarketInfo> bookList;

	public GroupSearchBookAdapter(Context context, List<MarketInfo> bookList) {
		inflater = LayoutInflater.from(context);
		this.bookList = bookList;

		this.imageLoader01 = ImageLoader.getInstance();
		// Uses load_image instead of the groups' default_icon as the placeholder; both caches are
		// on.
		this.displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_image)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// Zero rows for a null list, so getItem and getView are not called then.
		return bookList == null ? 0 : bookList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return bookList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Position doubles as the id.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		// 判断是否是第一次产生View
		GroupSearchBookViewHolder holder;
		// Inflation and the four findViewById calls run only once per new row view.
		if (convertView == null) {
			holder = new GroupSearchBookViewHolder();
			convertView = inflater.inflate(R.layout.item_group_search_book, null);

			// 获取书籍的各个控件
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.bookImg);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.nameTx);
			holder.authorView = (TextView) convertView
					.findViewById(R.id.authorTx);
			holder.pubdateView = (TextView) convertView
					.findViewById(R.id.pubdateTx);

			convertView.setTag(holder); // 将Holder存储到convertView中
		} else {
			holder = (GroupSearchBookViewHolder) convertView.getTag(); // 从convertView中获取Holder
		}

		// 根据position的位置设置相应位置控件的值
		imageLoader01.displayImage(bookList.get(position).image,
				holder.coverView, displayImageOptions);
		// The cover is passed to the loader without an empty check, so a blank image string is
		// handed to the loader as the URI.
		holder.titleView.setText(bookList.get(position).book_title);
		holder.authorView.setText(bookList.get(position).author);
		holder.pubdateView.setText(bookList.get(position).pubdate);

		return convertView;
	}

	/**
	 * Package-visible fields, read only by getView.
	 */
	class GroupSearchBookViewHolder {
		ImageView coverView;
		TextView titleView;
		TextView authorView;
		TextView pubdateView;
	}
}
