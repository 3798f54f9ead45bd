/*
 * Lists a group's shell records page by page beneath a header that shows the group's shell total.
 * loadData builds a request with the stored groupId and page 1 and runs loadTask on the shared
 * thread pool. loadTask calls DriftApi.getDriftReadGroupDetail and posts message 102, and
 * loadHandler appends that page to items and creates or refreshes the adapter. Pulling up asks for
 * the next page by raising pageNumber on the same request object. The give link opens
 * ShellGiveActivity.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.ShellManageAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.DriftType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 贝壳管理页
 */
public class ShellManageActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private View headerView;
    private ListView innerList;
    private ImageView backView;
    private TextView giveText, shellText, emptyText;
    private PullToRefreshListView pullListView;
    private ShellManageAdapter adapter;
    /**
     * Accumulates every page received. The adapter is built on this same list, so later pages are
     * appended here and shown through notifyDataSetChanged.
     */
    private List<DriftInfo> items = new ArrayList<DriftInfo>();
    /**
     * The page most recently requested, starting at 1. It is rolled back when a pull happens
     * without a network.
     */
    private int pageNumber = 1;
    private DriftScoreInfo requestInfo;
    private DriftType result;


    private void onGroupMoreClick() {
        backView = (ImageView) findViewById(R.id.back);
        giveText = (TextView) findViewById(R.id.giveTx);
        pullListView = (PullToRefreshListView) findViewById(R.id.mylist);
        // Only pull-up is enabled, and it drives paging; onPullDownToRefresh has no body.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        pullListView.setOnRefreshListener(this);
        pullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = LayoutInflater.from(this).inflate(R.layout.item_shell_manage_top, null);
        headerView.setLayoutParams(params);
        shellText = (TextView) headerView.findViewById(R.id.shellTx);
        emptyText = (TextView) headerView.findViewById(R.id.noText);

        //添加HeaderView
        innerList = pullListView.getRefreshableView();
        // The header carries the shell total and the empty-state text, and it scrolls with the
        // list.
        innerList.addHeaderView(headerView);
        innerList.setFooterDividersEnabled(false);

        backView.setOnClickListener(this);
        giveText.setOnClickListener(this);
    }

    private void loadData() {
        requestInfo = new DriftScoreInfo();
        requestInfo.readGroupId = MyApplication.groupSharePre.getString("groupId", "");
        requestInfo.now_page = pageNumber;
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadTask);
        } else {
            toastMessageNoNet(this);
        }
    }

    Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before the call, so a thrown exception reaches the handler as null rather
            // than as the previous page's result.
            result = null;
            try {
                result = DriftApi.getDriftReadGroupDetail(requestInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadHandler.sendEmptyMessage(102);
        }
    };

    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 102:
                    // The refresh indicator is closed first, whatever the outcome.
                    pullListView.onRefreshComplete();
                    if (result != null) {
                        // The header total is updated from every non-null response, including
                        // later pages.
                        shellText.setText(result.score);
                        if (result.list.size() != 0) {
                            emptyText.setVisibility(View.GONE);
                            items.addAll(result.list);
                            if (adapter == null) {
                                adapter = new ShellManageAdapter(ShellManageActivity.this, items);
                                pullListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty first page shows the empty text and removes the adapter,
                            // while an empty later page leaves the loaded rows in place.
                            if (pageNumber == 1) {
                                emptyText.setVisibility(View.VISIBLE);
                                pullListView.setAdapter(null);
                            }
                        }
                    } else {//结果对象为空
                        // A null result is handled like an empty page: it only clears the list
                        // when it was the first page.
                        if (pageNumber == 1) {
                            emptyText.setVisibility(View.VISIBLE);
                            pullListView.setAdapter(null);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: after page 1, a pull sets pageNumber to 2 and reuses requestInfo, which
        // loadData created with the groupId. So loadData must have run before any pull.
        pageNumber += 1;
        requestInfo.now_page = pageNumber;
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadTask);
        } else {
            // Without a network the page number is decremented and the indicator is closed, so the
            // next pull requests the same page again.
            pageNumber -= 1;
            pullListView.onRefreshComplete();
            toastMessageNoNet(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;

            case R.id.giveTx://贝壳赠送
                strActivity(this, ShellGiveActivity.class);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shell_manage);

        // Views must be bound before loadData, because the handler writes to the header and the
        // list.
        onGroupMoreClick();
        loadData();
    }

}
