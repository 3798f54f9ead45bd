/*
 * Shows the books in circulation as a cover and a title per row, with covers loaded through the
 * shared ImageLoader. The type given to the constructor decides whether a status label appears. In
 * borrow mode a row with status "1" is labelled 借阅中; in any other mode, or with any other status,
 * the label is hidden. Rows are reused through a view holder kept in the view tag.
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
import com.evvivo.h1h.model.MarketInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 书籍流通中 书籍列表的adapter
 */
public class DriftBookAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MarketInfo> books;
    public ImageLoader imageLoader01;
    public DisplayImageOptions displayImageOptions;
    /**
     * Fixed for the adapter's life; only the value borrow turns on the status label.
     */
    private String type;

    public DriftBookAdapter(Context context, List<MarketInfo> books, String type) {
        inflater = LayoutInflater.from(context);
        this.books = books;
        this.type = type;
        imageLoader01 = ImageLoader.getInstance();
        // Covers show load_image while loading and are cached in memory and on disk, with no
        // rounding.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_image).cacheInMemory(true)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DriftBookViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new DriftBookViewHolder();
            convertView = inflater.inflate(R.layout.item_drift_book, null);
            viewHolder.bookImg = (ImageView) convertView.findViewById(R.id.bookImg);
            viewHolder.bookText = (TextView) convertView.findViewById(R.id.bookTx);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.statusTx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DriftBookViewHolder) convertView.getTag();
        }
        // Cover and title are reset on each bind so a reused view does not keep the earlier book.
        imageLoader01.displayImage(books.get(position).image,
                viewHolder.bookImg, displayImageOptions);
        viewHolder.bookText.setText(books.get(position).book_title);
        // The label is set visible or gone on every path, because a reused row may still show it
        // from another book. For example, type borrow with status "1" shows 借阅中, and status "0"
        // hides it.
        if ("borrow".equals(type)) {
            if (books.get(position).status.equals("1")) {
                viewHolder.statusText.setVisibility(View.VISIBLE);
                viewHolder.statusText.setText("借阅中");
            } else {
                viewHolder.statusText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.statusText.setVisibility(View.GONE);
        }
        return convertView;
    }

    class DriftBookViewHolder {

        TextView bookText;
        ImageView bookImg;
        TextView statusText;
    }
}
