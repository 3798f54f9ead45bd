/*
 * Lists the user's borrow records with two filters, reading group and status, which are chosen
 * from one shared popup; more records load when the list is pulled up. loadRecordsTask runs on the
 * thread pool. It copies groupId, statusFilter and pageNumber into queryParams and posts the
 * result to uiHandler as message 100, tagged with loadGeneration. Each non-null records result
 * then starts loadGroupsTask, whose message 102 rebuilds the popup content. A filter choice goes
 * through onGroupMoreClick, which clears the list, returns to page 1, bumps the generation so
 * older responses are dropped, and reloads. The popup does not open until a group load has
 * finished.
 */
package com.evvivo.h1h.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BorrowGroupAdapter;
import com.evvivo.h1h.adapter.BorrowRecordAdapter2;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.DriftType;
import com.evvivo.h1h.model.GroupInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的借阅
 */
public class MineBorrowRecordActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private RelativeLayout groupLayout;
    private RelativeLayout statusLayout;
    /**
     * Shown when a load returns records; swapped with emptyText when page 1 comes back null.
     */
    private RelativeLayout haveRecordsLayout;
    private ImageView backButton;
    private ImageView groupIcon;
    private TextView groupText;
    private ImageView statusIcon;
    private TextView statusText;

    private PullToRefreshListView recordList;
    private TextView emptyText;
    private List<DriftInfo> records = new ArrayList<DriftInfo>();
    private DriftType recordResult;
    private BorrowRecordAdapter2 recordAdapter;
    /**
     * One-based page index, reset to 1 by filter changes and advanced by pull-up.
     */
    private int pageNumber = 1;
    /**
     * Changes on each filter change so that results of earlier loads are ignored.
     */
    private volatile int loadGeneration = 0;

    private View popupRoot;
    private View popupContentView;
    private PopupWindow popupWindow;
    private boolean popupShowing = false;
    // 群组筛选相关
    private ListView groupListView;
    private BorrowGroupAdapter groupAdapter;
    /**
     * Rebuilt by every loadGroupsTask run, with a "全部" entry whose id is empty at index 0.
     */
    private List<GroupInfo> groupItems;
    // 状态筛选相关
    private LinearLayout statusListLayout;
    private TextView allStatusText;
    private TextView backStatusText;
    private TextView borrowStatusText;

    // 发送读书请求参数
    private DriftScoreInfo queryParams;

    /**
     * An empty string means no filter. statusFilter takes "1" or "2" from the status choices in
     * onClick.
     */
    private String groupId = "";
    private String statusFilter = "";

    private void initViews() {

        // 获取控件
        backButton = (ImageView) findViewById(R.id.back);
        haveRecordsLayout = (RelativeLayout) findViewById(R.id.haveRt);

        groupLayout = (RelativeLayout) findViewById(R.id.groupRt);
        groupIcon = (ImageView) findViewById(R.id.groupImg);
        groupText = (TextView) findViewById(R.id.groupTx);
        statusLayout = (RelativeLayout) findViewById(R.id.statusRt);
        statusIcon = (ImageView) findViewById(R.id.statusImg);
        statusText = (TextView) findViewById(R.id.statusTx);
        // The popup drops down beneath this view.
        anchorView = findViewById(R.id.view);

        recordList = (PullToRefreshListView) findViewById(R.id.mylist);
        emptyText = (TextView) findViewById(R.id.noText);

        // Only pull-up is enabled, so the list is used only for paging.
        recordList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        recordList.setOnRefreshListener(this);
        recordList.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");

        // 绑定事件监听器
        backButton.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
    }

    private void initData() {
        // Created once and reused for every request; loadRecordsTask also locks on it.
        queryParams = new DriftScoreInfo();

        if (isNetworkConnected(MineBorrowRecordActivity.this)) {
            cachedThreadPool.execute(loadRecordsTask);
        } else {
            toastMessageNoNet(MineBorrowRecordActivity.this);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // 返回事件
            case R.id.back:
                finish();
                break;
            // 筛选群组
            case R.id.groupRt:
                showFilterPopup("group");
                break;
            // 筛选状态
            case R.id.statusRt:
                showFilterPopup("status");
                break;
            // Each status choice sets the label and the code, then reloads through
            // onGroupMoreClick, which also closes the popup.
            case R.id.allTx:
                statusText.setText("全部");
                statusFilter = "";
                onGroupMoreClick();
                break;
            case R.id.backTx:
                statusText.setText("已归还");
                statusFilter = "1";
                onGroupMoreClick();
                break;
            case R.id.borrowTx:
                statusText.setText("借阅中");
                statusFilter = "2";
                onGroupMoreClick();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_borrow_record);
        initViews();
        initData();
    }

    // TODO ======================== popupwindow begin =============================

    // 锚点控件
    private View anchorView;

    @SuppressLint("InflateParams")
    private View createGroupPopup() {

        // Both filter panels live in this one layout; showFilterPopup picks one by visibility, and
        // the view is reused for every popup until the next group load replaces it.
        View popupView = getLayoutInflater().inflate(R.layout.dialog_mine_borrow_record, null);
        this.popupRoot = popupView.findViewById(R.id.popupView);
        // Makes the backdrop half transparent (alpha 128 of 255).
        popupRoot.getBackground().setAlpha(128);
        groupListView = (ListView) popupView.findViewById(R.id.groupList);
        statusListLayout = (LinearLayout) popupView.findViewById(R.id.statusLt);
        allStatusText = (TextView) popupView.findViewById(R.id.allTx);
        backStatusText = (TextView) popupView.findViewById(R.id.backTx);
        borrowStatusText = (TextView) popupView.findViewById(R.id.borrowTx);

        groupAdapter = new BorrowGroupAdapter(this, groupItems);
        groupListView.setAdapter(groupAdapter);
        // 绑定事件监听器
        allStatusText.setOnClickListener(this);
        backStatusText.setOnClickListener(this);
        borrowStatusText.setOnClickListener(this);

        // Tapping the backdrop outside the panels closes the popup.
        popupRoot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupInfo group = (GroupInfo) parent.getAdapter().getItem(position);
                groupId = group.id;
                // Row 0 is the "全部" entry, whose id is empty, so choosing it clears the group
                // filter.
                if (position != 0) {
                    groupText.setText(group.name);
                } else {
                    groupText.setText("全部");
                }
                onGroupMoreClick();
            }
        });

        return popupView;
    }

    Runnable loadGroupsTask = new Runnable() {

        @Override
        public void run() {
            try {
                // The list is assigned before the API call, so if the call throws it still holds
                // just the "全部" entry and the popup is built with only that row.
                groupItems = new ArrayList<GroupInfo>();
                groupItems.add(new GroupInfo("", "全部", "", ""));
                groupItems.addAll(DriftApi.getDriftUserReadGroups(queryParams));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 102 is sent whether or not the call succeeded.
            uiHandler.sendEmptyMessage(102);

        }
    };
    Runnable loadRecordsTask = new Runnable() {

        @Override
        public void run() {
            DriftType result = null;
            int generation;
            // The lock stops two loads, such as a pull-up and a filter change, from mixing their
            // writes to the shared queryParams.
            synchronized (queryParams) {
                // The generation is captured before the filters are copied; the handler drops the
                // result if a filter change has bumped loadGeneration since.
                generation = loadGeneration;
                try {
                    queryParams.readGroupId = groupId;
                    queryParams.status = statusFilter;
                    queryParams.now_page = pageNumber;
                    result = DriftApi.getDriftRecordList(queryParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // arg1 carries the generation and obj the result, which is null on error.
            uiHandler.obtainMessage(100, generation, 0, result).sendToTarget();
        }
    };

    Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // The indicator is stopped even for results that are about to be discarded.
                    recordList.onRefreshComplete();
                    // Example: the first load is tagged 0, then the user picks a group and the
                    // generation becomes 1; a late response tagged 0 is skipped, so its rows do
                    // not mix into the filtered list.
                    if (msg.arg1 != loadGeneration) {
                        break;
                    }
                    DriftType recordResult = (DriftType) msg.obj;
                    if (recordResult != null) {
                        emptyText.setVisibility(View.GONE);
                        haveRecordsLayout.setVisibility(View.VISIBLE);
                        // The page is appended. After a reset the adapter is null and is rebuilt;
                        // groups are then fetched again, which rebuilds the popup content.
                        records.addAll(recordResult.list);
                        if (recordAdapter == null) {
                            recordAdapter = new BorrowRecordAdapter2(MineBorrowRecordActivity.this, records);
                            recordList.setAdapter(recordAdapter);
                        } else {
                            recordAdapter.notifyDataSetChanged();
                        }

                        // 加载群组
                        cachedThreadPool.execute(loadGroupsTask);
                    } else if (pageNumber == 1) {
                        // A null result on page 1 shows the empty text; on a later page only a
                        // toast appears.
                        emptyText.setVisibility(View.VISIBLE);
                        haveRecordsLayout.setVisibility(View.GONE);
                    } else {
                        showToast(MineBorrowRecordActivity.this, "没有更多了");
                    }
                    break;
                case 102:
                    // groupItems is null only before the first group load, so after that every 102
                    // rebuilds the popup.
                    if (groupItems != null) {
                        popupContentView = createGroupPopup();
                    }
                    break;
            }
        }
    };

    /**
     * The common reset for every filter choice; the filters are read by loadRecordsTask when it
     * runs.
     */
    public void onGroupMoreClick() {
        records.clear();
        if (recordAdapter != null) {
            recordAdapter.notifyDataSetChanged();
        }
        recordAdapter = null;
        pageNumber = 1;
        // Marks any request still in flight as stale.
        loadGeneration++;

        if (isNetworkConnected(MineBorrowRecordActivity.this)) {
            cachedThreadPool.execute(loadRecordsTask);
        } else {
            toastMessageNoNet(MineBorrowRecordActivity.this);
        }
        // Callers are the popup's own rows, so showFilterPopup has already created popupWindow
        // before this runs.
        popupWindow.dismiss();
    }

    public void showFilterPopup(String name) {
        // Returns without showing anything until message 102 has built the content.
        if (popupContentView == null) {
            return;
        }
        // The argument selects which panel is visible; any other value keeps the previous
        // visibility.
        if ("group".equals(name)) {
            groupListView.setVisibility(View.VISIBLE);
            statusListLayout.setVisibility(View.INVISIBLE);
        } else if ("status".equals(name)) {
            statusListLayout.setVisibility(View.VISIBLE);
            groupListView.setVisibility(View.INVISIBLE);
        }

        // A new focusable window is made on each open, over the same content view.
        popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // PopupWindow needs a background drawable to close on an outside touch or the back key on
        // older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupShowing = false;
            }
        });
        popupWindow.showAsDropDown(anchorView, 0, 0);
        popupShowing = true;
    }

    // TODO ======================== popupwindow end =============================

    // TODO ======================== 下拉刷新begin ============================
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same rollback as in the book list: the page is advanced first and restored when there is
        // no network. Pull-up does not bump loadGeneration, so its result is kept.
        pageNumber = pageNumber + 1;
        if (isNetworkConnected(MineBorrowRecordActivity.this)) {
            cachedThreadPool.execute(loadRecordsTask);
        } else {
            pageNumber = pageNumber - 1;
            toastMessageNoNet(MineBorrowRecordActivity.this);
            completeRefreshLater(recordList);
        }

    }
    // TODO ======================== 下拉刷新end ============================

}
