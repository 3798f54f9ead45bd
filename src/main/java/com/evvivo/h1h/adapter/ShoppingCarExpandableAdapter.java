/*
 * Backs a two-level shopping cart list in which each group is one seller's entry in
 * cartList.validList and each child is an item in that group's valid list. Group and child rows
 * are inflated once and reused through view holders kept in the row's tag. Taps on check boxes,
 * quantity buttons, delete and clear write selection flags straight into the shared cart model,
 * then pass on to the registered listeners. Those listeners do the real work of changing counts,
 * removing items and recomputing totals. Groups flagged isInvalid are drawn as a headerless block
 * of sold-out items.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.ShoppingCarList;
import com.evvivo.h1h.utils.ImageLoader;

/**
 * 购物车主要适配器
 * 
 */
public class ShoppingCarExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Shared with the caller; every getter and bind reads it live, so the caller must notify the
	 * adapter after changing its lists.
	 */
	private ShoppingCarList cartList;// 购物车对象
	private DeleteListener deleteListener;
	private CheckListener checkListener;
	private QuantityListener quantityListener;
	private ClearListener clearListener;

	/**
	 * No listener is set here; the click handlers call them without a null check, so each setter
	 * must be called before the list can be tapped.
	 */
	public ShoppingCarExpandableAdapter(ShoppingCarList cartList, Context context) {
		this.cartList = cartList;
		this.context = context;
	}

	public void setCheckListener(CheckListener checkListener) {
		this.checkListener = checkListener;
	}

	public void setClearListener(ClearListener clearListener) {
		this.clearListener = clearListener;
	}

	public void setDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void setQuantityListener(QuantityListener quantityListener) {
		this.quantityListener = quantityListener;
	}

	// 子列表的ViewHolder
	private class ChildViewHolder {
		CheckBox bookCheck;
		ImageView bookImage;
		TextView nameText;
		ImageView deleteImage;
		LinearLayout numLayout;
		TextView priceText;
		RelativeLayout reduceLayout;
		RelativeLayout addLayout;
		TextView numText;

		/**
		 * Shown only under the last child of an invalid group, giving one clear-all control per
		 * such group.
		 */
		RelativeLayout clearLayout;
	}

	// 父列表的ViewHolder
	private class GroupViewHolder {
		/**
		 * Holds the group header row; it is hidden entirely for invalid groups.
		 */
		RelativeLayout peopleLayout;
		CheckBox peopleCheck;
		TextView peopleText;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return cartList.validList.get(groupPosition).valid.get(childPosition);
	}

	/**
	 * Ids are only positions within the group, consistent with hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * 子视图
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final ChildViewHolder holder;
		// A recycled row already carries its holder in its tag, so the findViewById lookups run
		// only on first inflation.
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = View.inflate(context, R.layout.item_shopping_car_book, null);
			holder.bookCheck = (CheckBox) convertView.findViewById(R.id.bookCb);
			holder.bookImage = (ImageView) convertView.findViewById(R.id.bookImg);
			holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
			holder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteImg);
			holder.numLayout = (LinearLayout) convertView.findViewById(R.id.numLt);
			holder.priceText = (TextView) convertView.findViewById(R.id.priceTx);
			holder.reduceLayout = (RelativeLayout) convertView.findViewById(R.id.reduceRt);
			holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.addRt);
			holder.numText = (TextView) convertView.findViewById(R.id.numTx);
			holder.clearLayout = (RelativeLayout) convertView.findViewById(R.id.clearRt);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		ImageLoader.loadImageWithPlaceholder(context, cartList.validList.get(groupPosition).valid.get(childPosition).image,
				holder.bookImage, R.drawable.load_image);
		holder.nameText.setText(cartList.validList.get(groupPosition).valid.get(childPosition).goods_name);
		holder.priceText.setText("￥" + cartList.validList.get(groupPosition).valid.get(childPosition).price);
		holder.numText.setText(cartList.validList.get(groupPosition).valid.get(childPosition).number + "");
		// The quantity is compared as text; a count of 1 gives the decrease button the gray_fleet
		// colour, and any other count such as 2 gives it gray_deep.
		if ("1".equals(cartList.validList.get(groupPosition).valid.get(childPosition).number + "")) {
			holder.reduceLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_fleet));
		} else {
			holder.reduceLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_deep));
		}
		// Because rows are recycled, every property changed in this branch is reset in the else
		// branch; otherwise a sold-out row's grey text or hidden controls would leak into a live
		// item.
		if (cartList.validList.get(groupPosition).isInvalid) {
			Log.d("position", groupPosition + "");
			holder.bookCheck.setVisibility(View.INVISIBLE);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.tx_gray2));
			holder.priceText.setText("已售出");
			holder.priceText.setTextColor(context.getResources().getColor(R.color.tx_gray2));
			holder.deleteImage.setVisibility(View.GONE);
			holder.numLayout.setVisibility(View.GONE);
			if (isLastChild) {
				holder.clearLayout.setVisibility(View.VISIBLE);
			} else {
				holder.clearLayout.setVisibility(View.GONE);
			}
			// Set on every invalid row, but the control is visible only on the last child.
			holder.clearLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					clearListener.clearInvalid();
				}
			});
		} else {
			holder.clearLayout.setVisibility(View.GONE);
			holder.bookCheck.setVisibility(View.VISIBLE);
			holder.nameText.setTextColor(context.getResources().getColor(R.color.tx_black));
			holder.priceText.setTextColor(context.getResources().getColor(R.color.bg_red));
			holder.bookCheck.setChecked(cartList.validList.get(groupPosition).valid.get(childPosition).isChoosed);
			holder.numLayout.setVisibility(View.VISIBLE);
			holder.deleteImage.setVisibility(View.VISIBLE);
		}
		// Listeners are re-attached on each bind so they capture the current group and child
		// positions of a recycled row.
		holder.bookCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The model flag is written before the listener runs, so checkChild already sees
				// the new selection.
				cartList.validList.get(groupPosition).valid.get(childPosition).isChoosed = ((CheckBox) v).isChecked();
				holder.bookCheck.setChecked(((CheckBox) v).isChecked());
				checkListener.checkChild(groupPosition, childPosition, ((CheckBox) v).isChecked());
			}
		});
		// The item's current checked state and both button views are handed over so the listener
		// can update totals and button looks itself.
		holder.addLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quantityListener.doIncrease(groupPosition, childPosition, holder.bookCheck.isChecked(), holder.addLayout,
						holder.reduceLayout);
			}
		});
		holder.reduceLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quantityListener.doDecrease(groupPosition, childPosition, holder.bookCheck.isChecked(), holder.addLayout,
						holder.reduceLayout);
			}
		});
		// Removal is left to the listener; the adapter changes no list here.
		holder.deleteImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteListener.deleteChild(groupPosition, childPosition);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return cartList.validList.get(groupPosition).valid.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return cartList.validList.get(groupPosition);
	}

	/**
	 * Invalid groups are counted as ordinary groups, so they take positions in the same index
	 * space.
	 */
	@Override
	public int getGroupCount() {
		return cartList.validList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 父视图
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final GroupViewHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = View.inflate(context, R.layout.item_shopping_car_people, null);

			groupHolder.peopleLayout = (RelativeLayout) convertView.findViewById(R.id.peopleRt);
			groupHolder.peopleCheck = (CheckBox) convertView.findViewById(R.id.peopleCb);
			groupHolder.peopleText = (TextView) convertView.findViewById(R.id.peopleTx);

			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		// Only the header is hidden for an invalid group; its children still render, in sold-out
		// style.
		if (cartList.validList.get(groupPosition).isInvalid) {
			groupHolder.peopleLayout.setVisibility(View.GONE);
		} else {
			groupHolder.peopleLayout.setVisibility(View.VISIBLE);
		}
		groupHolder.peopleText.setText(cartList.validList.get(groupPosition).shop_name);
		// The listener is attached before setChecked below, and only a user click triggers it, so
		// restoring the state does not notify checkGroup.
		groupHolder.peopleCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cartList.validList.get(groupPosition).isChoosed = ((CheckBox) v).isChecked();
				checkListener.checkGroup(groupPosition, ((CheckBox) v).isChecked());
			}
		});
		// Restores the stored group selection on each bind, because a recycled header may hold
		// another group's state.
		groupHolder.peopleCheck.setChecked(cartList.validList.get(groupPosition).isChoosed);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Returning false means taps on the row itself are ignored; every interaction goes through the
	 * buttons wired in getChildView.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Called after the adapter has already written isChoosed into the model.
	 */
	public interface CheckListener {
		/** 选中某一项 */
		void checkChild(int groupPosition, int childPosition, boolean isChecked);

		/** 选中某个商家 */
		void checkGroup(int groupPosition, boolean isChecked);
	}

	public interface DeleteListener {
		/** 清除某一项 */
		void deleteChild(int groupPosition, int childPosition);
	}

	/**
	 * Receives both button views so the handler can restyle them, for example greying the decrease
	 * button when the count reaches 1.
	 */
	public interface QuantityListener {
		/** 增加一本 */
		void doIncrease(final int groupPosition, int childPosition, boolean isChecked, View addLayout, View reduceLayout);

		/** 减少一本 */
		void doDecrease(final int groupPosition, int childPosition, boolean isChecked, View addLayout, View reduceLayout);
	}

	/**
	 * Triggered from the clear control under the last row of an invalid group.
	 */
	public interface ClearListener {
		/** 清除所有失效 */
		void clearInvalid();
	}
}
