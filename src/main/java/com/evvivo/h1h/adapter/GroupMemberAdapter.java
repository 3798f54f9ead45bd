/*
 * Shows the members of one of the user's groups, each with a round avatar, a nickname and a role
 * label. The label follows list order: position 0 is always labelled 社长. Position 1 is labelled 我
 * when its id matches the userId kept in MyApplication's shared preferences, and every other row
 * is blank. Avatars go through the shared ImageLoader, and rows are reused through a view holder
 * kept in the view tag.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.model.MemberInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用于显示 明细界面中我的小组显示成员的adapter
 */
public class GroupMemberAdapter extends BaseAdapter {

    /** 成员信息列表 */
    private List<MemberInfo> members;
    public ImageLoader imageLoader01;
    public DisplayImageOptions displayImageOptions;
    private LayoutInflater inflater;

    public GroupMemberAdapter(Context context, List<MemberInfo> members) {
        inflater      = LayoutInflater.from(context);
        this.members  = members;
        imageLoader01 = ImageLoader.getInstance();
        // Avatars show default_icon while loading and are cached in memory and on disk.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // The count comes straight from the list's size, so the list must be set, either here or
        // through setData, before the ListView asks.
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupMemberViewHolder viewHolder;
        // Child views are looked up once per inflated row and read back from the tag afterwards.
        if (convertView == null) {
            viewHolder = new GroupMemberViewHolder();
            convertView = inflater.inflate(R.layout.item_group_member, null);
            viewHolder.avatarImg = (RoundImageView) convertView.findViewById(R.id.iconImg);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            viewHolder.roleText = (TextView) convertView.findViewById(R.id.roleTx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupMemberViewHolder) convertView.getTag();
        }
        // An empty avatar goes to the loader as an empty URI rather than being skipped, so a
        // reused row does not keep another member's request.
        if (!members.get(position).avatar.equals("")) {
            imageLoader01.displayImage(members.get(position).avatar,
                    viewHolder.avatarImg, displayImageOptions);
        } else {
            imageLoader01.displayImage("", viewHolder.avatarImg, displayImageOptions);
        }
        viewHolder.nameText.setText(members.get(position).nickname);
        // The role depends on position, not on member data, except for the id check at position 1.
        // The text is set on every path so reused rows lose any old label.
        if (position == 0) {
            viewHolder.roleText.setText("社长");
        } else if (position == 1) {
            // The member id is compared with the stored userId, which defaults to an empty string
            // when none is stored.
            if (members.get(position).id.equals(MyApplication.userSharePre.getString("userId", ""))) {
                viewHolder.roleText.setText("我");
            } else {
                viewHolder.roleText.setText("");
            }
        } else {
            viewHolder.roleText.setText("");
        }
        return convertView;
    }

    /**
     * Swaps the list reference only; the rows change once notifyDataSetChanged is called.
     */
    public void setData(List<MemberInfo> members) {
        this.members = members;
    }

    public class GroupMemberViewHolder {

        TextView nameText;
        TextView roleText;
        RoundImageView avatarImg;
    }
}
