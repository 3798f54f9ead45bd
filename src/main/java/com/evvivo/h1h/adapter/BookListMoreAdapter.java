/*
 * Feeds a list view with book-list rows. Each row shows a cover, title, owner nickname, book count
 * and place name taken from one BookListInfo. The constructor keeps the caller's list and builds
 * one set of image options. getCount, getItem and getView all read that same list, so edits the
 * caller makes to it show up when the list view asks for rows again. getView reuses a recycled row
 * through its tagged holder and rebinds every field on each call, so no text from an earlier row
 * is left behind.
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
import com.evvivo.h1h.model.BookListInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookListMoreAdapter extends BaseAdapter {
    private List<BookListInfo> bookLists;
    private LayoutInflater inflater;
    public ImageLoader imageLoader01;
    public DisplayImageOptions displayImageOptions;
    /**
     * Holds the row's child views and is stored on the row with setTag, so a recycled row skips
     * the findViewById lookups.
     */
    class BookListMoreViewHolder {
        private ImageView coverImg;
        private TextView nameText;
        private TextView usernameText;
        private TextView bookNumText;
        private TextView addressText;
    }

    public BookListMoreAdapter(Context context, List<BookListInfo> bookLists) {
        this.bookLists = bookLists;
        this.inflater = LayoutInflater.from(context);
        imageLoader01 = ImageLoader.getInstance();
        // Shows the default book-list drawable while a cover loads, and keeps loaded bitmaps in
        // both the memory and disk caches.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_booklist_default).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data has arrived.
        return bookLists == null ? 0 : bookLists.size();
    }

    @Override
    public Object getItem(int position) {
        return bookLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookListMoreViewHolder holder;
        if (convertView == null) {
            holder = new BookListMoreViewHolder();
            // With a null parent, the row root's layout attributes are not resolved against the
            // list, and the row is not attached here.
            convertView = inflater.inflate(R.layout.item_booklist_more, null);
            holder.coverImg = (ImageView) convertView.findViewById(R.id.booklistImg);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            holder.usernameText = (TextView) convertView.findViewById(R.id.usernameTx);
            holder.bookNumText = (TextView) convertView.findViewById(R.id.bookNumTx);
            holder.addressText = (TextView) convertView.findViewById(R.id.addressTx);
            convertView.setTag(holder);
        } else {
            holder = (BookListMoreViewHolder) convertView.getTag();
        }
        //加载图片
        if (bookLists.get(position).avatar.contains(".")) {
            ImageLoader.getInstance().displayImage(bookLists.get(position).avatar, holder.coverImg, displayImageOptions);
        } else {
            ImageLoader.getInstance().displayImage("", holder.coverImg, displayImageOptions);
        }
        holder.nameText.setText(bookLists.get(position).title);
        holder.usernameText.setText(bookLists.get(position).nickname);
        holder.bookNumText.setText(bookLists.get(position).book_num);
        holder.addressText.setText(bookLists.get(position).poi_name);
        return convertView;
    }
}
