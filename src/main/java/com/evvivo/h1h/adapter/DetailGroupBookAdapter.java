/*
 * Lists the copies of a shared book as BorrowInfo rows, each showing its number, whether it is in
 * the library or lent out, and for lent copies the borrower and time. A tap on the content area
 * opens the drift record of that copy. A tap on the more area builds a two-choice dialog through
 * showTypeDialog and then hands both choices to a DetailGroupBookActionListener. That listener
 * sends the borrow, take-down or return call to BorrowDao on MyActivity's cached thread pool. Back
 * on the UI thread it removes or updates the row and refreshes the list. The dialog views, params
 * and statusKey live on the adapter and are shared by every row, so only the most recently opened
 * dialog is wired up.
 */
package com.evvivo.h1h.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.BorrowDao;
import com.evvivo.h1h.model.BorrowInfo;
import com.evvivo.h1h.utils.DateUtils;
import com.evvivo.h1h.view.DriftRecordActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 共享书籍明细界面中的ListView的adapter
 */
public class DetailGroupBookAdapter extends BaseAdapter {

    Context context;
    /**
     * The two dialog options, replaced each time showTypeDialog inflates a new dialog.
     */
    TextView type2Text;
    TextView type1Text;
    View dialogView;
    /**
     * The dialog on screen; the action listener dismisses it before starting its call.
     */
    AlertDialog dialog;
    AlertDialog.Builder dialogBuilder;
    LayoutInflater inflater;
    List<BorrowInfo> borrows;
    ListView listView;
    TextView countText;
    /**
     * Request body for the latest action; only borrow_id is filled in.
     */
    public BorrowInfo params;
    TextView dateText;
    TextView noteText;
    TextView tipText;
    TextView ownerText;
    TextView extraText;
    public MyActivity myActivity;
    /**
     * The latest action chosen: 借阅, 下架 or 还书.
     */
    String statusKey;
    String groupId;
    public DisplayImageOptions displayImageOptions;
    /**
     * When true, rows show the more icon and hide the borrow area; when false, the reverse.
     */
    private boolean isLeader;

    public DetailGroupBookAdapter(Context context, List<BorrowInfo> borrows, boolean isLeader,
                                  String groupId, ListView listView) {
        inflater = LayoutInflater.from(context);
        this.borrows = borrows;
        this.context = context;
        this.isLeader = isLeader;
        this.groupId = groupId;
        this.listView = listView;
        // Used only for its error toast when an action call returns no result.
        myActivity = new MyActivity();
    }

    /**
     * 下架/还书 与 借阅 的选择对话框
     * @param status 当前书籍的状态
     */
    final void showTypeDialog(String status) {
        // A fresh layout is inflated on each call, so type1Text and type2Text point to the new
        // dialog's views. Listeners must therefore be attached after this method returns.
        dialogView = inflater.inflate(R.layout.dialog_select_two_type, null);
        type1Text = (TextView) dialogView.findViewById(R.id.type1Tx);
        type2Text = (TextView) dialogView.findViewById(R.id.type2Tx);
        // 在馆 offers 下架图书 or 借阅图书, and 借阅中 offers 确认还书 or 借阅图书. Any other status leaves the
        // layout's own texts in place.
        if ("在馆".equals(status)) {
            type1Text.setText("下架图书");
            type2Text.setText("借阅图书");
        } else if ("借阅中".equals(status)) {
            type1Text.setText("确认还书");
            type2Text.setText("借阅图书");
        }
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        // show both builds and displays the dialog, and its return value is kept so it can be
        // dismissed later.
        dialog = dialogBuilder.show();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailGroupBookViewHolder viewHolder;
        // Inflates and looks up the child views only when there is no reused view; otherwise the
        // holder comes from the tag.
        if (convertView == null) {
            viewHolder = new DetailGroupBookViewHolder();
            convertView = inflater.inflate(R.layout.item_detail_group_book, null);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentRt);
            viewHolder.idText = (TextView) convertView.findViewById(R.id.idTx);
            viewHolder.statusImg = (ImageView) convertView.findViewById(R.id.statusImg);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.nameTx);
            viewHolder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.moreRt);
            viewHolder.borrowLayout = (RelativeLayout) convertView.findViewById(R.id.borrowRt);
            viewHolder.moreImg = (ImageView) convertView.findViewById(R.id.moreImg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailGroupBookViewHolder) convertView.getTag();
        }
        viewHolder.idText.setText("编号：" + borrows.get(position).id);
        // Status "1" means the copy is in the library, so the borrower line is cleared. Any other
        // value shows the borrower name and update_time, parsed as a long and formatted by
        // DateUtils.
        if (borrows.get(position).status.equals("1")) {
            viewHolder.statusImg.setImageResource(R.drawable.detail_group_book_unuser);
            viewHolder.nameText.setText("");
        } else {
            viewHolder.statusImg.setImageResource(R.drawable.detail_group_book_use);
            viewHolder.nameText.setText(borrows.get(position).borrow_user_name + " "
                    + DateUtils.formatTime(Long.valueOf(borrows.get(position).update_time)));
        }
        // Both visibilities are set in both branches, so a reused row never keeps the other role's
        // layout.
        if (isLeader) {
            viewHolder.moreImg.setVisibility(View.VISIBLE);
            viewHolder.borrowLayout.setVisibility(View.GONE);
        } else {
            viewHolder.moreImg.setVisibility(View.GONE);
            viewHolder.borrowLayout.setVisibility(View.VISIBLE);
        }
        // Listeners are rebuilt on each bind with this position. The more listener gets the action
        // listener it will attach to the dialog options.
        DetailGroupBookActionListener listener = new DetailGroupBookActionListener(this, position);
        viewHolder.contentLayout.setOnClickListener(new DetailGroupBookContentClickListener(this, position));
        viewHolder.moreLayout.setOnClickListener(
                new DetailGroupBookMoreClickListener(this, viewHolder, position, listener));
        return convertView;
    }

    /**
     * 还书 marks the row in the library ("1"). 借阅 marks it lent ("0"), sets the borrower to the
     * stored nickname and update_time to the current epoch seconds as a string. Any other key
     * changes nothing, and nothing is redrawn until the caller notifies the adapter.
     */
    public void updataView(int position, String status) {
        if ("还书".equals(status)) {
            borrows.get(position).status = "1";
        } else if ("借阅".equals(status)) {
            borrows.get(position).status = "0";
            borrows.get(position).borrow_user_name =
                    MyApplication.userSharePre.getString("nickname", "");
            borrows.get(position).update_time =
                    new StringBuilder(String.valueOf(System.currentTimeMillis() / 1000)).toString();
        }
        borrows.set(position, borrows.get(position));
    }

    class DetailGroupBookViewHolder {

        ImageView moreImg;
        RelativeLayout moreLayout;
        TextView nameText;
        ImageView statusImg;
        TextView idText;
        RelativeLayout contentLayout;
        RelativeLayout borrowLayout;
    }
}

