/*
 * Lists the books the user has published, one row per MarketInfo with cover, title, author, count,
 * price and two buttons. Each bind gives the delete and edit buttons new click listeners that
 * carry the row's position. On a click, a listener calls the OnMineBookListener registered with
 * setMineBookInterface. The adapter itself never changes the list; acting on delete or edit is
 * left to that listener.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.MarketInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 我发布的书籍列表Adapter
 */

public class MineBookAdapter extends BaseAdapter {
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
	// 声明本地对象
	private LayoutInflater inflater;
	/**
	 * A null list counts as zero rows.
	 */
	private List<MarketInfo> bookList;

	public MineBookAdapter(Context context, List<MarketInfo> bookList) {
		inflater = LayoutInflater.from(context);
		this.bookList = bookList;

		this.imageLoader01 = ImageLoader.getInstance();
		this.displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_image)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// Zero for a null list.
		return bookList == null ? 0 : bookList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return bookList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids equal positions.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// 判断是否是第一次产生View
		MineBookViewHolder holder;
		// Inflates and looks up the seven child views once; recycled rows get them back from the
		// tag.
		if (convertView == null) {
			holder = new MineBookViewHolder();
			convertView = inflater.inflate(R.layout.item_mine_book, null);

			// 获取书籍的各个控件
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.bookImg);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.nameTx);
			holder.authorView = (TextView) convertView
					.findViewById(R.id.authorTx);
			holder.numView = (TextView) convertView
					.findViewById(R.id.numTx);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.priceTx);
			holder.deleteBtn = (Button) convertView.findViewById(
					R.id.deleteBtn);
			holder.editBtn = (Button) convertView.findViewById(
					R.id.editBtn);

			convertView.setTag(holder); // 将Holder存储到convertView中
		} else {
			holder = (MineBookViewHolder) convertView.getTag(); // 从convertView中获取Holder
		}

		// 根据position的位置设置相应位置控件的值
		imageLoader01.displayImage(bookList.get(position).image,
				holder.coverView, displayImageOptions);
		holder.titleView.setText(bookList.get(position).book_title);
		holder.authorView.setText(bookList.get(position).author);
		holder.numView.setText(bookList.get(position).number);
		// The price shows with a yen prefix, for example 30 becomes ￥30.
		holder.priceView.setText("￥"+bookList.get(position).price);
		
		// New listeners are made on each bind so that a recycled row reports its current position,
		// not the one it was first built for.
		holder.deleteBtn.setOnClickListener(new DeleteBookClickListener(this, position));
		holder.editBtn.setOnClickListener(new EditBookClickListener(this, position));

		return convertView;
	}

	class MineBookViewHolder {
		ImageView coverView;
		TextView titleView;
		TextView authorView;
		TextView numView;
		TextView priceView;
		Button  editBtn;
		Button  deleteBtn;
	}
	
	/**
	 * Read only when a button is clicked, so setMineBookInterface must run before any click can
	 * happen.
	 */
	OnMineBookListener listener;
	public void setMineBookInterface(OnMineBookListener listener){
		this.listener = listener;
	}
	/**
	 * Receives the list position of the row whose button was pressed.
	 */
	public interface OnMineBookListener{
		void onDelete(int position);
		void onEdit(int position);
	}
}

/**
 * Binds one row position to the adapter's delete callback.
 */
class DeleteBookClickListener implements View.OnClickListener {
	private final MineBookAdapter adapter;
	private final int position;

	DeleteBookClickListener(MineBookAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Looks up the listener at click time, so a listener set after the row was bound is still
		// used.
		adapter.listener.onDelete(position);
	}
}

/**
 * Binds one row position to the adapter's edit callback.
 */
class EditBookClickListener implements View.OnClickListener {
	private final MineBookAdapter adapter;
	private final int position;

	EditBookClickListener(MineBookAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Reads adapter.listener when clicked, the same way delete does.
		adapter.listener.onEdit(position);
	}
}
