/*
 * Shows the shared Bimp.tempSelectBitmap selection as image cells followed by an add cell, capped
 * at four cells. refresh must be called after that list changes so the cell count is recomputed.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvivo.h1h.view.CampaignCreateActivity;
import com.king.photo.util.Bimp;

/**
 * 发布活动时选中的图片（Bimp.tempSelectBitmap），不满4张时最后一格是“添加图片”
 */
public class CampaignPictureAdapter extends BaseAdapter {

	private Context context;

	public CampaignPictureAdapter(Context context) {
		this.context = context;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 0 picked gives 1 cell (add only), 3 picked gives 4, and 4 picked gives 4 with no add
		// cell.
		return Math.min(Bimp.tempSelectBitmap.size() + 1, 4);
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item and returns null.
		return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// Rows are 200 pixels tall, and recycled views skip this setup.
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		if (position < Bimp.tempSelectBitmap.size()) {
			imageView.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
		} else {
			// The add cell shows the static bitmap held by CampaignCreateActivity.
			imageView.setImageBitmap(CampaignCreateActivity.bimap);
		}
		return imageView;
	}
}
