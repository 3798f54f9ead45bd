/*
 * Lists market listings as rows with a book cover, the book title and a price prefixed by the yuan
 * sign. It keeps the list it was given, treats null as empty, and stores each row's child views in
 * a ViewHolder set as the view tag, so a recycled row only needs its three fields rebound.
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
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class UserCertainAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<MarketInfo> markets;
	private Context context;
	
	public UserCertainAdapter(Context context,List<MarketInfo> markets){
		inflater = LayoutInflater.from(context);
		this.markets = markets;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return markets == null ? 0 : markets.size();
	}

	@Override
	public Object getItem(int position) {
		return markets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_user_certain, null);
			holder.image = (ImageView)view.findViewById(R.id.bookImg);
			holder.name = (TextView)view.findViewById(R.id.bookTx);
			holder.price = (TextView)view.findViewById(R.id.priceTx);
			view.setTag(holder);
		}else 
			holder = (ViewHolder) view.getTag();
		// The load_image drawable is passed as the placeholder for the cover.
		ImageLoader.loadImageWithPlaceholder(context,markets.get(position).image, holder.image, R.drawable.load_image);
		holder.name.setText(markets.get(position).book_title);
		holder.price.setText("￥"+markets.get(position).price);
		return view;
	}
	
	class ViewHolder{
		ImageView image;
		TextView name,price;
	}

}
