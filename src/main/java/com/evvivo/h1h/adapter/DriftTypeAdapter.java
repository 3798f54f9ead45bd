/*
 * Drives an ExpandableListView of book copies grouped by status: each group header shows a status
 * label with the group's full copy count plus two column titles, and each child row shows one
 * copy's serial, a person and one extra column. A group's kind comes from the status of its first
 * copy: "1" means in the library, with donor name and drift count, and "2" means on loan, with
 * holder name and borrow date. getChildrenCount caps every group at six rows, and the sixth row
 * shows an "all" link; its taps, like row taps, go to the OnChildClickListener with group and
 * child positions.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.DriftType;
import com.evvivo.h1h.utils.DateUtil;

import java.util.List;

public class DriftTypeAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<DriftType> driftTypes;
    /**
     * Set through setChildClickListener; the handlers in getChildView read it at tap time.
     */
    private OnChildClickListener childClickListener;

    public DriftTypeAdapter(Context context, List<DriftType> driftTypes) {
        this.driftTypes = driftTypes;
        this.context = context;
    }

    /**
     * 自定义点击监听器
     */
    public interface OnChildClickListener {
        /**
         * Fired by a tap anywhere on a child row's item layout.
         */
        void onChildClick(int groupPosition, int childPosition);

        /**
         * Fired by the "all" link, which only the sixth child row shows.
         */
        void onMoreClick(int groupPosition, int childPosition);
    }

    /**
     * 设置自定义点击监听器
     */
    public void setChildClickListener(OnChildClickListener listener) {
        this.childClickListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return driftTypes.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 返回的view要显示的内容
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();

            // View.inflate with a null root returns an unattached row; the holder in its tag lets
            // later binds skip findViewById.
            convertView = View.inflate(context, R.layout.item_book_detail_list, null);

            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLt);
            holder.idText = (TextView) convertView.findViewById(R.id.idTx);
            holder.peopleText = (TextView) convertView.findViewById(R.id.peopleTx);
            holder.otherText = (TextView) convertView.findViewById(R.id.otherTx);
            holder.allText = (TextView) convertView.findViewById(R.id.allTx);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Index 5 is the last row getChildrenCount allows, so a group of nine copies shows six
        // rows with the link on the last; a group of exactly six shows it too.
        if (childPosition == 5) {
            holder.allText.setVisibility(View.VISIBLE);
        } else {
            holder.allText.setVisibility(View.GONE);
        }
        // Drops the first three characters of sn, so a 10-character serial shows its last seven.
        holder.idText.setText(driftTypes.get(groupPosition).list.get(childPosition).sn.substring(3, driftTypes.get(groupPosition).list.get(childPosition).sn.length()));
        // The first copy's status decides the columns for every child in the group, matching the
        // headers chosen in getGroupView.
        if (driftTypes.get(groupPosition).list.get(0).status.equals("1")) {
            holder.peopleText.setText(driftTypes.get(groupPosition).list.get(childPosition).donaterName);
            // A drift count of "0" is shown as "--" rather than as zero.
            if ("0".equals(driftTypes.get(groupPosition).list.get(childPosition).driftNumber)) {
                holder.otherText.setText("--");
            } else {
                holder.otherText.setText(driftTypes.get(groupPosition).list.get(childPosition).driftNumber);
            }
        } else if (driftTypes.get(groupPosition).list.get(0).status.equals("2")) {
            holder.peopleText.setText(driftTypes.get(groupPosition).list.get(childPosition).holderName);
            // updateTime is parsed as a long and handed to DateUtil.formatDateMillis for the date
            // column.
            holder.otherText.setText(DateUtil.formatDateMillis(Long.valueOf(driftTypes.get(groupPosition).list.get(childPosition).updateTime)));
        }

        // Both handlers are replaced on every bind, so a recycled row reports the group and child
        // it now shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClickListener.onChildClick(groupPosition, childPosition);
            }
        });
        holder.allText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childClickListener.onMoreClick(groupPosition, childPosition);
            }
        });

        return convertView;
    }

    /**
     * 设置子列表个数
     *
     * @param groupPosition 组的位置
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Caps the visible children at six: a group of 9 reports 6, a group of 4 reports 4.
        return (driftTypes.get(groupPosition).list.size() > 6) ? 6 : driftTypes.get(groupPosition).list.size();
    }

    /**
     * 返回当前position组/组名
     */
    @Override
    public Object getGroup(int groupPosition) {
        return driftTypes.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return driftTypes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 返回的view要显示的内容，group
     *
     * @param groupPosition  当前组的位置。依次上涨
     * @param isExpanded     当前组是否被张开
     * @param convertView    加载布局
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupViewHolder();

            convertView = View.inflate(context, R.layout.item_book_detail_status, null);
            groupHolder.statusText = (TextView) convertView.findViewById(R.id.statusTx);
            groupHolder.column2Text = (TextView) convertView.findViewById(R.id.column2Tx);
            groupHolder.column3Text = (TextView) convertView.findViewById(R.id.column3Tx);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        if (driftTypes.get(groupPosition).list.get(0).status.equals("1")) {
            // The count uses the full list size, not the capped child count, so a group of nine
            // shows （9） over six rows.
            groupHolder.statusText.setText("在馆（" + driftTypes.get(groupPosition).list.size() + "）");
            groupHolder.statusText.setTextColor(context.getResources().getColor(R.color.tx_green));
            groupHolder.column2Text.setText("捐赠人");
            groupHolder.column3Text.setText("漂流次数");
        } else if (driftTypes.get(groupPosition).list.get(0).status.equals("2")) {
            groupHolder.statusText.setText("借阅中（" + driftTypes.get(groupPosition).list.size() + "）");
            groupHolder.statusText.setTextColor(context.getResources().getColor(R.color.bg_red_dark));
            groupHolder.column2Text.setText("持有人");
            groupHolder.column3Text.setText("借阅日期");
        }

        return convertView;
    }

    /**
     * 子节点是否可选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the ExpandableListView treat child rows as selectable.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        // False tells the list that the ids from getGroupId and getChildId, which are plain
        // positions, may not name the same item after a data change.
        return false;
    }

    private class GroupViewHolder {
        TextView statusText;
        TextView column2Text;
        TextView column3Text;
    }

    private class ChildViewHolder {
        LinearLayout itemLayout;
        TextView idText;
        TextView peopleText;
        TextView otherText;
        TextView allText;
    }
}
