/*
 * Supplies recommended book-list rows, each showing a cover, title and nickname from one
 * BookListInfo. The constructor stores the caller's list and one set of image options. getView
 * reuses recycled rows through a tagged holder and reloads the cover on every bind.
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

public class BookListRecommendAdapter extends BaseAdapter {

    private List<BookListInfo> bookLists;
    private LayoutInflater inflater;
    public ImageLoader imageLoader01;
    public DisplayImageOptions displayImageOptions;
    /**
     * Caches the cover and two text views on the row via setTag, so a recycled row needs no new
     * lookups.
     */
    class BookListRecommendViewHolder {
        ImageView coverImg;
        TextView titleText,userText;
    }

    public BookListRecommendAdapter(Context context, List<BookListInfo> bookLists) {
        inflater = LayoutInflater.from(context);
        this.bookLists = bookLists;
        imageLoader01 = ImageLoader.getInstance();
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_booklist_default).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can show before data is set.
        return bookLists  ==null ? 0 : bookLists.size();
    }

    @Override
    public Object getItem(int position) {
        return bookLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookListRecommendViewHolder holder;
        if (convertView == null) {
            holder = new BookListRecommendViewHolder();
            // Inflated without a parent, so the row's root layout attributes are not applied
            // against the list.
            convertView = inflater.inflate(R.layout.item_booklist_recommend, null);
            holder.coverImg = (ImageView) convertView.findViewById(R.id.bookImg);
            holder.titleText = (TextView)convertView.findViewById(R.id.bookTx);
            holder.userText = (TextView)convertView.findViewById(R.id.userTx);
            convertView.setTag(holder);
        } else {
            holder = (BookListRecommendViewHolder) convertView.getTag();
        }
        // The avatar goes to the loader unchecked, so the loading placeholder covers the ImageView
        // until the load settles, and a recycled row's old cover is replaced by this request.
        imageLoader01.displayImage(bookLists.get(position).avatar, holder.coverImg, displayImageOptions);
        holder.titleText.setText(bookLists.get(position).title);
        holder.userText.setText(bookLists.get(position).nickname);
        return convertView;
    }
}
