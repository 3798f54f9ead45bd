/*
 * Lists market offers, each row showing the seller's avatar and name, a price, an optional brief,
 * a location and action controls. Taps on the name or avatar, the phone icon, the buy area and the
 * add-to-cart area all go to one OnShopActionListener with the row position, and the hosting
 * screen decides what each action does. The listener is held in a field and must be set before the
 * first tap.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class ShopDetailAdapter extends BaseAdapter {
	private List<MarketInfo> shops;
	private LayoutInflater inflater;
	private Context context;
	
	public ShopDetailAdapter(Context context,List<MarketInfo> shops){
		this.shops = shops;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return shops==null?0:shops.size();
	}

	@Override
	public Object getItem(int i) {
		return shops.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if(view==null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_detail, null);
			holder.avatar = (RoundImageView)view.findViewById(R.id.iconImg);
			holder.nameText = (TextView)view.findViewById(R.id.nameTx);
			holder.callImage = (ImageView)view.findViewById(R.id.telImg);
			holder.shellText = (TextView)view.findViewById(R.id.shellTx);
			holder.detailText = (TextView)view.findViewById(R.id.detailTx);
			holder.addressText = (TextView)view.findViewById(R.id.addressTx);
			holder.buyLayout = (RelativeLayout)view.findViewById(R.id.buyRt);
			holder.addCarLayout = (RelativeLayout)view.findViewById(R.id.addCarRt);
			view.setTag(holder);
		}else 
			holder = (ViewHolder) view.getTag();
		// An empty avatar falls back to an empty source and the default icon; a null avatar throws
		// on equals.
		if(!shops.get(position).avatar.equals("")){
			ImageLoader.loadImageWithPlaceholder(context,shops.get(position).avatar,holder.avatar,R.drawable.default_icon);
		}else{
			ImageLoader.loadImageWithPlaceholder(context,"",holder.avatar,R.drawable.default_icon);
		}
		holder.nameText.setText(shops.get(position).shop_name);
		holder.shellText.setText("￥"+shops.get(position).price);
		// A null or empty brief hides the detail line. The VISIBLE branch is needed to show it
		// again on a recycled row that had hidden it.
		if(shops.get(position).brief==null||shops.get(position).brief.equals("")){
			holder.detailText.setVisibility(View.GONE);
		}else{
			holder.detailText.setVisibility(View.VISIBLE);
			holder.detailText.setText(shops.get(position).brief);
		}
		// City and POI name are joined with a bar, as in "X|Y"; a null part prints as "null" by
		// string concatenation.
		holder.addressText.setText(shops.get(position).city+"|"+shops.get(position).poi_name);
		// Name and avatar both report doAvatar, so either gives the same action. Handlers are
		// created again on each bind, so the captured position follows the row now shown.
		holder.nameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.doAvatar(position);
			}
		});
		holder.avatar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.doAvatar(position);
			}
		});
		holder.buyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.doBuyBook(position);
			}
		});
		holder.addCarLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.doAddCar(position);
			}
		});
		holder.callImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.doCallTelphone(position);
			}
		});
		return view;
	}
	
	class ViewHolder{
		RoundImageView avatar;
		TextView nameText,shellText,detailText,addressText;
		ImageView callImage;
		RelativeLayout buyLayout,addCarLayout;
	}

	/**
	 * Actions a row can trigger; each receives the position in the shops list.
	 */
	public interface OnShopActionListener{
		public void doAvatar(int position);
		public void doCallTelphone(int position);
		public void doAddCar(int position);
		public void doBuyBook(int position);
	}
	private OnShopActionListener listener;
	public void setListener(OnShopActionListener listener){
		this.listener = listener;
	}
	
}
