/*
 * Builds campaign rows showing a rounded cover, title, formatted start time, place and received
 * count, with a status badge whose meaning depends on listType. For listType "campaign" the badge
 * marks campaigns running now. For any other listType it reflects the campaign's review status.
 * The list and listType are fixed at construction and read by getView on every bind, and recycled
 * rows come from a tagged holder.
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
import com.evvivo.h1h.model.CampaignInfo;
import com.evvivo.h1h.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CampaignAdapter extends BaseAdapter {

	private List<CampaignInfo> campaigns;
	private LayoutInflater inflater;
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
	/**
	 * Chooses the badge rule in getView: exactly "campaign" selects the running-now check, and
	 * every other value, null included, selects the status images.
	 */
	private String listType;
	class CampaignViewHolder {
		ImageView coverImg,statusImg;
		TextView nameText,timeText,numText,addressText;
	}

	public CampaignAdapter(Context context, List<CampaignInfo> campaigns,String listType) {
		this.inflater = LayoutInflater.from(context);
		this.campaigns = campaigns;
		this.listType = listType;
		imageLoader01 = ImageLoader.getInstance();
		// Covers get corners rounded by the displayer with a radius of 2 pixels, plus the
		// load_image placeholder and both caches.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_image).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(2))
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return campaigns == null ? 0 : campaigns.size();
	}

	@Override
	public Object getItem(int position) {
		return campaigns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when campaigns are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CampaignViewHolder holder;
		if (convertView == null) {
			holder = new CampaignViewHolder();
			convertView = inflater.inflate(R.layout.item_campaign, null);
			holder.coverImg = (ImageView) convertView.findViewById(R.id.campaignImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeTx);
			holder.statusImg = (ImageView) convertView.findViewById(R.id.statusImg);
			holder.addressText = (TextView) convertView.findViewById(R.id.addressTx);
			holder.numText = (TextView) convertView.findViewById(R.id.numTx);
			convertView.setTag(holder);
		} else {
			holder = (CampaignViewHolder) convertView.getTag();
		}
		//加载图片
		imageLoader01.displayImage(campaigns.get(position).image1, holder.coverImg, displayImageOptions);
		holder.nameText.setText(campaigns.get(position).title);
		// start_time is parsed with Long.valueOf, so a non-numeric or null value throws
		// NumberFormatException during binding.
		holder.timeText.setText(DateUtils.formatDate(Long.valueOf(campaigns.get(position).start_time)));
		// Exact string match, so a listType of "Campaign" or null takes the status branch.
		if("campaign".equals(listType))
		{
			// start_time and end_time are compared with the current time in whole seconds, so they
			// are read as seconds. Both bounds are strict: with start 1000 and end 2000, a current
			// time of 1500 shows the badge, while exactly 1000 or 2000 hides it. Both fields are
			// reparsed on each call.
			if(System.currentTimeMillis()/1000>Long.valueOf(campaigns.get(position).start_time) && System.currentTimeMillis()/1000<Long.valueOf(campaigns.get(position).end_time))
			{
				holder.statusImg.setVisibility(View.VISIBLE);
				holder.statusImg.setImageResource(R.drawable.campaign_doing);
			}
			else
				holder.statusImg.setVisibility(View.GONE);
		}
		else
		{
			// Status "-1", "0" and "1" pick the fail, unaudited and released images. Any other
			// status clears the image.
			if("-1".equals(campaigns.get(position).status))
				holder.statusImg.setImageResource(R.drawable.campaign_fail);
			else if("0".equals(campaigns.get(position).status))
				holder.statusImg.setImageResource(R.drawable.campaign_unaudite);
			else if("1".equals(campaigns.get(position).status))
				holder.statusImg.setImageResource(R.drawable.campaign_released);
			else
				holder.statusImg.setImageDrawable(null);
		}
		holder.addressText.setText(campaigns.get(position).position);
		// Only the exact string "0" blanks the count; any other value, e.g. "3", shows "已接收  3".
		// number must be non-null.
		if(campaigns.get(position).number.equals("0"))
			holder.numText.setText("");
		else
			holder.numText.setText("已接收  "+campaigns.get(position).number);
		return convertView;
	}
}
