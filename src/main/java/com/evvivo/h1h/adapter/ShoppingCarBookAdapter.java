/*
 * Displays the books of a shopping-cart entry as plain rows of cover, title, unit price and
 * quantity, with no click handling. A null list counts as empty, and recycled rows are rebound
 * through a ViewHolder kept in the view tag.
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
import com.evvivo.h1h.model.ShoppingCarBookInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class ShoppingCarBookAdapter extends BaseAdapter{

	private List<ShoppingCarBookInfo> books;
	private LayoutInflater inflater;
	private Context context;
	
	public ShoppingCarBookAdapter(List<ShoppingCarBookInfo> books,Context context){
		this.books = books;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int i) {
		return books.get(i);
	}

	@Override
	public long getItemId(int i) { 
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_detail_transcation, null);
			holder.image = (ImageView)view.findViewById(R.id.bookImg);
			holder.name = (TextView)view.findViewById(R.id.nameTx);
			holder.price = (TextView)view.findViewById(R.id.priceTx);
			holder.num = (TextView)view.findViewById(R.id.numTx);
			view.setTag(holder);
		} else 
			holder = (ViewHolder) view.getTag();
		// Every field is set on each bind, so a recycled row shows no stale data. Price gets the
		// yuan sign and quantity a multiplication sign: price 12.5 and number 2 give "￥12.5" and
		// "×2".
		ImageLoader.loadImageWithPlaceholder(context,books.get(i).image, holder.image, R.drawable.load_image);
		holder.name.setText(books.get(i).goods_name);
		holder.price.setText("￥"+books.get(i).price);
		holder.num.setText("×"+books.get(i).number);
		return  view;
	}
	
	class ViewHolder{
		ImageView image;
		TextView name,price,num;
	}

}
