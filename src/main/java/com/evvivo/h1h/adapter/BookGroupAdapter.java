/*
 * Renders a vertical list of book groups, each row holding a type label, a "more" link and a
 * nested MyGridView of books backed by a fresh BookAdapter. Taps in the grid and on the link are
 * forwarded to the OnGroupClickListener registered through setOnGroupClickListener, with the group
 * index and the book's index within that grid. Only the group whose type equals the
 * recommended-books label shows the link, and only that group is cut to its first six books.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.BookList;
import com.evvivo.h1h.view.custom.MyGridView;

import java.util.List;

public class BookGroupAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<BookList> bookGroups;
    /**
     * Set after construction; the click handlers in getView read it at tap time, not at bind time.
     */
    private OnGroupClickListener listener;

    public BookGroupAdapter(Context context, List<BookList> bookGroups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.bookGroups = bookGroups;
    }

    /**
     * 设置书籍与更多按钮点击监听
     */
    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    /**
     * 书籍分类点击监听
     */
    public interface OnGroupClickListener {
        /**
         * classPosition is the group's index in bookGroups; bookPosition is the index inside that
         * group's grid, which for the capped group stays within its first six books.
         */
        void onBookClick(int classPosition, int bookPosition);

        /**
         * Carries no position; only the recommended group shows the link that fires it.
         */
        void onGroupMoreClick();
    }

    @Override
    public int getCount() {
        return (bookGroups == null) ? 0 : bookGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return bookGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_group_certain, null);
            holder.typeText = (TextView) convertView.findViewById(R.id.typeTx);
            holder.moreText = (TextView) convertView.findViewById(R.id.allTx);
            holder.bookGrid = (MyGridView) convertView.findViewById(R.id.bookGridView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.typeText.setText(bookGroups.get(position).type);
        final BookAdapter adapter;
        // The literal comes first, so a null type simply takes the else branch.
        if ("推荐图书".equals(bookGroups.get(position).type)) {
            holder.moreText.setVisibility(View.VISIBLE);
            // subList gives a view of the first six entries, e.g. a group of 10 books shows
            // indexes 0 to 5; groups of six or fewer are passed whole.
            if (bookGroups.get(position).bookList.size() > 6) {
                adapter = new BookAdapter(context, bookGroups.get(position).bookList.subList(0, 6));
            } else {
                adapter = new BookAdapter(context, bookGroups.get(position).bookList);
            }
        } else {
            holder.moreText.setVisibility(View.GONE);
            adapter = new BookAdapter(context, bookGroups.get(position).bookList);
        }
        // A new BookAdapter is set on every bind, so a recycled row's grid always shows the
        // current group's books.
        holder.bookGrid.setAdapter(adapter);
        // Handlers are reattached on every bind so a recycled row reports the group position
        // captured from the final parameter, not the one it was first built for.
        holder.bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                listener.onBookClick(position, position1);
            }
        });
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGroupMoreClick();
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView typeText;
        private TextView moreText;
        private MyGridView bookGrid;
    }
}
