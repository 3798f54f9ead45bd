/*
 * Lists group admins with a round avatar and a nickname, reusing recycled rows through a
 * ViewHolder kept in each row's tag. A non-empty avatar value is passed to ImageLoader as the
 * path, an empty one as "", both with the default_icon placeholder.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.model.GroupAdminInfo;
import com.evvivo.h1h.utils.ImageLoader;

import java.util.List;

public class GroupAdminAdapter2 extends BaseAdapter {

    private List<GroupAdminInfo> admins;
    private LayoutInflater inflater;
    private Context context;

    public GroupAdminAdapter2(Context context, List<GroupAdminInfo> admins) {
        this.inflater = LayoutInflater.from(context);
        this.admins = admins;
        this.context = context;
    }

    @Override
    public int getCount() {
        return admins.size();
    }

    @Override
    public Object getItem(int position) {
        return admins.get(position);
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
            // Inflated without a parent; the list attaches the returned row.
            convertView = inflater.inflate(R.layout.item_group_admin, null);
            holder.avatarImage = (RoundImageView) convertView.findViewById(R.id.iconImg);
            holder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.deleteImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches call the same loader with the same placeholder and differ only in the path
        // passed, the avatar value or an empty string.
        if(!admins.get(position).avatar.equals("")) {
            ImageLoader.loadImageWithPlaceholder(context, admins.get(position).avatar, holder.avatarImage, R.drawable.default_icon);
        }else {
            ImageLoader.loadImageWithPlaceholder(context, "", holder.avatarImage, R.drawable.default_icon);
        }
        // Set on every bind so a recycled row shows only the current admin's nickname.
        holder.nameText.setText(admins.get(position).nickName);
        return convertView;
    }

    /**
     * Holds the row's views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        RoundImageView avatarImage;
        TextView nameText;
        ImageView deleteImage;
    }
}
