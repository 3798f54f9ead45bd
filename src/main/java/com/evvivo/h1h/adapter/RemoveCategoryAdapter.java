/*
 * Lists category names, one TextView per row; a null category list is reported as zero rows, and
 * recycled rows reuse the ViewHolder kept in their tag.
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

public class RemoveCategoryAdapter extends BaseAdapter {

    private List<GroupCategoryInfo> categories;
    private LayoutInflater inflater;

    public RemoveCategoryAdapter(Context context, List<GroupCategoryInfo> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getItem and getView are not reached for it.
        return (categories == null) ? 0 : categories.size();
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
            convertView = inflater.inflate(R.layout.item_dialog_remove_type_book, null);
            // The name view in this layout has the id typeNameTx, unlike nameTx in the other
            // category adapters.
            holder.nameText = (TextView) convertView.findViewById(R.id.typeNameTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind so a recycled row shows only the current category.
        holder.nameText.setText(categories.get(position).category_name);

        return convertView;
    }

    class ViewHolder {
        TextView nameText;
    }
}
