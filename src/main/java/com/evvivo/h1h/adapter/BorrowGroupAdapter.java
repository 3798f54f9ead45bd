/*
 * Binds a list of GroupInfo entries to rows that each show only the group's name. getView reuses a
 * recycled row through the holder kept in its tag, or inflates a fresh row and attaches a new
 * holder, then writes the name for the position.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.GroupInfo;

import java.util.List;

public class BorrowGroupAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<GroupInfo> groups;

    public BorrowGroupAdapter(Context context, List<GroupInfo> groups) {

        inflater = LayoutInflater.from(context);
        this.groups = groups;

    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        BorrowGroupHolder holder;

        if (view == null) {

            holder = new BorrowGroupHolder();
            // Inflated with no parent root; the list widget attaches the returned row itself.
            view = inflater.inflate(R.layout.item_mine_borrow_record_group, null);
            holder.nameText = (TextView) view.findViewById(R.id.nameTx);
            view.setTag(holder);

        } else {

            holder = (BorrowGroupHolder) view.getTag();

        }

        // Set on every call, because a recycled row still shows the name of the position it last
        // displayed.
        holder.nameText.setText(groups.get(position).name);

        return view;

    }

    class BorrowGroupHolder {

        TextView nameText;

    }


}
