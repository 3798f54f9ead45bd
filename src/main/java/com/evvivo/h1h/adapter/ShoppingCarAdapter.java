/*
 * Feeds a two-level list from a shared ShoppingCarList. Each entry of validList becomes a group
 * header with a checkbox and shop name, and each item in that entry's valid list becomes a child
 * row with image, name, price, quantity buttons and a delete icon. The adapter only reads the
 * model and never writes to it; every tap is passed on, with its group and child positions, to one
 * of four callback interfaces set from outside. Entries flagged isInvalid are drawn differently:
 * the header is hidden, there are no checkboxes or quantity controls, a sold-out label appears,
 * and a clear button sits under their last item.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.ShoppingCarList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShoppingCarAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference and read again on every count and bind call, so changes made to it
     * elsewhere appear once the list is refreshed.
     */
    ShoppingCarList shoppingCarList;

    /**
     * The four callback fields are called inside click handlers without a null check, so each
     * setter must be called before its control can be tapped.
     */
    CheckInterface checkInterface;

    //删除监听的应用
    DeleteInterface deleteInterface;

    ModifyCountInterface modifyCountInterface;

    //清空失效图书
    ClearInvalidInterface clearInvalidInterface;

    /**
     * A single shared loader instance; the options show load_image while a picture loads and keep
     * results in memory and on disk.
     */
    public ImageLoader imageLoader01;
    public DisplayImageOptions displayImageOptions;

    public ShoppingCarAdapter(ShoppingCarList shoppingCarList, Context context) {
        this.shoppingCarList = shoppingCarList;
        this.context = context;
        imageLoader01 = ImageLoader.getInstance();
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_image)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public int getGroupCount() {
        // Groups come only from validList; an entry flagged isInvalid still counts as a group and
        // only has its header hidden in getGroupView.
        return shoppingCarList.validList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of that group's valid list, so an empty list gives a group
        // with a header and no rows.
        return shoppingCarList.validList.get(groupPosition).valid.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return shoppingCarList.validList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return shoppingCarList.validList.get(groupPosition).valid.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids move when data changes:
        // after deleting child 1 of 3, the old child 2 reports id 1.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // A recycled header keeps its holder in the view tag, so findViewById runs only when a
        // header is first inflated.
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = View.inflate(context, R.layout.item_shopping_car_people, null);
            groupViewHolder.peopleLayout = (RelativeLayout) convertView.findViewById(R.id.peopleRt);
            groupViewHolder.peopleCheckBox = (CheckBox) convertView.findViewById(R.id.peopleCb);
            groupViewHolder.peopleName = (TextView) convertView.findViewById(R.id.peopleTx);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled header may last have shown a group
        // of the other kind; GONE removes the header from layout rather than leaving a blank
        // space.
        if (shoppingCarList.validList.get(groupPosition).isInvalid) {
            groupViewHolder.peopleLayout.setVisibility(View.GONE);
        } else {
            groupViewHolder.peopleLayout.setVisibility(View.VISIBLE);
        }
        groupViewHolder.peopleName.setText(shoppingCarList.validList.get(groupPosition).shop_name);

        // This uses a click listener rather than a checked-change listener, so the setChecked call
        // during binding never fires the callback. The callback gets the negated model flag, not
        // the box's own state: isChoosed false sends true. The listener is rebound on every bind
        // so a recycled header reports its current groupPosition.
        groupViewHolder.peopleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInterface.checkGroup(groupPosition, !shoppingCarList.validList.get(groupPosition).isChoosed);
            }
        });

        // The box is set from the model after the listener, so a tap the callback does not record
        // is undone the next time this header is bound.
        groupViewHolder.peopleCheckBox.setChecked(shoppingCarList.validList.get(groupPosition).isChoosed);

        return convertView;
    }

    private class GroupViewHolder {
        RelativeLayout peopleLayout;
        CheckBox peopleCheckBox;
        TextView peopleName;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = View.inflate(context, R.layout.item_shopping_car_book, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.bookCb);
            holder.bookImg = (ImageView) convertView.findViewById(R.id.bookImg);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.deleteImg);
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

        // Every lookup goes through validList by both positions, so both must still be in range
        // for the current data when the row is bound.
        imageLoader01.displayImage(shoppingCarList.validList.get(groupPosition).valid.get(childPosition).image, holder.bookImg, displayImageOptions);
        holder.nameText.setText(shoppingCarList.validList.get(groupPosition).valid.get(childPosition).goods_name);
        // The price is appended as-is after a currency sign; for invalid groups this text is
        // replaced with a sold-out label further down.
        holder.priceText.setText("￥" + shoppingCarList.validList.get(groupPosition).valid.get(childPosition).price);
        holder.numText.setText(shoppingCarList.validList.get(groupPosition).valid.get(childPosition).number+"");
        // The quantity is compared as text: number 1 gives "1" and the gray_fleet background on
        // the reduce button, while any other value, such as 2, gives gray_deep.
        String temp = shoppingCarList.validList.get(groupPosition).valid.get(childPosition).number+"";
        if("1".equals(temp)){
            holder.reduceLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_fleet));
        }else{
            holder.reduceLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_deep));
        }
        // Invalid groups: the checkbox becomes INVISIBLE and keeps its space, while the delete
        // icon and quantity controls are GONE; name and price switch to tx_gray2.
        if (shoppingCarList.validList.get(groupPosition).isInvalid) {
            Log.d("position",groupPosition+"");
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.tx_gray2));
            holder.priceText.setText("已售出");

            holder.priceText.setTextColor(context.getResources().getColor(R.color.tx_gray2));
            holder.deleteImg.setVisibility(View.GONE);
            holder.numLayout.setVisibility(View.GONE);
            // Only the last child of an invalid group shows the clear button, so a group of three
            // invalid items shows it once, under the third.
            if (isLastChild) {
                holder.clearLayout.setVisibility(View.VISIBLE);
            } else {
                holder.clearLayout.setVisibility(View.GONE);
            }
            holder.clearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearInvalidInterface.clearInvalid();
                }
            });
        } else {
            // This branch resets every view the invalid branch changed, because a recycled row may
            // last have shown an invalid item. Only here is the checkbox state taken from the
            // item's isChoosed.
            holder.clearLayout.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.tx_black));

            holder.priceText.setTextColor(context.getResources().getColor(R.color.bg_red));
            holder.checkBox.setChecked(shoppingCarList.validList.get(groupPosition).valid.get(childPosition).isChoosed);
            holder.numLayout.setVisibility(View.VISIBLE);
            holder.deleteImg.setVisibility(View.VISIBLE);
        }

        // Like the header box, this sends the negated model flag and is rebound on each call, so a
        // recycled row reports its current positions.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInterface.checkChild(groupPosition, childPosition, !shoppingCarList.validList.get(groupPosition).valid.get(childPosition).isChoosed);
            }
        });

        holder.addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quantity taps pass the row's count text and checkbox views so the callback can
                // update them directly; the boolean argument is always true from here.
                modifyCountInterface.doIncrease(groupPosition, childPosition, true, holder.numText, holder.checkBox);
            }
        });

        holder.reduceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyCountInterface.doDecrease(groupPosition, childPosition, true, holder.numText, holder.checkBox);
            }
        });

        holder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positions are passed, and since ids are positional, the list must be
                // refreshed after a removal so later rows rebind their listeners to their shifted
                // positions.
                deleteInterface.deleteChild(groupPosition, childPosition);
            }
        });

        return convertView;
    }

    class ChildViewHolder {
        CheckBox checkBox;
        ImageView bookImg;
        TextView nameText;

        //删除
        ImageView deleteImg;
        LinearLayout numLayout;

        //单价
        TextView priceText;

        //修改数量对应的view
        RelativeLayout reduceLayout;
        RelativeLayout addLayout;
        TextView numText;

        //清空失效商品
        RelativeLayout clearLayout;

        private ChildViewHolder() {}
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable, so a tap on the row itself is not a list selection; all
        // interaction goes through the listeners on the inner views.
        return false;
    }

    //监听接口
    public interface CheckInterface {
        void checkGroup(int groupPosition, boolean isChecked);

        void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public interface ModifyCountInterface {
        /**
         * Both methods receive the tapped row's positions, a flag, and its count TextView and
         * CheckBox, in the order getChildView passes them.
         */
        void doIncrease(int groupPosition, int childPosition, boolean isChecked, View showCountView, View showPriceView);

        void doDecrease(int groupPosition, int childPosition, boolean isChecked, View showCountView, View showPriceView);
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    //删除
    public interface DeleteInterface {
        void deleteChild(int groupPosition, int childPosition);
    }

    public void setDeleteInterface(DeleteInterface deleteInterface) {
        this.deleteInterface = deleteInterface;
    }

    //清空失效商品
    public interface ClearInvalidInterface {
        /**
         * Takes no positions, so the callback is not told which invalid group's button was tapped.
         */
        void clearInvalid();
    }

    public void setClearInvalidInterface(ClearInvalidInterface clearInvalidInterface) {
        this.clearInvalidInterface = clearInvalidInterface;
    }
}
