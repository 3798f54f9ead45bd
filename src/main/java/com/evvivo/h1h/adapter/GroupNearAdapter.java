/*
 * Supplies nearby reading groups to an AdapterView, one row per GroupInfo, and reuses each row's
 * child views through a holder kept in the view's tag. getView binds the avatar through the shared
 * image loader, then the name, member count, book count and description. It also shows the
 * distance, converted from meters to kilometers with a floor of 1.0 km. setData swaps the backing
 * list without notifying observers.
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
import com.evvivo.h1h.model.GroupInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.List;

/**
 * 寻找读书小组Adapter
 */

public class GroupNearAdapter extends BaseAdapter {
	/**
	 * The loader comes from the library's getInstance; the options show default_icon while an
	 * image loads and cache results in memory and on disk.
	 */
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;

	private LayoutInflater inflater;
	/**
	 * Must be non-null, because getCount reads its size without a check.
	 */
	private List<GroupInfo> groupList;

	public GroupNearAdapter(Context context, List<GroupInfo> groupList) {
		inflater = LayoutInflater.from(context);
		this.groupList = groupList;

		this.imageLoader01 = ImageLoader.getInstance();
		this.displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return groupList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are plain positions, so an id moves to another group whenever the list order
		// changes.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		GroupNearViewHolder holder;
		// A row is inflated only when there is no recycled view; otherwise the holder saved in the
		// tag skips the findViewById lookups.
		if (convertView == null) {
			holder = new GroupNearViewHolder();
			convertView = inflater.inflate(R.layout.item_group_near, null);

			holder.avatarView = (ImageView) convertView.findViewById(R.id.groupImg);
			holder.nameView = (TextView) convertView.findViewById(R.id.pressTx);
			holder.distanceView = (TextView) convertView.findViewById(R.id.release);
			holder.memberNumView = (TextView) convertView.findViewById(R.id.userNumTx);
			holder.bookNumView = (TextView) convertView.findViewById(R.id.bookNumTx);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.detailTx);

			convertView.setTag(holder); // 将Holder存储到convertView中
		} else {
			holder = (GroupNearViewHolder) convertView.getTag(); // 从convertView中获取Holder
		}
		
		// Both branches pass the holder's image view to the loader, so each recycled row is
		// rebound; an empty avatar is passed on as an empty URI.
		if(!groupList.get(position).avatar.equals("")){
			imageLoader01.displayImage(groupList.get(position).avatar, holder.avatarView, displayImageOptions);
		}else{
			imageLoader01.displayImage("", holder.avatarView, displayImageOptions);
		}
		holder.nameView.setText(groupList.get(position).name);
		
		// 距离以米给出，显示为公里，最少显示1.0 km
		DecimalFormat df = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
		// Rounds kilometers to one decimal and parses the text back; Locale.US keeps the separator
		// a dot so Double.valueOf can read it. Example: 870 m gives 0.87, formatted "0.9", so the
		// row shows 1.0 km; 2360 m gives 2.36, formatted "2.4", so it shows 2.4 km.
		double distance = Double.valueOf(df.format(Double.valueOf(groupList.get(position).distance) / 1000.0));
		// Every value that rounds to 1.0 or less, zero included, shows the same 1.0 km floor.
		if(distance <= 1.0){
			holder.distanceView.setText("1.0 km");
		}else{
			holder.distanceView.setText(df.format(Double.valueOf(groupList.get(position).distance) / 1000.0) +" km");
		}
		holder.memberNumView.setText(groupList.get(position).member_num);
		holder.bookNumView.setText(groupList.get(position).book_num);
		holder.descriptionView.setText(groupList.get(position).description);

		return convertView;
	}
	
	/**
	 * Replaces only the reference; the list redraws after notifyDataSetChanged is called.
	 */
	public void setData(List<GroupInfo> allList){
		groupList = allList;
	}

	class GroupNearViewHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView distanceView;
		private TextView memberNumView;
		private TextView bookNumView;
		private TextView descriptionView;
	}
}