/**
 * Acts on the row's copy from the type dialog: type1 takes it off the shelf (在馆) or confirms it
 * came back (借阅中), type2 borrows it. The call runs on the pool; on success the row changes.
 */
class DetailGroupBookActionListener implements View.OnClickListener {

    /**
     * Bound to the adapter so it can read the shared dialog fields and the row list.
     */
    private DetailGroupBookAdapter adapter;
    private int position;

    DetailGroupBookActionListener(DetailGroupBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the call starts, whichever option was tapped.
        adapter.dialog.dismiss();
        // type2 is always 借阅. type1 is told apart by its text: 下架图书 means 下架, anything else (确认还书)
        // means 还书.
        if (v.getId() == R.id.type2Tx) {
            adapter.statusKey = "借阅";
        } else if ("下架图书".equals(adapter.type1Text.getText().toString())) {
            adapter.statusKey = "下架";
        } else {
            adapter.statusKey = "还书";
        }
        // The new params object replaces the adapter's field, but the thread below works on its
        // own final copies, so a later tap cannot change an action already in flight.
        adapter.params = new BorrowInfo();
        adapter.params.borrow_id = adapter.borrows.get(position).borrow_id;
        final String statusKey = adapter.statusKey;
        final BorrowInfo params = adapter.params;
        // The row object is captured here, not the index, because the list may change before the
        // call returns.
        final BorrowInfo row = adapter.borrows.get(position);
        // BorrowDao is called off the UI thread. An exception is printed and leaves result null,
        // which is then treated as a failure.
        MyActivity.cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    if ("借阅".equals(statusKey)) {
                        result = BorrowDao.borrowBook(params);
                    } else if ("下架".equals(statusKey)) {
                        result = BorrowDao.offline(params);
                    } else {
                        result = BorrowDao.giveBack(params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String callResult = result;
                ((Activity) adapter.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result only shows the error toast, and the row stays as it was.
                        if (callResult == null) {
                            adapter.myActivity.toastMessageError(adapter.context);
                            return;
                        }
                        // The row is looked up again by indexOf. If it is no longer in the list
                        // (-1), the result is dropped.
                        int at = adapter.borrows.indexOf(row);
                        if (at < 0) {
                            return;
                        }
                        // A taken-down copy leaves the list, while borrow and return update the
                        // row in place. notifyDataSetChanged then redraws the list.
                        if ("下架".equals(statusKey)) {
                            adapter.borrows.remove(at);
                        } else {
                            adapter.updataView(at, statusKey);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}

/**
 * Opens the drift record of the row's copy.
 */
class DetailGroupBookContentClickListener implements View.OnClickListener {

    private DetailGroupBookAdapter adapter;
    private int position;

    DetailGroupBookContentClickListener(DetailGroupBookAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Sends the copy's id as sn, the donor's name as donater, and type group to
        // DriftRecordActivity.
        Intent intent = new Intent(adapter.context, DriftRecordActivity.class);
        intent.putExtra("sn", adapter.borrows.get(position).id);
        intent.putExtra("donater", adapter.borrows.get(position).donate_user_name);
        intent.putExtra("type", "group");
        adapter.context.startActivity(intent);
    }
}

/**
 * Shows the type dialog for the row's status ("1" 在馆, otherwise 借阅中) and hands its choices to
 * the action listener.
 */
class DetailGroupBookMoreClickListener implements View.OnClickListener {

    private DetailGroupBookAdapter adapter;
    private int position;
    private DetailGroupBookActionListener actionListener;

    DetailGroupBookMoreClickListener(DetailGroupBookAdapter adapter,
            DetailGroupBookAdapter.DetailGroupBookViewHolder holder, int position,
            DetailGroupBookActionListener actionListener) {
        this.adapter = adapter;
        this.position = position;
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        // Status "1" opens the 在馆 choices and anything else opens the 借阅中 ones. The dialog has to
        // exist before the next two lines, because they wire the views it just created.
        adapter.showTypeDialog("1".equals(adapter.borrows.get(position).status) ? "在馆" : "借阅中");
        adapter.type1Text.setOnClickListener(actionListener);
        adapter.type2Text.setOnClickListener(actionListener);
    }
}
