package com.evvivo.h1h.view;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.SDKInitializer;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BookListMoreAdapter;
import com.evvivo.h1h.adapter.BookListRecommendAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.model.BookListInfo;
import com.evvivo.h1h.view.custom.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Book list page with a recommendation grid as the list header, supporting both pull-down refresh
 * and pull-up loading.
 */
public class BookListMoreActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{


    //标题栏控件
    private ImageView backBtn, searchBtn;

    private View headerView;//与顶部相关的全部的view

    //图书列表控件
    PullToRefreshListView listView;
    MyGridView recommendGrid;


    BookListInfo bookInfo;
    //书单列表
    List<BookListInfo> bookList = new ArrayList<>();
    List<BookListInfo> recommendList;
    List<BookListInfo> moreList;
    BookListRecommendAdapter recommendAdapter;
    BookListMoreAdapter moreAdapter;
    /**
     * Pages start at 1.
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
        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        //添加headerview
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        headerView = LayoutInflater.from(this).inflate(R.layout.item_booklist_more_top, null);
        headerView.setLayoutParams(params);
        recommendGrid = (MyGridView) headerView.findViewById(R.id.recommendGv);

        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);
        // BOTH enables the pull-down and pull-up callbacks below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);

        backBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        recommendGrid.setOnItemClickListener(new RecommendItemClickListener(this));
        listView.setOnItemClickListener(new BookListItemClickListener(this));
    }

    //加载数据
    final void loadData() {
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

        // The map SDK must be initialized before setContentView, so any map views in the layout
        // can be created.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_booklist_more);

        initViews();
        loadData();
        initLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is stopped in both onPause and onDestroy.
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
                strActivity(this, SearchActivity.class, false, false, "BookList");
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1 and clears the list before loading, so a refresh replaces the items
        // instead of appending to them.
        page = 1;
        bookList.clear();
        if (isNetworkConnected(this)){
            cachedThreadPool.execute(loadMoreTask);
        }else{
            toastMessageNoNet(this);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the network check.
        page += 1;
        if (isNetworkConnected(this)){
            cachedThreadPool.execute(loadMoreTask);
        }else{
            toastMessageNoNet(this);
        }
    }
}
