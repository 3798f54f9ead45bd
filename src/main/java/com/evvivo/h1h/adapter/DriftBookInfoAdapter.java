/*
 * Shows the borrow record of one circulating book as a vertical timeline of BorrowInfo rows.
 * getView picks which connector lines to draw from the row's place in the list. A row with status
 * "0" is marked active and shows its create_time; any other status shows update_time. On an active
 * row a talk icon appears unless the borrower's name matches the stored nickname. A tap on the
 * icon goes to the DriftBookInfoListener set through setDriftBookInfoInterface, which is read only
 * when the tap happens.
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
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.model.BorrowInfo;

import java.util.List;

/**
 * 流通中书籍详细信息 借阅记录的显示
 */
public class DriftBookInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /** 书籍借阅列表 */
    private List<BorrowInfo> borrows;
    /**
     * Kept on the adapter, but getView does not use it.
     */
    public MyActivity myActivity;
    /**
     * Receiver of talk-icon taps; must be set before any visible icon is tapped.
     */
    DriftBookInfoListener listener;

    public DriftBookInfoAdapter(Context context, List<BorrowInfo> borrows) {
        inflater = LayoutInflater.from(context);
        this.borrows = borrows;
        myActivity = new MyActivity();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return borrows == null ? 0 : borrows.size();
    }

    @Override
    public Object getItem(int position) {
        return borrows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DriftBookInfoViewHolder viewHolder;
        // The dividers and texts are looked up once per inflated view and then read back from the
        // tag.
        if (convertView == null) {
            viewHolder                 = new DriftBookInfoViewHolder();
            convertView                = inflater.inflate(R.layout.item_drift_book_info, null);
            viewHolder.topDivider     = convertView.findViewById(R.id.topView);
            viewHolder.bottomDivider  = convertView.findViewById(R.id.bottomView);
            viewHolder.nameText       = (TextView) convertView.findViewById(R.id.nameTx);
            viewHolder.statusImg      = (ImageView) convertView.findViewById(R.id.statusImg);
            viewHolder.timeText       = (TextView) convertView.findViewById(R.id.timeTx);
            viewHolder.talkImg        = (ImageView) convertView.findViewById(R.id.talkImg);
            viewHolder.divider        = convertView.findViewById(R.id.view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DriftBookInfoViewHolder) convertView.getTag();
        }
        // A single row shows both end lines but no middle divider. With several rows, the first
        // hides its top line, the last hides its bottom line and divider, and every row in between
        // shows all three. For example, with 3 rows: position 0 has no top line, position 1 has
        // all three, and position 2 has only the top line.
        if (borrows.size() == 1) {
            viewHolder.topDivider.setVisibility(View.VISIBLE);
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            if (position == 0) {
                viewHolder.topDivider.setVisibility(View.GONE);
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.topDivider.setVisibility(View.VISIBLE);
                if (position == borrows.size() - 1) {
                    viewHolder.bottomDivider.setVisibility(View.GONE);
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.bottomDivider.setVisibility(View.VISIBLE);
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
            }
        }
        viewHolder.nameText.setText(borrows.get(position).borrow_user_name);
        // Status "0" shows the status icon and create_time. Any other status hides the status and
        // talk icons and shows update_time.
        if (borrows.get(position).status.equals("0")) {
            viewHolder.statusImg.setVisibility(View.VISIBLE);
            // 防止用户自己找自己对话
            if (borrows.get(position).borrow_user_name.equals(MyApplication.userSharePre.getString(
                    "nickname", ""))) {
                viewHolder.talkImg.setVisibility(View.GONE);
            } else {
                viewHolder.talkImg.setVisibility(View.VISIBLE);
            }
            viewHolder.timeText.setText(borrows.get(position).create_time);
        } else {
            viewHolder.statusImg.setVisibility(View.GONE);
            viewHolder.talkImg.setVisibility(View.GONE);
            viewHolder.timeText.setText(borrows.get(position).update_time);
        }
        // The listener is set even on rows whose icon is hidden; a hidden icon cannot be tapped.
        viewHolder.talkImg.setOnClickListener(new DriftBookTalkClickListener(this, position));
        return convertView;
    }

    /**
     * 设置交互接口类
     * @param listener 接口对象
     */
    public void setDriftBookInfoInterface(DriftBookInfoListener listener) {
        // Replaces any earlier receiver; every row's listener reads the current one at tap time.
        this.listener = listener;
    }

    /**
     * 设置回调
     */
    public interface DriftBookInfoListener {
        /**
         * 聊天按钮被点击
         * @param position 点击事件位置
         */
        public void onTalkClick(int position);
    }

    /**
     * Holds one row's views, including the three connector lines the timeline toggles.
     */
    class DriftBookInfoViewHolder {

        ImageView talkImg;
        TextView timeText;
        ImageView statusImg;
        TextView nameText;
        View topDivider;
        View divider;
        View bottomDivider;
    }
}

/**
 * Reports a tap on a row's talk icon to the screen.
 */
class DriftBookTalkClickListener implements View.OnClickListener {

    /**
     * Reads adapter.listener at tap time, so a receiver set after binding still gets the tap.
     */
    private DriftBookInfoAdapter adapter;
    private int position;

    DriftBookTalkClickListener(DriftBookInfoAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onTalkClick(position);
    }
}
