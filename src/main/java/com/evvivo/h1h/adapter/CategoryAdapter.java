/*
 * Lists selectable categories by name, backed only by ShopCategoryInfo entries. The second
 * constructor turns each CategoryInfo into a ShopCategoryInfo holding its id and category_name and
 * appends it to the list set up by the first constructor. As a result, getView only ever reads the
 * name field of one element type.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.CategoryInfo;
import com.evvivo.h1h.model.ShopCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ShopCategoryInfo> categories;

    public CategoryAdapter(Context context, List<ShopCategoryInfo> categories) {

        inflater = LayoutInflater.from(context);
        this.categories = categories;

    }

    /**
     * Read-group categories (the donate screen passes mode "addBook"), shown by category_name in
     * the same order.
     */
    public CategoryAdapter(Context context, List<CategoryInfo> groupCategories, String mode) {
        // Delegates with a new empty list so that the loop below has a mutable list to fill; the
        // caller's list itself is not kept. An empty input gives an adapter with no rows.
        this(context, new ArrayList<ShopCategoryInfo>());
        for (CategoryInfo category : groupCategories) {
            categories.add(new ShopCategoryInfo(category.id, category.category_name));
        }
    }

    @Override
    public int getCount() {
        // There is no null guard, so the first constructor must be given a non-null list.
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
    public View getView(int position, View view, ViewGroup parent) {

        CategoryHolder holder;

        if (view == null) {

            holder = new CategoryHolder();
            view = inflater.inflate(R.layout.item_select_category, null);
            holder.nameText = (TextView) view.findViewById(R.id.nameTx);
            view.setTag(holder);

        } else {

            holder = (CategoryHolder) view.getTag();

        }

        // Rewritten on every bind because recycled rows keep their old text.
        holder.nameText.setText(categories.get(position).name);

        return view;

    }

    public class CategoryHolder {

        TextView nameText;

    }


}
