/*
 * Shows a book's drift history as a list, one row per DriftInfo, with the holder name, a trimmed
 * creation time and an icon. Rows reuse their child views through a DriftRecordViewHolder stored
 * as the row tag.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.utils.DateUtil;

import java.util.List;

/**
 * 书籍漂流记录列表适配器
 */
public class DriftRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Kept by reference; a null list shows no rows.
     */
    private List<DriftInfo> drifts; // 数据
    public MyActivity myActivity;

    public DriftRecordAdapter(Context context, List<DriftInfo> drifts) {
        this.inflater = LayoutInflater.from(context);
        this.drifts = drifts;
        myActivity = new MyActivity();
    }

    @Override
    public int getCount() {
        return drifts == null ? 0 : drifts.size();
    }

    @Override
    public Object getItem(int position) {
        return drifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when records are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DriftRecordViewHolder holder = null;
        // A null convertView means nothing to recycle; otherwise the holder saved as its tag gives
        // the child views.
        if (convertView == null) {
            holder = new DriftRecordViewHolder();
            convertView = inflater.inflate(R.layout.item_drift_record, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeTx);
            holder.footImage = (ImageView) convertView.findViewById(R.id.footImg);
            convertView.setTag(holder);
        } else {
            holder = (DriftRecordViewHolder) convertView.getTag();
        }
        // 转换时间格式
        holder.nameText.setText(drifts.get(position).holderName);
        // A null or empty createTime leaves the time blank instead of reaching Long.valueOf; any
        // other value must parse as a long.
        if (drifts.get(position).createTime != null  && !"".equals(drifts.get(position).createTime)){
            // Keeps characters 5 through 15 of DateUtil.formatMillis's result, so that string must
            // be at least 16 characters long.
            holder.timeText.setText(DateUtil.formatMillis(Long.valueOf(drifts.get(position).createTime)).substring(5,16));
        } else {
            holder.timeText.setText("");
        }
        // A row whose holderName equals "开启了漂流" gets the start icon, and every other row the
        // footprint icon. Setting one of the two on every bind replaces the background a recycled
        // row kept.
        if ("开启了漂流".equals(drifts.get(position).holderName)){
            holder.footImage.setBackgroundResource(R.drawable.drift_book_info_start);
        }else{
            holder.footImage.setBackgroundResource(R.drawable.drift_book_info_foot);
        }

        return convertView;
    }

    /**
     * Child views of one drift record row, attached to that row as its tag.
     */
    class DriftRecordViewHolder {
        TextView nameText;
        TextView timeText;
        ImageView footImage;
    }

}
