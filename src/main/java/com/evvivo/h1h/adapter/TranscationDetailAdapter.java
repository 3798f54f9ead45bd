/*
 * Shows ShoppingCarBookInfo items as read-only rows with image, name, price and quantity, with no
 * listeners or callbacks. Each getView looks up the item by position and fills a new row or one
 * recycled through the holder in its tag. A null list shows as empty.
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
import com.evvivo.h1h.model.ShoppingCarBookInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TranscationDetailAdapter extends BaseAdapter {

    private List<ShoppingCarBookInfo> items;

    private LayoutInflater inflater;

    public DisplayImageOptions displayImageOptions;
    public ImageLoader imageLoader01;

    public TranscationDetailAdapter(List<ShoppingCarBookInfo> items, Context context) {
        // The list is kept by reference, so changes to it show after the list is redrawn.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // The loader is a shared singleton; load_image shows while an image loads, and results are
        // cached in memory and on disk.
        imageLoader01 = ImageLoader.getInstance();
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_image)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no position is ever looked up in it.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up once when a row is inflated and then reused through the holder
        // stored as the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_detail_transcation, null);
            holder.image = (ImageView) convertView.findViewById(R.id.bookImg);
            holder.name = (TextView) convertView.findViewById(R.id.nameTx);
            holder.price = (TextView) convertView.findViewById(R.id.priceTx);
            holder.count = (TextView) convertView.findViewById(R.id.numTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        imageLoader01.displayImage(items.get(position).image, holder.image, displayImageOptions);
        holder.name.setText(items.get(position).goods_name);
        // Price and quantity are appended as-is after a prefix, with no formatting or rounding: a
        // price of 25.5 and a number of 3 show as ￥25.5 and ×3.
        holder.price.setText("￥" + items.get(position).price);
        holder.count.setText("×" + items.get(position).number);

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView count;
    }
}
