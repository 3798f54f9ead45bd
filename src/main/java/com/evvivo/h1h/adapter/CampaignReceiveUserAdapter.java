/*
 * Lists the users who received from a campaign, each row showing a round avatar and nickname from
 * one UserData. The constructor keeps the caller's list and rounded image options. getView reuses
 * recycled rows through a tagged holder and rebinds both views each time.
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
import com.evvivo.h1h.model.UserData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CampaignReceiveUserAdapter extends BaseAdapter{
    private List<UserData> users;
    private LayoutInflater inflater;
    public ImageLoader imageLoader01;
    public DisplayImageOptions displayImageOptions;
    /**
     * Caches the round avatar and name view on the row via setTag.
     */
    public class CampaignReceiveUserViewHolder {
		RoundImageView iconImg;
		TextView nameText;
	}
	public CampaignReceiveUserAdapter(Context context,List<UserData> users){
	    this.inflater = LayoutInflater.from(context);
	    this.users = users;
	    imageLoader01 = ImageLoader.getInstance();
	    // The default_icon drawable shows while an avatar loads; avatars are rounded with a
	    // 2-pixel corner radius and cached.
	    displayImageOptions = new DisplayImageOptions.Builder()
			    .showImageOnLoading(R.drawable.default_icon).cacheInMemory(true).cacheOnDisk(true)
			    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(2))
			    .build();
	}
	@Override
	public int getCount() {
		// Calls size() directly, so the list given to the constructor must be non-null.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable across list changes.
		return position;
	}

	/**
	 * Avatar binding: a non-empty avatar is loaded as a URI, and an empty one passes an empty URI
	 * so the recycled view is still re-bound; a null avatar throws.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CampaignReceiveUserViewHolder holder;
		if(convertView==null)
		{
			holder = new CampaignReceiveUserViewHolder();
			convertView = inflater.inflate(R.layout.item_campaign_receive_user, null);
			holder.iconImg = (RoundImageView)convertView.findViewById(R.id.iconImg);
			holder.nameText = (TextView)convertView.findViewById(R.id.nameTx);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CampaignReceiveUserViewHolder) convertView.getTag();
		}
		//加载图片
		if(!users.get(position).avatar.equals(""))
        	imageLoader01.displayImage(users.get(position).avatar, holder.iconImg, displayImageOptions);
        else
        	imageLoader01.displayImage("", holder.iconImg, displayImageOptions);
		holder.nameText.setText(users.get(position).nickname);
		return convertView;
	}

}
