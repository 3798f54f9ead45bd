/*
 * Backs an expandable checkout list. Each group is a shop entry from carList.validList, and each
 * child is one item in that shop's valid list. Group rows show the shop name and, when there is
 * more than one group, an order number counted from 1. Each child shows cover, name, unit price
 * and quantity, and the last child of a group also carries the shop's shipping line and total.
 * Children can't be selected, and ids are positional, not stable.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.ShoppingCarList;
import com.evvivo.h1h.utils.ImageLoader;

import java.text.DecimalFormat;

public class SettleAccountAdapter extends BaseExpandableListAdapter {
	
	private ShoppingCarList carList;
	private Context context;
	/**
	 * Formats with at least one integer digit and exactly two decimals, so 3.5 becomes "3.50", and
	 * 0.125 becomes "0.12" under the default half-even rounding.
	 */
	public DecimalFormat df;
	
	public SettleAccountAdapter(ShoppingCarList carList,Context context){
		this.carList = carList;
		this.context = context;
		df = new DecimalFormat("######0.00");
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return carList.validList.get(groupPosition).valid.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View view, ViewGroup pparent) {
		ChildViewHolder holder;
		if(view==null){
			holder = new ChildViewHolder();
			view = View.inflate(context, R.layout.item_settle_account_book, null);
			holder.icon = (ImageView)view.findViewById(R.id.bookImg);
			holder.nameText = (TextView)view.findViewById(R.id.nameTx);
			holder.priceText = (TextView)view.findViewById(R.id.priceTx);
			holder.numText = (TextView)view.findViewById(R.id.numTx);
			holder.transTypeLayout = (RelativeLayout)view.findViewById(R.id.transTypeRt);
			holder.transTypeText = (TextView)view.findViewById(R.id.transTypeTx);
			holder.totalText = (TextView)view.findViewById(R.id.totalTx);
			view.setTag(holder);
		}else
			holder = (ChildViewHolder) view.getTag();
		ImageLoader.loadImageWithPlaceholder(context,carList.validList.get(groupPosition).valid.get(childPosition).image, holder.icon, R.drawable.load_image);
		holder.nameText.setText(carList.validList.get(groupPosition).valid.get(childPosition).goods_name);
		holder.priceText.setText("￥"+carList.validList.get(groupPosition).valid.get(childPosition).price);
		holder.numText.setText("×"+carList.validList.get(groupPosition).valid.get(childPosition).number);
		// The summary sits only on the last child, so it appears once at the foot of each shop's
		// items. The else branch hides it on a recycled row that was last before.
		if(isLastChild){
			holder.transTypeLayout.setVisibility(View.VISIBLE);
			// base_fee is parsed as a double. Zero shows the free-shipping label, and any other
			// value shows totalFreight. A non-numeric base_fee throws NumberFormatException.
			if(0==Double.valueOf(carList.validList.get(groupPosition).base_fee).doubleValue())
				holder.transTypeText.setText("包邮");
			else
				holder.transTypeText.setText("￥"+carList.validList.get(groupPosition).totalFreight);
			holder.totalText.setText("￥"+carList.validList.get(groupPosition).totalPrice);
		}else{
			holder.transTypeLayout.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return carList.validList.get(groupPosition).valid.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return carList.validList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return carList.validList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View view, ViewGroup parent) {
		GroupViewHolder holder;
		if(view==null){
			holder = new GroupViewHolder();
			view = View.inflate(context, R.layout.item_settle_account_people, null);
			holder.orderText = (TextView)view.findViewById(R.id.orderTx);
			holder.peopleText = (TextView)view.findViewById(R.id.peopleTx);
			view.setTag(holder);
		}else
			holder = (GroupViewHolder) view.getTag();
		holder.peopleText.setText(carList.validList.get(groupPosition).shop_name);
		// With a single shop the order label is hidden. With three shops the groups read 订单1, 订单2
		// and 订单3.
		if(1==carList.validList.size()){
			holder.orderText.setVisibility(View.GONE);
		}else{
			holder.orderText.setVisibility(View.VISIBLE);
			holder.orderText.setText("订单"+(groupPosition+1));
		}
		return view;
	}


	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private class GroupViewHolder {
		TextView orderText,peopleText;
	}
	
	private class ChildViewHolder {
		ImageView icon;
		TextView nameText,priceText,numText,transTypeText,totalText;
		RelativeLayout transTypeLayout;
	}
}
