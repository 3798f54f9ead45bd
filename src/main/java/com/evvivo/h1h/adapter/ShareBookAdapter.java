/*
 * Lists shared books, binding each DriftInfo's cover, title and reading group name into a recycled
 * or newly inflated row. The holder stored as the view tag keeps the three child views, so
 * findViewById runs only when a row is first inflated.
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
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class ShareBookAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DriftInfo> shares;
    private Context context;

    public ShareBookAdapter(Context context, List<DriftInfo> shares) {

        this.shares = shares;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return shares == null ? 0 : shares.size();
    }

    @Override
    public Object getItem(int position) {
        return shares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ShareBookHolder holder;

        if (view == null) {

            holder = new ShareBookHolder();
            view = inflater.inflate(R.layout.item_share_book, null);
            holder.coverImage = (ImageView) view.findViewById(R.id.bookImg);
            holder.titleText = (TextView) view.findViewById(R.id.bookTx);
            holder.groupText = (TextView) view.findViewById(R.id.groupTx);
            view.setTag(holder);

        } else {

            holder = (ShareBookHolder) view.getTag();

        }

        // Image values containing a dot are loaded directly. Others, such as "", are replaced by
        // an empty path with the default_icon placeholder. A null image throws.
        if (shares.get(position).image.contains(".")) {
            ImageLoader.loadImageWithPlaceholder(context, shares.get(position).image, holder.coverImage, R.drawable.default_icon);
        } else {
            ImageLoader.loadImageWithPlaceholder (context, "", holder.coverImage, R.drawable.default_icon);
        }

        holder.titleText.setText(shares.get(position).title);
        // Both texts are set on each bind so that no value from the row's previous position stays
        // visible.
        holder.groupText.setText(shares.get(position).readGroupName);

        return view;

    }

    class ShareBookHolder {
        private ImageView coverImage;
        private TextView titleText;
        private TextView groupText;
    }


}
