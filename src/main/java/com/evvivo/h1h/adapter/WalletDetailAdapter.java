/*
 * Shows a wallet's transaction history, one row per ShellInfo with its type label, remark,
 * formatted time and amount. The amount's colour depends on the record's type code. Each bind sets
 * both colour and text, so a recycled row doesn't keep the styling of an earlier record.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.ShellInfo;
import com.evvivo.h1h.utils.DateUtil;

import java.util.List;

public class WalletDetailAdapter extends BaseAdapter {
	private List<ShellInfo> shells;
	private LayoutInflater inflater;
	private Context context;
	
	public WalletDetailAdapter(Context context,List<ShellInfo> shells){
		this.inflater = LayoutInflater.from(context);
		this.shells = shells;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return shells==null?0:shells.size();
	}

	@Override
	public Object getItem(int i) {
		return shells.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		if(view==null){
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_wallet_detail, null);
			holder.type = (TextView)view.findViewById(R.id.typeTx);
			holder.name = (TextView)view.findViewById(R.id.nameTx);
			holder.time = (TextView)view.findViewById(R.id.timeTx);
			holder.price = (TextView)view.findViewById(R.id.priceTx);
			view.setTag(holder);
		}else 
			holder = (ViewHolder) view.getTag();
		holder.type.setText(shells.get(i).type_text);
		holder.name.setText(shells.get(i).remark);
		// create_time is read as a count of Unix seconds and must be numeric, or Long.valueOf
		// throws.
		holder.time.setText(DateUtil.formatUnixSeconds(Long.valueOf(shells.get(i).create_time)));
		// Type "2" colours the amount green and every other type red; a null type throws on
		// equals.
		if(shells.get(i).type.equals("2"))
			holder.price.setTextColor(context.getResources().getColor(R.color.tx_green));
		else
			holder.price.setTextColor(context.getResources().getColor(R.color.bg_red));
		// The amount string is shown as given, with no sign or currency symbol added.
		holder.price.setText(shells.get(i).amount);
		return view;
	}
	
	class ViewHolder{
		public TextView type,name,time,price;
	}

}
