/*
 * Feeds a list widget with one row per BookInfo, each showing a cover image and a title. getView
 * either inflates a new row and caches its two child views in a holder stored as the view's tag,
 * or reuses a recycled row and reads that holder back. It then rebinds the cover and title for the
 * requested position.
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
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class BookSeriesAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BookInfo> books;
    private Context context;

    public BookSeriesAdapter2(Context context, List<BookInfo> books) {

        this.books = books;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows instead of failing here.
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        BookSeriesHolder holder;

        if (view == null) {

            holder = new BookSeriesHolder();
            view = inflater.inflate(R.layout.item_book_series_select, null);
            holder.coverImage = (ImageView) view.findViewById(R.id.bookImg);
            holder.titleText = (TextView) view.findViewById(R.id.nameTx);
            view.setTag(holder);

        } else {

            holder = (BookSeriesHolder) view.getTag();

        }

        // Only an image value containing a dot goes to the loader as is. Any other value, such as
        // an empty string, is replaced by an empty path with the same default_icon placeholder. A
        // null image throws NullPointerException here.
        if (books.get(position).image.contains(".")) {
            ImageLoader.loadImageWithPlaceholder(context, books.get(position).image, holder.coverImage, R.drawable.default_icon);
        } else {
            ImageLoader.loadImageWithPlaceholder (context, "", holder.coverImage, R.drawable.default_icon);
        }

        holder.titleText.setText(books.get(position).title);

        return view;

    }

    class BookSeriesHolder {
        private ImageView coverImage;
        private TextView titleText;
    }


}
