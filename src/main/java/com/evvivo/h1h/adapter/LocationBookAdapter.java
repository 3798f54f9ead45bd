/*
 * Lists books offered for sale near the user's location, one row per MarketInfo with cover, title,
 * price and author. Rows reuse their child views through a holder kept in the tag. The cover is
 * loaded through the shared image loader with load_image as the placeholder and caching in memory
 * and on disk.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.MarketInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 用户地理位置闪售书籍列表Adapter
 */

public class LocationBookAdapter extends BaseAdapter {
	/**
	 * Singleton loader used by getView for covers.
	 */
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
	public ImageLoader imageLoader02;
	public ImageLoader imageLoader03;

	private LayoutInflater inflater;
	/**
	 * A null list reads as empty in getCount.
	 */
	private List<MarketInfo> bookList;

	public LocationBookAdapter(Context context, List<MarketInfo> bookList) {
		inflater = LayoutInflater.from(context);
		this.bookList = bookList;

		imageLoader01 = ImageLoader.getInstance();
		displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load_image)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// Reports zero rows for a null list, so the other list methods are then not called.
		return bookList == null ? 0 : bookList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return bookList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		LocationBookViewHolder holder;
		// Only a missing convertView causes inflation; recycled rows reuse the holder from the
		// tag.
		if (convertView == null) {
			holder = new LocationBookViewHolder();
			convertView = inflater.inflate(R.layout.item_user_certain, null);

			// The layout is found and stored, but getView binds nothing to it.
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.book1Rt);
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.bookImg);
			holder.titleView = (TextView) convertView.findViewById(R.id.bookTx);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.priceTx);
			holder.authorView = (TextView) convertView
					.findViewById(R.id.authorTx);

			convertView.setTag(holder);
		} else {
			holder = (LocationBookViewHolder) convertView.getTag();
		}
		// 根据position的位置设置相应位置控件的值
		imageLoader01.displayImage(bookList.get(position).image,
				holder.coverView, displayImageOptions);
		holder.titleView.setText(bookList.get(position).book_title);
		// The price text gets a yen sign prefix, so a price of 12.5 shows as ￥12.5.
		holder.priceView.setText("￥" + bookList.get(position).price);
		holder.authorView.setText(bookList.get(position).author);

		return convertView;
	}

	/**
	 * Holds one row's views so that recycled rows skip the lookups.
	 */
	class LocationBookViewHolder {
		RelativeLayout itemLayout;
		ImageView coverView;
		TextView titleView;
		TextView priceView;
		TextView authorView;
	}
}
