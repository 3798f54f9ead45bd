/*
 * Shows DriftInfo items as rows with a title, brief, holder name and creation time. getView
 * recycles rows through a holder in the view tag and rewrites all four texts for the position on
 * every call.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.utils.DateUtil;

import java.util.List;

public class ShellManageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DriftInfo> items;

    public ShellManageAdapter(Context context, List<DriftInfo> items) {

        inflater = LayoutInflater.from(context);
        this.items = items;

    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ShellManageHolder holder;

        if (view == null) {

            holder = new ShellManageHolder();
            view = inflater.inflate(R.layout.item_shell_manage, null);
            holder.titleText = (TextView) view.findViewById(R.id.bookTx);
            holder.numText = (TextView) view.findViewById(R.id.numTx);
            holder.groupText = (TextView) view.findViewById(R.id.groupTx);
            holder.dateText = (TextView) view.findViewById(R.id.dateTx);
            view.setTag(holder);

        } else {

            holder = (ShellManageHolder) view.getTag();

        }

        holder.titleText.setText(items.get(position).title);
        holder.numText.setText(items.get(position).brief);
        // The view named groupText receives holder_name rather than a group field.
        holder.groupText.setText(items.get(position).holder_name);
        // create_time is parsed with Long.valueOf and formatted by DateUtil.formatMillis before
        // taking characters 5 through 15. A non-numeric value throws NumberFormatException, and a
        // formatted string under 16 characters throws StringIndexOutOfBoundsException.
        holder.dateText.setText(DateUtil.formatMillis(Long.valueOf(items.get(position).create_time)).subSequence(5, 16));

        return view;

    }

    class ShellManageHolder {

        public TextView titleText;
        public TextView numText;
        public TextView groupText;
        public TextView dateText;

    }


}
