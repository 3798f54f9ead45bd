/*
 * Lists the entries of the first DriftType's list, one row each. Each row shows a number taken
 * from sn plus two columns whose contents depend on the status of the list's first entry. With
 * status "1" the rows show the donater and drift count, and with status "2" the holder and a
 * formatted update time. Rows reuse their child views through a DriftDetailViewHolder kept as the
 * row tag.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.AddressInfo;
import com.evvivo.h1h.model.DriftType;
import com.evvivo.h1h.utils.DateUtil;

import java.util.List;

/**
 * 书籍漂流详情适配器
 */
public class BookDriftDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Only the element at index 0 is read; its list supplies every row.
     */
    private List<DriftType> drifts; // 数据
    public AddressInfo params;

    public BookDriftDetailAdapter(Context context, List<DriftType> drifts) {
        this.inflater = LayoutInflater.from(context);
        this.drifts = drifts;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; a non-null list must hold at least one DriftType whose list
        // is set.
        return drifts != null ? drifts.get(0).list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return drifts.get(0).list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions within the first DriftType's list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DriftDetailViewHolder holder = null;
        if (convertView == null) {
            holder = new DriftDetailViewHolder();
            convertView = inflater.inflate(R.layout.item_book_detail_list, null);
            holder.idText = (TextView) convertView.findViewById(R.id.idTx);
            holder.peopleText = (TextView) convertView.findViewById(R.id.peopleTx);
            holder.otherText = (TextView) convertView.findViewById(R.id.otherTx);
            convertView.setTag(holder);
        } else {
            holder = (DriftDetailViewHolder) convertView.getTag();
        }
        // Drops the first three characters of sn, e.g. "ABC0042" shows "0042"; sn must be at least
        // three characters long.
        holder.idText.setText(drifts.get(0).list.get(position).sn.substring(3, drifts.get(0).list.get(position).sn.length()));

        // The status of entry 0, not of the current row, picks the columns for every row. Any
        // status other than "1" or "2" leaves both text columns as the recycled row had them.
        if (drifts.get(0).list.get(0).status.equals("1")){
            holder.peopleText.setText(drifts.get(0).list.get(position).donaterName);
            // A drift count of exactly "0" is shown as "--"; every other value is shown as
            // received.
            if ("0".equals(drifts.get(0).list.get(position).driftNumber)) {
                holder.otherText.setText("--");
            }else {
                holder.otherText.setText(drifts.get(0).list.get(position).driftNumber);
            }
        } else if (drifts.get(0).list.get(0).status.equals("2")){
            holder.peopleText.setText(drifts.get(0).list.get(position).holderName);
            // updateTime is parsed with Long.valueOf before DateUtil.formatDateMillis formats it;
            // a non-numeric value throws NumberFormatException.
            holder.otherText.setText(DateUtil.formatDateMillis(Long.valueOf(drifts.get(0).list.get(position).updateTime)));
        }

        return convertView;
    }

    /**
     * Child views of one detail row, attached to that row as its tag.
     */
    class DriftDetailViewHolder {
        TextView idText;
        TextView peopleText;
        TextView otherText;
    }

}
