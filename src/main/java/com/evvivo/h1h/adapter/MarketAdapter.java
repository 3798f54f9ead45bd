/*
 * Shows the user's listed books with cover, title, author, number and price, plus action buttons
 * whose layout depends on each item's status. Rows are recycled through a holder kept in the view
 * tag. The hosting screen registers an OnBookActionListener through setListener. Each button click
 * then reports its row position to that listener as an edit, delete or go-online action.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class MarketAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MarketInfo> books;
    /**
     * Receives button clicks. It stays null until setListener is called, and the click handlers
     * use it without a check, so it must be set before any button can be pressed.
     */
    private OnBookActionListener listener;
    private Context context;

    public MarketAdapter(Context context, List<MarketInfo> books) {

        inflater = LayoutInflater.from(context);
        this.books = books;
        this.context = context;

    }

    public void setListener(OnBookActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View view, ViewGroup parent) {
        MarketItemHolder holder;
        if (view == null) {

            holder = new MarketItemHolder();
            view = inflater.inflate(R.layout.item_mine_book, null);
            holder.bookImage = (ImageView) view.findViewById(R.id.bookImg);
            holder.nameText = (TextView) view.findViewById(R.id.nameTx);
            holder.authorText = (TextView) view.findViewById(R.id.authorTx);
            holder.numberText = (TextView) view.findViewById(R.id.numTx);
            holder.priceText = (TextView) view.findViewById(R.id.priceTx);
            holder.deleteLayout = (RelativeLayout) view.findViewById(R.id.deleteRt);
            holder.deleteButton = (Button) view.findViewById(R.id.deleteBtn);
            holder.editButton = (Button) view.findViewById(R.id.editBtn);
            holder.onlineLayout = (RelativeLayout) view.findViewById(R.id.onlineRt);
            holder.onlineButton = (Button) view.findViewById(R.id.onlineBtn);
            view.setTag(holder);

        } else {

            holder = (MarketItemHolder) view.getTag();

        }

        // The image string goes to the loader unchecked, with load_image as its placeholder.
        ImageLoader.loadImageWithPlaceholder(context, books.get(position).image, holder.bookImage, R.drawable.load_image);

        holder.nameText.setText(books.get(position).book_title);
        holder.authorText.setText(books.get(position).author);
        holder.numberText.setText(books.get(position).number);
        // The price follows a ￥ sign, so a price of 25 reads ￥25.
        holder.priceText.setText("￥" + books.get(position).price);

        // Status "-1" shows only the online block and hides the delete block, and any other status
        // does the reverse. Because the literal is on the left, a null status falls into the else
        // branch. Both visibilities are set in each branch so that a recycled row never keeps a
        // stale combination.
        if ("-1".equals(books.get(position).status)) {

            holder.onlineLayout.setVisibility(View.VISIBLE);
            holder.deleteLayout.setVisibility(View.GONE);

        } else {

            holder.onlineLayout.setVisibility(View.GONE);
            holder.deleteLayout.setVisibility(View.VISIBLE);

        }

        // Handlers are replaced on every bind so that a recycled button reports the current
        // position rather than the one it was created for. Each handler captures the final
        // position parameter.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(position);
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEdit(position);
            }
        });

        holder.onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGoOnline(position);
            }
        });

        return view;

    }

    /**
     * Callback for the three row buttons. Every method receives the adapter position of the
     * clicked row, which indexes the same list given to the constructor.
     */
    public interface OnBookActionListener {

        void onEdit(int position);

        void onDelete(int position);

        void onGoOnline(int position);

    }

    class MarketItemHolder {

        ImageView bookImage;
        TextView nameText, authorText, numberText, priceText;
        RelativeLayout deleteLayout, onlineLayout;
        Button editButton, deleteButton, onlineButton;

    }


}
