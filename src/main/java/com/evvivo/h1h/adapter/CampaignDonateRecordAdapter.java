/*
 * Lists donation records for a campaign, each row showing the donor's round icon, name, a sentence
 * with the donated book count and a formatted creation time. The constructor keeps the caller's
 * list and rounded image options. getView reuses recycled rows through a tagged holder and
 * rebuilds every field on each bind.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.model.DonateInfo;
import com.evvivo.h1h.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CampaignDonateRecordAdapter extends BaseAdapter {

	private List<DonateInfo> donateRecords;
	private LayoutInflater inflater;
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
	/**
	 * Caches the round icon and three text views on the row via setTag.
	 */
	class CampaignDonateRecordViewHolder {
		RoundImageView iconImg;
		TextView nameText,numText,timeText;
	}

	public CampaignDonateRecordAdapter(Context context, List<DonateInfo> donateRecords) {
		this.inflater = LayoutInflater.from(context);
		this.donateRecords = donateRecords;
		imageLoader01 = ImageLoader.getInstance();
		// The default_icon drawable shows while a donor icon loads; loaded icons get corners with
		// a 2-pixel radius and are cached in memory and on disk.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_icon).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(2))
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return donateRecords == null ? 0 : donateRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return donateRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it does not follow a record that moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CampaignDonateRecordViewHolder holder;
		if (convertView == null) {
			holder = new CampaignDonateRecordViewHolder();
			convertView = inflater.inflate(R.layout.item_campaign_donate_record, null);
			holder.iconImg = (RoundImageView) convertView.findViewById(R.id.iconImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
			holder.numText = (TextView) convertView.findViewById(R.id.numTx);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeTx);
			convertView.setTag(holder);
		} else {
			holder = (CampaignDonateRecordViewHolder) convertView.getTag();
		}
		//加载图片
		imageLoader01.displayImage(donateRecords.get(position).image, holder.iconImg, displayImageOptions);
		holder.nameText.setText(donateRecords.get(position).donate_user_name);
		// Wraps number in a fixed sentence, e.g. number "4" gives "捐赠了4本书".
		holder.numText.setText("捐赠了"+donateRecords.get(position).number+"本书");
		// create_time is parsed with Long.valueOf, so a null or non-numeric value throws
		// NumberFormatException while the row binds.
		holder.timeText.setText(DateUtils.formatTime(Long.valueOf(donateRecords.get(position).create_time)));
		return convertView;
	}
}
