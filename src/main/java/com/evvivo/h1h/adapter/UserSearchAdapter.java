/*
 * Each getView looks up the user by position and fills a new row or one recycled through the
 * ViewHolder kept in the view tag. Avatars load asynchronously through the shared loader, while
 * the name, count and brief are set directly from the model. The count decides on every bind
 * whether its icon shows, so recycled rows never keep the previous user's state. A null list
 * counts as empty.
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
import com.evvivo.h1h.model.UserData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * User rows with avatar, nickname, on_sale_number and brief.
 */
public class UserSearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private List<UserData> users;

    public DisplayImageOptions displayImageOptions;
    public ImageLoader imageLoader01;

    public UserSearchAdapter(Context context, List<UserData> users) {
        this.inflater = LayoutInflater.from(context);
        this.users = users;
        imageLoader01 = ImageLoader.getInstance();
        // default_icon shows while an avatar loads; results are cached in memory and on disk.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon)
                .cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView have no positions to look up in it.
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // findViewById runs only when a row is first inflated; later binds reuse the holder from
        // the view tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_user_search, null);
            holder.avatar = (RoundImageView) convertView.findViewById(R.id.iconImg);
            holder.name = (TextView) convertView.findViewById(R.id.nameTx);
            holder.countIcon = (ImageView) convertView.findViewById(R.id.numImg);
            holder.count = (TextView) convertView.findViewById(R.id.numTx);
            holder.detail = (TextView) convertView.findViewById(R.id.detailTx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row shows the placeholder until the new avatar arrives, so it never briefly
        // shows the previous user's picture.
        imageLoader01.displayImage(users.get(position).avatar, holder.avatar, displayImageOptions);
        holder.name.setText(users.get(position).nickname);
        // on_sale_number is compared as text and must not be null. "0" hides the icon and blanks
        // the count, while "12" shows the icon and "12". Anything other than exactly "0", such as
        // "00", counts as non-zero.
        if (users.get(position).on_sale_number.equals("0")) {
            holder.countIcon.setVisibility(View.GONE);
            // Blanking the text matters for recycled rows, which would otherwise keep the count
            // shown for their previous user.
            holder.count.setText("");
        } else {
            holder.countIcon.setVisibility(View.VISIBLE);
            holder.count.setText(users.get(position).on_sale_number);
        }
        // The brief is set on every bind, so a recycled row always shows the current user's text.
        holder.detail.setText(users.get(position).brief);
        return convertView;
    }

    class ViewHolder {
        RoundImageView avatar;
        TextView name;
        ImageView countIcon;
        TextView count;
        TextView detail;
    }
}
