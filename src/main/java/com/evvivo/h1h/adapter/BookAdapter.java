/*
 * Binds a list of BookInfo items to rows that each show a cover image and a title. getCount treats
 * a null list as empty, and getView reuses recycled rows through a ViewHolder kept in each row's
 * tag, so findViewById runs once per inflated row. BookGroupAdapter builds one of these for each
 * group's nested grid.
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

public class BookAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BookInfo> books;

    public BookAdapter(Context context, List<BookInfo> books) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.books = books;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the view never asks for items from it.
        return (books == null) ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot rather than the book when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null root, so the row is returned unattached and the grid adds it
            // itself.
            convertView = inflater.inflate(R.layout.item_group_book, null);
            holder.bookImage = (ImageView) convertView.findViewById(R.id.bookImg);
            holder.titleText = (TextView) convertView.findViewById(R.id.bookTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Passes the book's image value, the target view and the load_image placeholder drawable
        // to ImageLoader on every bind, so a recycled row is pointed at the current book.
        ImageLoader.loadImageWithPlaceholder(context, books.get(position).image, holder.bookImage, R.drawable.load_image);
        holder.titleText.setText(books.get(position).title);
        return convertView;
    }

    class ViewHolder {
        private ImageView bookImage;
        private TextView titleText;
    }
}
