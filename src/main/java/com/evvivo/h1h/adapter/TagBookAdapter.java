/*
 * Binds a list of MarketInfo books to rows showing a cover image, title and author, recycling rows
 * through a ViewHolder kept in the view tag. A null list counts as empty, and only the first row
 * shows its divider.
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

public class TagBookAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MarketInfo> books;
    public DisplayImageOptions displayImageOptions;
    public ImageLoader imageLoader01;

    public TagBookAdapter(Context context, List<MarketInfo> books) {
        this.inflater = LayoutInflater.from(context);
        this.books = books;
        // The loader is a shared singleton; these options show load_image while a cover loads and
        // cache results in memory and on disk.
        imageLoader01 = ImageLoader.getInstance();
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_image)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list has no positions to ask getItem or getView for.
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
        ViewHolder holder;
        // findViewById runs only when a row is first inflated; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_tag_book, null);
            holder.image = (ImageView) convertView.findViewById(R.id.bookImg);
            holder.name = (TextView) convertView.findViewById(R.id.nameTx);
            holder.author = (TextView) convertView.findViewById(R.id.authorTx);
            holder.divider = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Loading is asynchronous, and a recycled row shows the placeholder until its new cover
        // arrives.
        imageLoader01.displayImage(books.get(position).image,holder.image, displayImageOptions);
        holder.name.setText(books.get(position).book_title);
        holder.author.setText(books.get(position).author);
        // Both branches set visibility because recycled views keep their last state: a view moved
        // from position 0 to position 5 would otherwise keep its divider.
        if (position==0){
            holder.divider.setVisibility(View.VISIBLE);
        }else{
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView author;
        View divider;
    }
}
