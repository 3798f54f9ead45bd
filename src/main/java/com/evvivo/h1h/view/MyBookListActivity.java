package com.evvivo.h1h.view;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.MyBookListAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.model.BookListInfo;
import com.evvivo.h1h.model.BookListType;

import java.util.ArrayList;
import java.util.List;

/**
 * 我创建的书单
 */
public class MyBookListActivity extends MyActivity {

    private ImageView backButton;
    //书单列表
    ExpandableListView bookListView;
    //空白布局
    RelativeLayout emptyLayout;
    MyBookListAdapter bookListAdapter;
    List<BookListType> bookListTypes;
    BookListInfo bookListInfo;
    List<BookListInfo> myBookLists;
    List<BookListInfo> displayedBookLists;

    //runnable
    Runnable loadTask;
    Runnable refreshTask;

    //handler
    Handler resultHandler;

    private BroadcastReceiver refreshReceiver;

    /**
     * Tasks, handler and receiver are built once per instance, each holding this activity, so they
     * exist before onCreate runs initView and loadData.
     */
    public MyBookListActivity() {
        bookListTypes = new ArrayList<>();
        loadTask = new LoadBookListTask(this);
        refreshTask = new RefreshBookListTask(this);
        resultHandler = new BookListResultHandler(this);
        refreshReceiver = new BookListRefreshReceiver(this);
    }

    private void initView() {
        // The receiver is registered here, so it only handles broadcasts with this action once
        // initView has run.
        intentFilter.addAction("action.refreshMyBookList");
        registerReceiver(refreshReceiver, intentFilter);

        backButton = (ImageView) findViewById(R.id.back);

        bookListView = (ExpandableListView) findViewById(R.id.home_expandableListView);
        emptyLayout = (RelativeLayout) findViewById(R.id.noRt);

        backButton.setOnClickListener(this);
        bookListView.setOnChildClickListener(new BookListChildClickListener(this));
    }

    /**
     * 加载书单信息
     */
    final void loadData() {
        // A new BookListInfo replaces the old one on every call, even when there is no network.
        bookListInfo = new BookListInfo();
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadTask);
        } else {
            toastMessageNoNet(this);
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_booklist);
        // initView must come first so the views and the refresh receiver are set up before loading
        // starts.
        initView();
        loadData();
    }
}
