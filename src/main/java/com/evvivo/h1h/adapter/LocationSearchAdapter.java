/*
 * Shows Baidu map POI search results, one row per PoiInfo with its name and address, reusing
 * recycled rows through a ViewHolder in each row's tag. The list is held by reference, and the
 * position doubles as the item id.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.evvivo.h1h.R;

import java.util.List;

public class LocationSearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<PoiInfo> poiList;

    public LocationSearchAdapter(Context context, List<PoiInfo> poiList) {
        inflater = LayoutInflater.from(context);
        this.poiList = poiList;
    }

    @Override
    public int getCount() {
        return poiList.size();
    }

    @Override
    public Object getItem(int i) {
        return poiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent; the list attaches the returned row.
            view = inflater.inflate(R.layout.item_location_search, null);
            holder.nameText = (TextView) view.findViewById(R.id.nameTx);
            holder.addressText = (TextView) view.findViewById(R.id.detailTx);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Reads the public name and address fields of PoiInfo and writes them on every bind, so a
        // recycled row shows only the current result.
        holder.nameText.setText(poiList.get(i).name);
        holder.addressText.setText(poiList.get(i).address);
        return view;
    }

    public class ViewHolder {
        TextView nameText;
        TextView addressText;
    }
}
