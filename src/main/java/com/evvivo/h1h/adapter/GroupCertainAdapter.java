/*
 * Fills a grid of book photos from a BorrowInfo list, always reporting at least 12 cells for a
 * non-null list. Cells past the end of the list are blank filler: their pending image load is
 * cancelled, they get the background colour and an empty title. Real cells load the cover through
 * the shared ImageLoader and show the book title. Views are reused through a holder kept in the
 * view tag.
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
import com.evvivo.h1h.model.BorrowInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 小组书籍照片的 adapter，至少显示12格
 */
public class GroupCertainAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BorrowInfo> borrows;
    public ImageLoader imageLoader01;
    public DisplayImageOptions displayImageOptions;

    public GroupCertainAdapter(Context context, List<BorrowInfo> borrows) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.borrows = borrows;
        imageLoader01 = ImageLoader.getInstance();
        // Covers show load_image while loading and are cached in memory and on disk.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_image)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // null gives 0 cells. Otherwise the count is the list size, raised to 12 when smaller: 5
        // books give 12 cells, and 15 books give 15.
        return borrows == null ? 0 : borrows.size() >= 12 ? borrows.size() : 12;
    }

    @Override
    public Object getItem(int position) {
        return borrows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupCertainViewHolder viewHolder;
        // Child views are looked up once per inflated cell and later read back from the tag.
        if (convertView == null) {
            viewHolder           = new GroupCertainViewHolder();
            convertView          = inflater.inflate(R.layout.item_group_certain, null);
            viewHolder.bookImg = (ImageView) convertView.findViewById(R.id.bookImg);
            viewHolder.bookText = (TextView) convertView.findViewById(R.id.bookTx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupCertainViewHolder) convertView.getTag();
        }
        // Only positions inside the list have a book. For example, with 5 books, positions 5 to 11
        // take the else branch. There the display task is cancelled first, so a load started for
        // the view's earlier book cannot replace the blank fill when it finishes.
        if (position < borrows.size()) {
            imageLoader01.displayImage(borrows.get(position).image,
                    viewHolder.bookImg, displayImageOptions);
            viewHolder.bookText.setText(borrows.get(position).book_title);
        } else {
            // 空位显示背景色
            imageLoader01.cancelDisplayTask(viewHolder.bookImg);
            viewHolder.bookImg.setImageResource(R.color.bg_background);
            viewHolder.bookText.setText("");
        }
        return convertView;
    }

    class GroupCertainViewHolder {

        private ImageView bookImg;
        private TextView bookText;
    }
}
