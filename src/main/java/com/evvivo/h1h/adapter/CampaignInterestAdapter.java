/*
 * Shows the users interested in a campaign as a grid or list of avatars, one image per UserData
 * and no text. The constructor keeps the caller's list and rounded image options. getView reuses
 * recycled rows through a tagged holder and reloads the avatar on every bind.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.UserData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CampaignInterestAdapter extends BaseAdapter {

	private List<UserData> users;
	private LayoutInflater inflater;
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
	/**
	 * Holds the single avatar view, stored on the row with setTag.
	 */
	class CampaignInterestViewHolder {
		ImageView avatarImg;
	}

	public CampaignInterestAdapter(Context context, List<UserData> users) {
		this.inflater = LayoutInflater.from(context);
		this.users = users;
		imageLoader01 = ImageLoader.getInstance();
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_image).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(2))
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when users are added before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CampaignInterestViewHolder holder;
		if (convertView == null) {
			holder = new CampaignInterestViewHolder();
			// Each row is inflated from item_campaign_interest, which must contain peopleImg.
			convertView = inflater.inflate(R.layout.item_campaign_interest, null);
			holder.avatarImg = (ImageView) convertView.findViewById(R.id.peopleImg);
			convertView.setTag(holder);
		} else {
			holder = (CampaignInterestViewHolder) convertView.getTag();
		}
		//加载图片
		imageLoader01.displayImage(users.get(position).avatar, holder.avatarImg, displayImageOptions);
		return convertView;
	}
}
