/*
 * Feeds a horizontal strip of category labels, one row per CategoryInfo, with recycled views. The
 * row at position 0 is always labelled "全部". The row whose position equals selectIndex is painted
 * bg_yellow, and every other row bg_white.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.CategoryInfo;

import java.util.List;

/**
 * 分类Adapter
 */

public class GroupTypeHScrollAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CategoryInfo> categoryList;
	private Context context;
	
	/**
	 * The highlighted position, 0 by default, which is the "全部" row; callers change it and then
	 * call notifyDataSetChanged.
	 */
	public int selectIndex = 0;
	
	public GroupTypeHScrollAdapter(Context context,List<CategoryInfo> categoryList) {
		inflater = LayoutInflater.from(context);
		this.categoryList = categoryList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return categoryList == null ? 0 : categoryList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return categoryList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		GroupTypeViewHolder holder;
		if (convertView == null) {
			holder = new GroupTypeViewHolder();
			convertView = inflater.inflate(R.layout.item_type_hscrollview, null);

			holder.typeView = (TextView) convertView.findViewById(R.id.typeTx);

			convertView.setTag(holder); 
		} else {
			holder = (GroupTypeViewHolder) convertView.getTag(); 
		}
		// Position 0 ignores the first entry's category_name, so the list must reserve its first
		// slot for the "all" choice.
		if(position == 0){
			holder.typeView.setText("全部");
		}else{
			holder.typeView.setText(categoryList.get(position).category_name);
		}
		// Both branches set a color, so a recycled view never keeps the highlight from its
		// previous position.
		if(selectIndex == position){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_yellow));
		}else{
			convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
		}
		return convertView;
	}
	
	class GroupTypeViewHolder {
		public TextView typeView;
	}
}
