/*
 * Lists book titles with a checkbox whose state comes from a static position-to-boolean map. Each
 * constructor resets the map with every position unchecked and points the static data at its own
 * list. The selection is therefore reachable through the static getters without an adapter
 * reference. Changes made to the map appear once the list is redrawn.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.BookInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 书社分类图书 勾选列表（移动分类、删除）
 */
public class GroupTypeBookAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	public List<BookInfo> list;

	// 当前显示的列表与每个位置的勾选状态，由最新创建的adapter替换
	private static List<BookInfo> data;
	private static HashMap<Integer, Boolean> isSelected;

	public GroupTypeBookAdapter(Context context, List<BookInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		data = list;
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the map itself, so changes made through it show on the next getView.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static List<BookInfo> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_group_type_book, null);
			holder.bookCb = (CheckBox) convertView.findViewById(R.id.bookCb);
			holder.bookText = (TextView) convertView.findViewById(R.id.bookTx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bookText.setText(list.get(position).title);
		// Reads the map by position. The map was sized to the list as it stood at construction.
		holder.bookCb.setChecked(isSelected.get(position));
		return convertView;
	}

	/**
	 * Caches the row's views in the tag. The checkbox field is public, so it can be reached from
	 * outside the adapter.
	 */
	public static class ViewHolder {
		public CheckBox bookCb;
		TextView bookText;
	}
}
