/*
 * Lists book lists in a pull-to-refresh view headed by a grid of recommended lists. loadData runs
 * LoadBookListTask2, which fetches the recommendations and then, on the same pool thread, the
 * first page of nearby lists through LoadMoreBookListTask. BookListMoreHandler fills the grid on
 * message 100 and the list on 101. Pulling down reloads page 1, pulling up loads the next page
 * into bookList, and a network change restarts loadData. The location client started by
 * initLocation is stopped in onPause and onDestroy.
 */
package com.evvivo.h1h.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BookListMoreAdapter;
import com.evvivo.h1h.adapter.BookListRecommendAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.BookListDao;
import com.evvivo.h1h.model.BookListInfo;
import com.evvivo.h1h.view.custom.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BookListMoreActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{


    //标题栏控件
    private ImageView backBtn, searchBtn;

    /**
     * Holds the recommended grid and scrolls as a header row of the list.
     */
    private View headerView;//与顶部相关的全部的view

    //图书列表控件
    PullToRefreshListView listView;
    MyGridView recommendGrid;


    BookListInfo bookInfo;
    //书单列表
    List<BookListInfo> bookList = new ArrayList<>();
    /**
     * Both result lists are written by the worker tasks on a pool thread before they post to the
     * handler, which reads them on the main thread.
     */
    List<BookListInfo> recommendList;
    List<BookListInfo> moreList;
    BookListRecommendAdapter recommendAdapter;
    BookListMoreAdapter moreAdapter;
    /**
     * The page LoadMoreBookListTask requests; when it is 1 the handler replaces bookList,
     * otherwise it appends.
     */
    int page = 1;//页码

    Runnable loadTask = new LoadBookListTask2(this);
    Runnable loadMoreTask = new LoadMoreBookListTask(this);
    Handler handler = new BookListMoreHandler(this);

    private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);



    //初始化顶部view
    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.back);
        searchBtn = (ImageView) findViewById(R.id.search);

        //图书列表view,pullRefreshListView
        listView = (PullToRefreshListView) findViewById(R.id.mylist);
        // Sets the label only for the pull-down layout, not the pull-up one.
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        //添加headerview
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = LayoutInflater.from(this).inflate(R.layout.item_booklist_more_top, null);
        headerView.setLayoutParams(params);
        recommendGrid = (MyGridView) headerView.findViewById(R.id.recommendGv);

        // Adding the header makes list positions include header rows.
        listView.getRefreshableView().addHeaderView(headerView);
        // BOTH enables pulling down and up, which call onPullDownToRefresh and onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        backBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        recommendGrid.setOnItemClickListener(new RecommendItemClickListener(this));
        listView.setOnItemClickListener(new BookListItemClickListener(this));
    }

    //加载数据
    final void loadData() {
        // A fresh BookListInfo is made per full load; LoadMoreBookListTask then reuses it for
        // every page.
        bookInfo = new BookListInfo();

        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadTask);
        } else {
            toastMessageNoNet(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map SDK is initialized before the layout is set and before initLocation runs.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_booklist_more);

        initViews();
        loadData();
        // initLocation and mLocClient come from MyActivity; the client is stopped again in onPause
        // and onDestroy.
        initLocation();
        // CONNECTIVITY_ACTION is sticky, so registering delivers the current state at once;
        // NetworkChangeReceiver skips that first delivery.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to pair with the registration in onCreate.
        unregisterReceiver(networkReceiver);
        mLocClient.stop();
    }

    @Override
    public void onPause() {
        mLocClient.stop();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.search:
                // Opens SearchActivity with the tag BookList.
                strActivity(this, SearchActivity.class, false, false, "BookList");
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1; the list is cleared when that page arrives, so a refresh replaces the
        // items instead of appending to them.
        if (isNetworkConnected(this)){
            page = 1;
            cachedThreadPool.execute(loadMoreTask);
        }else{
            // With no network the pull animation is stopped here, because no handler message will
            // follow.
            listView.onRefreshComplete();
            toastMessageNoNet(this);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced only when the load is started.
        if (isNetworkConnected(this)){
            page += 1;
            cachedThreadPool.execute(loadMoreTask);
        }else{
            // As with pull-down, the animation is stopped here, since no load runs.
            listView.onRefreshComplete();
            toastMessageNoNet(this);
        }
    }
}

/**
 * Loads the recommended lists (booklist.recommend), then the first page of the near ones.
 */
