/*
 * Shows a list of shipping addresses, one row per AddressInfo, and passes each row's edit and
 * delete taps to one AddressActionListener. getView inflates a row layout once and caches its
 * child views in an AddressViewHolder stored as the row's tag. On every reuse it rebinds the text
 * and click handlers. The listener must be registered through setAddressInterface before any row
 * is tapped, because the click handlers call it directly.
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
import com.evvivo.h1h.model.AddressInfo;

import java.util.List;

/**
 * 地址适配器
 */
public class AddressManageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so changes the caller makes show after notifyDataSetChanged.
     */
    private List<AddressInfo> addresses; // 数据
    public AddressInfo params;
    /**
     * Set only by setAddressInterface, which must run before a row's edit or delete area is
     * tapped.
     */
    private AddressActionListener listener;

    public AddressManageAdapter(Context context, List<AddressInfo> addresses) {
        this.inflater = LayoutInflater.from(context);
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when addresses are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder = null;
        // A null convertView means no recycled row is available; otherwise the holder saved as its
        // tag gives the child views without repeating the findViewById lookups.
        if (convertView == null) {
            holder = new AddressViewHolder();
            // Inflated without a parent, so the inflater does not apply the row root's layout_
            // attributes.
            convertView = inflater.inflate(R.layout.item_address_manage, null);
            holder.peopleText = (TextView) convertView.findViewById(R.id.peopleTx);
            holder.mobileText = (TextView) convertView.findViewById(R.id.mobileTx);
            holder.addressText = (TextView) convertView.findViewById(R.id.addressTx);
            holder.editLayout = (RelativeLayout) convertView.findViewById(R.id.editRt);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.deleteRt);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        holder.peopleText.setText(addresses.get(position).consignee);
        holder.mobileText.setText(addresses.get(position).mobile);
        // Parts are joined with no separator, e.g. province "P", city "C", district "D" and
        // address "12 Road" give "PCD12 Road".
        holder.addressText.setText(addresses.get(position).province + addresses.get(position).city + addresses.get(position).district + addresses.get(position).address);
        // Handlers are replaced on every bind so a recycled row reports the position it now shows,
        // not the one it was inflated for.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.doDelete(position);
            }
        });
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.doEdit(position);
            }
        });
        return convertView;
    }

    /**
     * Child views of one address row, attached to that row as its tag.
     */
    class AddressViewHolder {
        TextView peopleText;
        TextView mobileText;
        TextView addressText;
        RelativeLayout editLayout;
        RelativeLayout deleteLayout;
    }

    /**
     * 点击回调接口
     */
    public interface AddressActionListener{
        void doEdit(int position);
        void doDelete(int position);
    }
    /**
     * Replaces any earlier listener; the one set here receives both edit and delete events.
     */
    public void setAddressInterface(AddressActionListener i){
        listener = i;
    }
}
