/*
 * Lists the user's groups, each with an image, name, book count and description. A management area
 * is shown only for groups where the user's is_leader value is not "0". Images go through the
 * shared ImageLoader, and rows are reused through a view holder kept in the view tag. setData
 * swaps in a new list; the rows change once the adapter is notified.
 */
package com.evvivo.h1h.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.model.GroupInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的小组列表 adapter
 */
public class GroupAdapter extends BaseAdapter {

    /** 小组信息列表 */
    private List<GroupInfo> groups;
    private LayoutInflater inflater;
    public DisplayImageOptions displayImageOptions;

    public GroupAdapter(Context context, List<GroupInfo> groups) {
        this.groups = groups;
        inflater = LayoutInflater.from(context);
        // Group images show default_icon while loading and are cached in memory and on disk.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return groups == null ? 0 : groups.size();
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
        GroupViewHolder viewHolder;
        if (convertView == null) {
            // Child views are looked up only when a view is inflated; reused views give back their
            // holder from the tag.
            viewHolder               = new GroupViewHolder();
            convertView              = inflater.inflate(R.layout.item_group_mine, null);
            viewHolder.groupImg    = (ImageView) convertView.findViewById(R.id.groupImg);
            viewHolder.pressText   = (TextView) convertView.findViewById(R.id.pressTx);
            viewHolder.manageLayout = (RelativeLayout) convertView.findViewById(R.id.manageRt);
            viewHolder.releaseText = (TextView) convertView.findViewById(R.id.releaseTx);
            viewHolder.detailText  = (TextView) convertView.findViewById(R.id.detailTx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Only an avatar string containing a dot is loaded as an image URI. Anything else, such as
        // an empty string, goes to the loader as an empty URI, so a reused view does not keep
        // another group's request.
        if (groups.get(position).avatar.contains(".")) {
            ImageLoader.getInstance().displayImage(groups.get(position).avatar,
                    viewHolder.groupImg, displayImageOptions);
        } else {
            ImageLoader.getInstance().displayImage("", viewHolder.groupImg, displayImageOptions);
        }
        viewHolder.pressText.setText(groups.get(position).name);
        // Any is_leader value other than "0" shows the manage area, and the else branch hides it
        // again on reused rows.
        if (!groups.get(position).is_leader.equals("0")) {
            viewHolder.manageLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.manageLayout.setVisibility(View.GONE);
        }
        // Book count and description go into the texts as given, with no formatting.
        viewHolder.releaseText.setText(groups.get(position).book_num);
        viewHolder.detailText.setText(groups.get(position).description);
        return convertView;
    }

    /**
     * 刷新数据列表
     * @param groups 最新小组列表信息
     */
    public void setData(List<GroupInfo> groups) {
        // Swaps the list reference only; call notifyDataSetChanged afterwards so the list redraws.
        this.groups = groups;
    }

    class GroupViewHolder {

        private ImageView groupImg;
        private TextView pressText;
        private RelativeLayout manageLayout;
        private TextView releaseText;
        private TextView detailText;
    }
}