class LoadBookListTask2 implements Runnable {

    private BookListMoreActivity activity;

    LoadBookListTask2(BookListMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // An exception leaves recommendList null, so the handler leaves the grid empty.
            activity.recommendList = BookListDao.getRecommendList(activity.bookInfo);
        } catch (Exception e) {
            e.printStackTrace();
            activity.recommendList = null;
        }
        // Posted before the nearby load starts, so the grid can fill while the list page is still
        // loading.
        activity.handler.sendEmptyMessage(100);
        // run() is called directly, so the first nearby page loads on this thread right after the
        // recommendations, and message 100 always comes before this load's 101.
        activity.loadMoreTask.run();
    }
}

/**
 * Loads page `page` of the lists nearest to the stored location (booklist.near).
 */
class LoadMoreBookListTask implements Runnable {

    private BookListMoreActivity activity;

    LoadMoreBookListTask(BookListMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // now_page copies page when the task runs, so after one pull-up from page 1 it sends 2.
        activity.bookInfo.now_page = activity.page;
        // The coordinates come from locationSharePre and are empty strings when none are stored.
        activity.bookInfo.latitude = MyApplication.locationSharePre.getString("latitude", "");
        activity.bookInfo.longitude = MyApplication.locationSharePre.getString("longitude", "");
        try {
            activity.moreList = BookListDao.getNearList(activity.bookInfo);
        } catch (Exception e) {
            e.printStackTrace();
            activity.moreList = null;
        }
        // Sent whether or not the load worked; the handler checks moreList.
        activity.handler.sendEmptyMessage(101);
    }
}

/**
 * 100: the recommended grid (left empty when there are none); 101: puts page 1 in place of
 * bookList or appends a later page, or shows the server's message (also at the end of the list).
 */
class BookListMoreHandler extends Handler {

    private BookListMoreActivity activity;

    BookListMoreHandler(BookListMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 100 returns early, so it never touches the refresh animation or bookList.
        if (msg.what == 100) {
            if (activity.recommendList != null) {
                activity.recommendAdapter = new BookListRecommendAdapter(activity, activity.recommendList);
                activity.recommendGrid.setAdapter(activity.recommendAdapter);
            }
            return;
        }
        // Called before the null check, so the pull animation stops even when the load failed.
        activity.listView.onRefreshComplete();
        if (activity.moreList == null) {
            activity.toastMessageError(activity);
            return;
        }
        if (activity.page == 1) {
            // Clearing on page 1 makes a pull-down or reconnect replace the items, while page 2
            // adds its items after page 1's.
            activity.bookList.clear();
        }
        activity.bookList.addAll(activity.moreList);
        // The adapter is created once around bookList; later pages only notify it, because it
        // holds the same list.
        if (activity.moreAdapter == null) {
            activity.moreAdapter = new BookListMoreAdapter(activity, activity.bookList);
            activity.listView.setAdapter(activity.moreAdapter);
        } else {
            activity.moreAdapter.notifyDataSetChanged();
        }
    }
}

/**
 * Loads the page again when the network comes back.
 */
class NetworkChangeReceiver extends BroadcastReceiver {

    private BookListMoreActivity activity;

    NetworkChangeReceiver(BookListMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isInitialStickyBroadcast is true for the delivery made at registration, so onCreate's
        // own load is not repeated; a later connect reloads the recommendations and page 1.
        if (!isInitialStickyBroadcast() && activity.isNetworkConnected(context)) {
            activity.page = 1;
            activity.loadData();
        }
    }
}

/**
 * Opens the tapped recommended list.
 */
class RecommendItemClickListener implements AdapterView.OnItemClickListener {

    private BookListMoreActivity activity;

    RecommendItemClickListener(BookListMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, DetailBookListActivity.class);
        // The item comes from the grid's own adapter, so position needs no header adjustment.
        intent.putExtra("id", ((BookListInfo) parent.getAdapter().getItem(position)).id);
        activity.startActivity(intent);
    }
}

/**
 * Opens the tapped near list (the adapter skips the header row).
 */
class BookListItemClickListener implements AdapterView.OnItemClickListener {

    private BookListMoreActivity activity;

    BookListItemClickListener(BookListMoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BookListInfo bookList = (BookListInfo) parent.getAdapter().getItem(position);
        Intent intent = new Intent(activity, DetailBookListActivity.class);
        intent.putExtra("id", bookList.id);
        activity.startActivity(intent);
    }
}
