/*
 * Lists reading groups that the user can join, one row per GroupInfo, with each row's child views
 * cached in a holder stored as the view's tag. Each row shows the avatar through the shared image
 * loader, plus the name, member count, book count and description. setData replaces the list that
 * getCount and getView read.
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
import com.evvivo.h1h.model.GroupInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 加入读书小组列表Adapter
 */

public class GroupSearchAdapter extends BaseAdapter {
	/**
	 * Library singleton loader; the options show default_icon while loading and cache in both
	 * memory and disk.
	 */
	public ImageLoader imageLoader01;
	public DisplayImageOptions displayImageOptions;
	
	private LayoutInflater inflater;
	/**
	 * May be null, in which case getCount reports zero rows and getView is never asked for one.
	 */
	private List<GroupInfo> groupList;

	public GroupSearchAdapter(Context context, List<GroupInfo> groupList) {
		inflater = LayoutInflater.from(context);
		this.groupList = groupList;
		
		this.imageLoader01 = ImageLoader.getInstance();
		this.displayImageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_icon)
		.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return groupList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the position itself, so it stays valid only while the list is unchanged.
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		GroupSearchViewHolder holder;
		// Inflates only when the list offers no recycled row; the else branch reuses the holder
		// kept in the tag.
		if (convertView == null) {
			holder = new GroupSearchViewHolder();
			convertView = inflater.inflate(R.layout.item_group_search, null);

			holder.avatarView = (ImageView) convertView.findViewById(R.id.groupImg);
			holder.nameView = (TextView) convertView.findViewById(R.id.pressTx);
			holder.memberNumView = (TextView) convertView.findViewById(R.id.userNumTx);
			holder.bookNumView = (TextView) convertView.findViewById(R.id.bookNumTx);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.detailTx);

			convertView.setTag(holder); // 将Holder存储到convertView中
		} else {
			holder = (GroupSearchViewHolder) convertView.getTag(); // 从convertView中获取Holder
		}
		
		// An empty avatar string takes the else branch, which still hands the recycled image view
		// to the loader with an empty URI.
		if(!groupList.get(position).avatar.equals("")){
			imageLoader01.displayImage(groupList.get(position).avatar, holder.avatarView, displayImageOptions);
		}else{
			imageLoader01.displayImage("", holder.avatarView, displayImageOptions);
		}
		holder.nameView.setText(groupList.get(position).name);
		holder.memberNumView.setText(groupList.get(position).member_num);
		holder.bookNumView.setText(groupList.get(position).book_num);
		holder.descriptionView.setText(groupList.get(position).description);

		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged; the caller must do so for the new list to show.
	 */
	public void setData(List<GroupInfo> allList){
		groupList = allList;
	}
	
	/**
	 * Caches the five child views of one row so that rebinding a recycled row needs no further
	 * lookups.
	 */
	class GroupSearchViewHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView memberNumView;
		private TextView bookNumView;
		private TextView descriptionView;
	}
}
