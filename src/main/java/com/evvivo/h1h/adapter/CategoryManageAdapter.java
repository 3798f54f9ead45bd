/*
 * Lists group categories by name, using a ViewHolder stored in each row's tag so recycled rows
 * skip the view lookups. A null category list counts as zero rows.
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

public class CategoryManageAdapter extends BaseAdapter {

    private List<GroupCategoryInfo> categories;
    private LayoutInflater inflater;

    public CategoryManageAdapter(Context context, List<GroupCategoryInfo> categories) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // Null becomes zero rows, so getItem and getView are not reached for a missing list.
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
            // Inflated without a parent; the ListView attaches the returned row itself.
            convertView = inflater.inflate(R.layout.item_group_type_manage, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            holder.numText = (TextView) convertView.findViewById(R.id.numTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameText.setText(categories.get(position).category_name);
        // The count field is cleared on every bind, so a recycled row never carries text from the
        // category it showed before.
        holder.numText.setText("");

        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        TextView numText;
    }
}
