/*
 * Binds a list of BookInfo rows to item_detail_booklist views, each showing a cover loaded through
 * the shared ImageLoader, a title and an author. getView reuses rows through a view holder kept in
 * each view's tag. Taps on a row's content area or its more area go to a single
 * DetailBookListListener, together with the row position. The listener field is read only when a
 * tap happens, so setDetailBookListInterface must run before the user can tap a row.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.BookInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 明细中 书籍相关信息的显示
 */
public class DetailBookListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BookInfo> books;
    /**
     * Shared loader singleton; every row's cover request goes through it.
     */
    public ImageLoader imageLoader01;
    public DisplayImageOptions displayImageOptions;
    DetailBookListListener listener;

    public DetailBookListAdapter(Context context, List<BookInfo> books, boolean isLeader,
                                 String groupId) {
        inflater = LayoutInflater.from(context);
        this.books = books;
        imageLoader01 = ImageLoader.getInstance();
        // Covers show load_image while loading, are cached in memory and on disk, and are drawn
        // with their corners rounded by a radius of 2.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_image).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(2)).build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of calling size on
        // null.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailBookListViewHolder viewHolder;
        // A row view is inflated only when the ListView has none to reuse. Its children are looked
        // up once and stored in the holder set as the tag, which the else branch reads back.
        if (convertView == null) {
            viewHolder           = new DetailBookListViewHolder();
            convertView          = inflater.inflate(R.layout.item_detail_booklist, null);
            viewHolder.bookImg = (ImageView) convertView.findViewById(R.id.bookImg);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            viewHolder.authorText = (TextView) convertView.findViewById(R.id.authorTx);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentRt);
            viewHolder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.moreRt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailBookListViewHolder) convertView.getTag();
        }
            // Every bind reloads the cover and resets both texts, because a reused view still
            // shows the previous row's data.
            imageLoader01.displayImage(books.get(position).image,
                    viewHolder.bookImg, displayImageOptions);
        viewHolder.nameText.setText(books.get(position).title);
        viewHolder.authorText.setText(books.get(position).author);
        // New listeners are set on each bind, so they capture this call's position and not the one
        // the reused view was first built for.
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContentClick(position);
            }
        });
        viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMoreClick(position);
            }
        });
        return convertView;
    }

    /**
     * 设置监听事件
     * @param listener 接口
     */
    public void setDetailBookListInterface(DetailBookListListener listener) {
        // Replaces any earlier listener; both click handlers use whichever one is set at tap time.
        this.listener = listener;
    }

    /**
     * 接口回调
     */
    public interface DetailBookListListener {
        /**
         * 书籍内容区域被单击后回调
         * @param position 单击的位置
         */
        void onContentClick(int position);

        /**
         * 书籍更多区域被单击后回调
         * @param position 单击的位置
         */
        void onMoreClick(int position);
    }

    /**
     * Holds one row's child views so that reused rows skip findViewById.
     */
    class DetailBookListViewHolder {

        RelativeLayout moreLayout;
        ImageView bookImg;
        TextView nameText;
        TextView authorText;
        RelativeLayout contentLayout;
    }
}
