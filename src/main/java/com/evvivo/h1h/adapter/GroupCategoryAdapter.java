/*
 * Shows category names, one TextView per row, reusing recycled rows through a ViewHolder stored as
 * the row's tag. getItem returns the GroupCategoryInfo at a position, and the position also serves
 * as the row id.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.GroupCategoryInfo;

import java.util.List;

public class GroupCategoryAdapter extends BaseAdapter {

    private List<GroupCategoryInfo> categories;
    private LayoutInflater inflater;

    public GroupCategoryAdapter(Context context, List<GroupCategoryInfo> categories) {
        inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent root; the list view adds the row itself.
            convertView = inflater.inflate(R.layout.item_select_category, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every bind overwrites the name, so a recycled row never shows the previous category.
        holder.nameText.setText(categories.get(position).category_name);

        return convertView;
    }

    /**
     * Caches the name view found at inflation so later binds skip the lookup.
     */
    public class ViewHolder {
        TextView nameText;
    }
}
