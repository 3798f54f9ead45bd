/*
 * Lists first-level tags as text rows, colouring each row by its isCheck flag. A null list shows
 * no rows.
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
 * 一级标签列表，选中的标签（isCheck）高亮
 */
public class RootTagAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<TagInfo> tags;

	public RootTagAdapter(Context context, List<TagInfo> tags) {
		this.context = context;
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
			// Rows are inflated without a parent, so the inflater does not apply the layout root's
			// parameters.
			convertView = inflater.inflate(R.layout.item_tag_root, null);
		}
		// There is no holder, so the text view is looked up on every bind.
		TextView nameText = (TextView) convertView.findViewById(R.id.nameTx);
		nameText.setText(tags.get(position).tag);
		// Both branches set text and background colour, so a recycled row never keeps the previous
		// tag's highlight.
		if (tags.get(position).isCheck) {
			nameText.setTextColor(context.getResources().getColor(R.color.tx_group_select));
			nameText.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
		} else {
			nameText.setTextColor(context.getResources().getColor(R.color.tx_black));
			nameText.setBackgroundColor(context.getResources().getColor(R.color.bg_background));
		}
		return convertView;
	}
}
