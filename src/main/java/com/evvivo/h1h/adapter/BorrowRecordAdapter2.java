/*
 * Shows a borrowing history, where each DriftInfo row gets a book title, a colored status label,
 * the reading group's name and a shortened update time. Rows are recycled through a holder stored
 * in the view tag, and every bind rewrites the text views from the item at the requested position.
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

public class BorrowRecordAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DriftInfo> driftInfos;
    private Context context;

    public BorrowRecordAdapter2(Context context, List<DriftInfo> driftInfos) {

        inflater = LayoutInflater.from(context);
        this.driftInfos = driftInfos;
        this.context = context;

    }

    @Override
    public int getCount() {
        // The list must be non-null, because this count has no empty fallback.
        return driftInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return driftInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        BorrowRecordHolder holder;

        if (view == null) {

            holder = new BorrowRecordHolder();
            view = inflater.inflate(R.layout.item_mine_borrow_record, null);
            holder.titleText = (TextView) view.findViewById(R.id.bookTx);
            holder.statusText = (TextView) view.findViewById(R.id.statusTx);
            holder.groupText = (TextView) view.findViewById(R.id.groupTx);
            holder.timeText = (TextView) view.findViewById(R.id.timeTx);

            view.setTag(holder);

        } else {

            holder = (BorrowRecordHolder) view.getTag();

        }

        holder.titleText.setText(driftInfos.get(position).title);

        // Status "1" sets the first label with the tx_group_select color, and "2" sets the second
        // label with bg_red. Any other code leaves the label and color that the recycled row last
        // held. A null status throws.
        if (driftInfos.get(position).status.equals("1")) {
            holder.statusText.setText("已归还");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.tx_group_select));
        } else if (driftInfos.get(position).status.equals("2")) {
            holder.statusText.setText("借阅中");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.bg_red));
        }

        holder.groupText.setText(driftInfos.get(position).readGroupName);
        // updateTime is parsed as a long, formatted by DateUtil.formatMillis and cut to characters
        // 5 through 15, an 11-character slice. A non-numeric value throws NumberFormatException,
        // and a formatted string shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        holder.timeText.setText(DateUtil.formatMillis(Long.valueOf(driftInfos.get(position).updateTime)).substring(5, 16));

        return view;

    }

    public class BorrowRecordHolder {

        TextView titleText;
        TextView statusText;
        TextView groupText;
        TextView timeText;

    }


}
