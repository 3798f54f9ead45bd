/*
 * Lists second-level tag names in a grid, inflating a cell only when no recycled view is given. A
 * null list counts as empty.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.TagInfo;

import java.util.List;

/**
 * 二级标签网格
 */
public class SubTagAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TagInfo> tags;

	public SubTagAdapter(Context context, List<TagInfo> tags) {
		this.inflater = LayoutInflater.from(context);
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags == null ? 0 : tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_tag_sub, null);
		}
		((TextView) convertView.findViewById(R.id.nameTx)).setText(tags.get(position).tag);
		return convertView;
	}
}
