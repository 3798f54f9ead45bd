/*
 * Shows group administrators as rows with an avatar, a nickname and an optional delete icon. The
 * deletable flag is fixed at construction and decides whether every row shows the icon. A tap on
 * the icon is reported through OnDeleteListener with the row position, and the listener handles
 * removing the entry and refreshing the list.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.model.GroupAdminInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class GroupAdminAdapter extends BaseAdapter{
	private List<GroupAdminInfo> admins;
	private LayoutInflater inflater;
	private Context context;
	private boolean deletable;
	
	public GroupAdminAdapter(Context context,List<GroupAdminInfo> admins,boolean deletable){
		this.inflater = LayoutInflater.from(context);
		this.admins = admins;
		this.context = context;
		this.deletable = deletable;
	}
	
	/**
	 * Callback for delete taps; position indexes the admins list the adapter was built with.
	 */
	public interface OnDeleteListener{
		public void onDelete(int position);
	}
	private OnDeleteListener listener;
	public void setListener(OnDeleteListener listener){
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return admins.size();
	}

	@Override
	public Object getItem(int position) {
		return admins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view==null){
			holder = new ViewHolder(); 
			view = inflater.inflate(R.layout.item_group_admin, null);
			holder.avatar = (RoundImageView)view.findViewById(R.id.iconImg);
			holder.nameText = (TextView)view.findViewById(R.id.nameTx);
			holder.deleteImage = (ImageView)view.findViewById(R.id.deleteImg);
			view.setTag(holder);
		}else 
			holder = (ViewHolder) view.getTag();
		// An empty avatar string is passed as an empty source, so only the default icon
		// placeholder appears; a null avatar throws on equals.
		if(!admins.get(position).avatar.equals("")){
			ImageLoader.loadImageWithPlaceholder(context,admins.get(position).avatar, holder.avatar,R.drawable.default_icon);
		}else{
			ImageLoader.loadImageWithPlaceholder(context,"", holder.avatar,R.drawable.default_icon);
		}
		holder.nameText.setText(admins.get(position).nickName);
		if(this.deletable)
			holder.deleteImage.setVisibility(View.VISIBLE);
		else
			holder.deleteImage.setVisibility(View.GONE);
		// A new click handler replaces the old one on each bind, so the captured position matches
		// the row now shown. The listener must be set before any tap, because the handler calls it
		// without a check.
		holder.deleteImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelete(position);				
			}
		});
		return view;
	}
	
	public class ViewHolder{
		RoundImageView avatar;
		TextView nameText;
		ImageView deleteImage;
	}

}
