/*
 * Lets the user tick reading groups when publishing a topic; each row shows a group's avatar, name
 * and a checkbox. The tick state lives in a static map from position to Boolean, so every instance
 * shares it. Each constructor replaces the map and fills it with false for every position. getView
 * reads the map to set each checkbox, and outside code reads or replaces the map through the
 * static accessors.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.GroupInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;

/**
 * 发布话题选择小组
 */

public class GroupSelectAdapter extends BaseAdapter {
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
	// 声明本地对象
	private LayoutInflater inflater;
	private List<GroupInfo> groupList;

	public GroupSelectAdapter(Context context, List<GroupInfo> groupList) {
		inflater = LayoutInflater.from(context);
		this.groupList = groupList;

		this.imageLoader01 = ImageLoader.getInstance();
		this.displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// Creating a new map here clears any ticks left by an earlier instance, because the field
		// is static.
		selectionMap = new HashMap<Integer, Boolean>();
		// Runs after groupList is assigned, since it walks that list's size.
		initSelection();
	}

	// 每个位置的勾选状态
	private static HashMap<Integer, Boolean> selectionMap;

	private void initSelection() {
		// For a list of three groups this stores 0, 1 and 2, each mapped to false.
		for (int i = 0; i < groupList.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	/**
	 * Returns the live map, so changes a caller makes are seen on the next getView.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return selectionMap;
	}

	/**
	 * The replacement map must hold a value for every position shown, for the reason given on the
	 * field.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> selectionMap) {
		GroupSelectAdapter.selectionMap = selectionMap;
	}

	@Override
	public int getCount() {
		// A null list is counted as one row.
		return groupList == null ? 1 : groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// 判断是否是第一次产生View
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_release_select, null);

			// 获取各个控件
			holder.avatarView = (ImageView) convertView.findViewById(R.id.groupImg);
			holder.nameView = (TextView) convertView.findViewById(R.id.groupTx);
			holder.groupCb = (CheckBox) convertView.findViewById(R.id.groupCb);

			convertView.setTag(holder); // 将Holder存储到convertView中
		} else {
			holder = (ViewHolder) convertView.getTag(); // 从convertView中获取Holder
		}
		// 根据position的位置设置相应位置控件的值
		holder.nameView.setText(groupList.get(position).name);
		// An avatar is loaded only when it contains a dot; "" or any dotless string goes to the
		// loader as an empty URI.
		if(groupList.get(position).avatar.contains(".")){
			imageLoader01.displayImage(groupList.get(position).avatar,
					holder.avatarView, displayImageOptions);
		}else{
			imageLoader01.displayImage("", holder.avatarView, displayImageOptions);
		}
		// Setting the state on every bind stops a recycled checkbox from keeping the previous
		// row's tick.
		holder.groupCb.setChecked(getIsSelected().get(position));

		return convertView;
	}

	/**
	 * Public and static, with a public checkbox, so code outside the adapter can reach the
	 * checkbox through the row's tag.
	 */
	public static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		public CheckBox groupCb;
	}
}
