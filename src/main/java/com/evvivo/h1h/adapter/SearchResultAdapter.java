/*
 * Displays search results, one SearchInfo per row with an image, a name and a brief description.
 * getView recycles rows through a holder stored as the view tag, then picks the image path and
 * fills both text views for the position.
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
import com.evvivo.h1h.model.SearchInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SearchInfo> results;
    private Context context;

    public SearchResultAdapter(Context context, List<SearchInfo> results) {

        this.results = results;
        inflater = LayoutInflater.from(context);
        this.context = context;

    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not asked for any position.
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        SearchResultHolder holder;

        if (view == null) {

            holder = new SearchResultHolder();
            view = inflater.inflate(R.layout.item_search, null);
            holder.coverImage = (ImageView) view.findViewById(R.id.groupImg);
            holder.pressText = (TextView) view.findViewById(R.id.pressTx);
            holder.detailText = (TextView) view.findViewById(R.id.detailTx);
            view.setTag(holder);

        } else {

            holder = (SearchResultHolder) view.getTag();

        }

        // An image value without a dot, for example an empty string, is swapped for an empty path
        // that still uses the default_icon placeholder. A value such as "a.jpg" is passed on
        // unchanged. A null image throws NullPointerException.
        if (results.get(position).image.contains(".")) {
            ImageLoader.loadImageWithPlaceholder(context, results.get(position).image, holder.coverImage, R.drawable.default_icon);
        } else {
            ImageLoader.loadImageWithPlaceholder (context, "", holder.coverImage, R.drawable.default_icon);
        }

        // The name goes into the view held as pressText and the brief into detailText. Both are
        // rewritten on each bind so that nothing from a recycled row's previous item remains.
        holder.pressText.setText(results.get(position).name);
        holder.detailText.setText(results.get(position).brief);

        return view;

    }

    class SearchResultHolder {
        private ImageView coverImage;
        private TextView pressText;
        private TextView detailText;
    }


}
