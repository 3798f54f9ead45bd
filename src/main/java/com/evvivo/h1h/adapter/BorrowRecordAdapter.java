/*
 * Shows borrow records as rows with the book title, a status badge, the holder's name, a trimmed
 * update time and a return area. The status string picks the badge text and color and whether the
 * return area is visible: "1" marks the book returned and hides it, "2" marks it on loan and shows
 * it. Tapping the return area calls OnBackClickListener.onBackClick with the row position, leaving
 * the return itself to the listener's owner.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.DriftInfo;

import java.util.List;

public class BorrowRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Registered through setOnBackClickListener and read only when the return area is tapped.
     */
    private OnBackClickListener listener;
    private Context context;
    private List<DriftInfo> borrowRecords;

    public BorrowRecordAdapter(Context context, List<DriftInfo> borrowRecords) {
        this.inflater = LayoutInflater.from(context);
        this.borrowRecords = borrowRecords;
        this.context = context;
    }

    /**
     * 设置归还按钮监听器
     */
    public void setOnBackClickListener(OnBackClickListener listener) {
        this.listener = listener;
    }

    /**
     * 归还按钮监听器
     */
    public interface OnBackClickListener {
        void onBackClick(int position);
    }

    @Override
    public int getCount() {
        return borrowRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return borrowRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null root; the list attaches the returned row.
            convertView = inflater.inflate(R.layout.item_group_borrow_record, null);
            holder.backLayout = (RelativeLayout) convertView.findViewById(R.id.backRt);
            holder.backImage = (ImageView) convertView.findViewById(R.id.backImg);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            holder.statusText = (TextView) convertView.findViewById(R.id.statusTx);
            holder.holderText = (TextView) convertView.findViewById(R.id.holderTx);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(borrowRecords.get(position).title);
        if (borrowRecords.get(position).status.equals("1")) {
            holder.statusText.setText("已归还");
            // Resources.getColor resolves the color resource to an ARGB int for the badge
            // background.
            holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.tx_group_select));
            holder.backLayout.setVisibility(View.GONE);
        } else if (borrowRecords.get(position).status.equals("2")) {
            holder.statusText.setText("借阅中");
            holder.statusText.setBackgroundColor(context.getResources().getColor(R.color.bg_red));
            holder.backLayout.setVisibility(View.VISIBLE);
        }
        holder.holderText.setText(borrowRecords.get(position).holder_name);
        // Drops the first five and last three characters of update_time; a 19-character value
        // keeps characters 5 through 15, eleven characters in all.
        holder.timeText.setText(borrowRecords.get(position).update_time.substring(5, (borrowRecords.get(position).update_time.length() - 3)));
        // Reattached on each bind so a recycled row reports the position it now shows.
        holder.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBackClick(position);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's views, found once at inflation and reused through the row tag.
     */
    public class ViewHolder {
        RelativeLayout backLayout;
        ImageView backImage;
        TextView nameText;
        TextView statusText;
        TextView holderText;
        TextView timeText;
    }
}
