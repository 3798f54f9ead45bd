/*
 * Lists groups with an avatar, a mark icon, a name and a description. An avatar value goes to
 * ImageLoader only when it contains a dot; otherwise an empty path is passed, both with the
 * default_icon placeholder. The mark icon appears only when follow equals "1", rows are recycled
 * through a ViewHolder kept in each row's tag, and a null group list counts as zero rows.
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
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class GroupInfoAdapter extends BaseAdapter {

    private List<GroupInfo> groups;
    private LayoutInflater inflater;
    private Context context;

    public GroupInfoAdapter(Context context, List<GroupInfo> groups) {
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return (groups == null) ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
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
            // Inflated with a null root; the list attaches the returned row.
            convertView = inflater.inflate(R.layout.item_group_select, null);
            holder.groupImage = (ImageView) convertView.findViewById(R.id.groupImg);
            holder.markImage = (ImageView) convertView.findViewById(R.id.markImg);
            // The name goes into the view with id pressTx.
            holder.nameText = (TextView) convertView.findViewById(R.id.pressTx);
            holder.detailText = (TextView) convertView.findViewById(R.id.detailTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A value with a dot, such as a file name with an extension, is passed on; a value with no
        // dot falls back to an empty path with the same placeholder.
        if (groups.get(position).avatar.contains(".")) {
            ImageLoader.loadImageWithPlaceholder(context, groups.get(position).avatar, holder.groupImage, R.drawable.default_icon);
        } else {
            ImageLoader.loadImageWithPlaceholder(context, "", holder.groupImage, R.drawable.default_icon);
        }
        // Visibility is set in both branches so a recycled row never keeps the mark from its
        // previous group; with the constant on the left, a null follow simply hides it.
        if ("1".equals(groups.get(position).follow)) {
            holder.markImage.setVisibility(View.VISIBLE);
        } else {
            holder.markImage.setVisibility(View.GONE);
        }
        holder.nameText.setText(groups.get(position).name);
        holder.detailText.setText(groups.get(position).description);

        return convertView;
    }

    class ViewHolder {
        private ImageView groupImage;
        private ImageView markImage;
        private TextView nameText;
        private TextView detailText;
    }

}
