/*
 * Binds DriftInfo items to rows of one shared layout and switches what a row shows by the mode
 * string given at construction. In "record" mode a row shows a status label, the raw update time
 * and the item's read group name. In "detail" mode it shows a number block holding the brief, the
 * group name stored in shared preferences and the formatted creation time. Any other mode sets
 * only the title.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.utils.DateUtil;

import java.util.List;

public class ShellAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DriftInfo> items;
    /**
     * Fixed for the adapter's life and compared against "record" and "detail" on every bind.
     */
    private String mode;
    private Context context;

    public ShellAdapter(Context context, List<DriftInfo> items, String mode) {

        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.mode = mode;

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ShellHolder holder;

        if (view == null) {

            holder = new ShellHolder();
            view = inflater.inflate(R.layout.item_mine_shell, null);
            holder.titleText = (TextView) view.findViewById(R.id.bookTx);
            holder.numLayout = (RelativeLayout) view.findViewById(R.id.numRt);
            holder.numText = (TextView) view.findViewById(R.id.numTx);
            holder.statusText = (TextView) view.findViewById(R.id.statusTx);
            holder.groupText = (TextView) view.findViewById(R.id.groupTx);
            holder.dateText = (TextView) view.findViewById(R.id.dateTx);
            view.setTag(holder);

        } else {

            holder = (ShellHolder) view.getTag();

        }

        holder.titleText.setText(items.get(position).title);

        // Each branch sets the visibility of both the number block and the status label, because a
        // recycled row keeps whatever visibility it last had.
        if ("record".equals(mode)) {

            holder.numLayout.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            // update_time is sliced directly as a string, characters 5 through 15, with no
            // formatting, so it must be at least 16 characters long or this throws.
            holder.dateText.setText(items.get(position).update_time.subSequence(5, 16));
            holder.groupText.setText(items.get(position).read_group_name);

            // Only codes "1" and "2" set the label and its color. Other codes keep the recycled
            // row's previous label, and a null status throws.
            if (items.get(position).status.equals("1")) {
                holder.statusText.setText("已归还");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.tx_group_select));
            } else if (items.get(position).status.equals("2")) {
                holder.statusText.setText("借阅中");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.bg_red));
            }

        } else if ("detail".equals(mode)) {

            holder.numLayout.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.GONE);
            holder.numText.setText(items.get(position).brief);
            // Every row gets the same group name, read from groupSharePre under "groupName", or an
            // empty string if none is stored.
            holder.groupText.setText(MyApplication.groupSharePre.getString("groupName", ""));
            // Unlike the record branch, create_time is parsed as a long and formatted by DateUtil
            // before the same 5 to 16 slice. A non-numeric value throws NumberFormatException.
            holder.dateText.setText(DateUtil.formatMillis(Long.valueOf(items.get(position).create_time)).subSequence(5, 16));

        }

        return view;

    }

    class ShellHolder {

        public TextView titleText;
        public RelativeLayout numLayout;
        public TextView numText;
        public TextView statusText;
        public TextView groupText;
        public TextView dateText;

    }


}
