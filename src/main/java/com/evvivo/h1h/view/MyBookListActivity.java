/*
 * Shows the user's created and collected book lists as two expandable groups, and reloads them
 * when an `action.refreshMyBookList` broadcast arrives. `onCreate` wires the views and starts
 * `LoadBookListTask` on the shared `cachedThreadPool`. That task fills `myBookLists` and
 * `displayedBookLists` off the UI thread, then posts message 100 to `BookListResultHandler`. The
 * handler rebuilds `bookListTypes`, attaches or refreshes the adapter, expands the groups and
 * toggles the empty layout. `BookListRefreshReceiver` reruns the same load through
 * `RefreshBookListTask`, and tapping a child row opens `DetailBookListActivity` with that list's
 * id.
 */
package com.evvivo.h1h.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.MyBookListAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.BookListDao;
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
    /**
     * Created lazily by the result handler on the first result and reused for every later result.
     */
    MyBookListAdapter bookListAdapter;
    /**
     * The handler clears and refills this same list instance, so the adapter built over it sees
     * the new groups after `notifyDataSetChanged`.
     */
    List<BookListType> bookListTypes;
    BookListInfo bookListInfo;
    /**
     * Written on a pool thread and read by the handler; if a DAO call throws, the field keeps
     * whatever it held before.
     */
    List<BookListInfo> myBookLists;
    List<BookListInfo> displayedBookLists;

    //runnable
    Runnable loadTask;
    Runnable refreshTask;

    //handler
    Handler resultHandler;

    private BroadcastReceiver refreshReceiver;

    /**
     * Helpers are built here so they exist before `onCreate`; each keeps a back reference to this
     * activity. The no-looper `Handler` binds to the looper of the thread constructing the
     * activity.
     */
    public MyBookListActivity() {
        bookListTypes = new ArrayList<>();
        loadTask = new LoadBookListTask(this);
        refreshTask = new RefreshBookListTask(this);
        resultHandler = new BookListResultHandler(this);
        refreshReceiver = new BookListRefreshReceiver(this);
    }

    private void initView() {
        // `intentFilter` is inherited from `MyActivity`; once registered, each refresh broadcast
        // queues a reload on the pool.
        intentFilter.addAction("action.refreshMyBookList");
        registerReceiver(refreshReceiver, intentFilter);

        backButton = (ImageView) findViewById(R.id.back);

        bookListView = (ExpandableListView) findViewById(R.id.home_expandableListView);
        emptyLayout = (RelativeLayout) findViewById(R.id.noRt);

        // The activity itself is the listener; `onClick` below handles the back button.
        backButton.setOnClickListener(this);
        bookListView.setOnChildClickListener(new BookListChildClickListener(this));
    }

    /**
     * 加载书单信息
     */
    final void loadData() {
        // A fresh, empty request is built for each load and is read by the task on the worker
        // thread.
        bookListInfo = new BookListInfo();
        // When offline only a toast is shown: no message reaches the handler, so the list and
        // empty layout stay as laid out.
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadTask);
        } else {
            toastMessageNoNet(this);
        }
    }


    @Override
    public void onClick(View view) {
        // `MyActivity`'s click handling runs before the switch on this screen's ids.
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
        // `initView` must run first, because the result handler uses `bookListView` and
        // `emptyLayout`, which it assigns.
        initView();
        loadData();
    }
}

/**
 * Loads my book lists (booklist.get_list) into myBookLists and the ones I collected
 * (booklist.get_collect_list) into displayedBookLists; null where there are none.
 */
class LoadBookListTask implements Runnable {

    private MyBookListActivity activity;

    LoadBookListTask(MyBookListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // The two calls run in sequence, so an exception in the first skips the second and
            // leaves `displayedBookLists` unchanged.
            activity.myBookLists = BookListDao.getUserList(activity.bookListInfo);
            activity.displayedBookLists = BookListDao.getCollectList(activity.bookListInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent after the try/catch, so the handler runs even when loading failed and uses whatever
        // the fields now hold.
        activity.resultHandler.sendEmptyMessage(100);
    }
}

/**
 * The same load, when a list was created, changed, collected or deleted.
 */
class RefreshBookListTask implements Runnable {

    private MyBookListActivity activity;

    RefreshBookListTask(MyBookListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs the load synchronously on the current pool thread rather than queuing a second pool
        // task.
        activity.loadTask.run();
    }
}

/**
 * Shows the groups 我创建的书单 (always: it holds the create entry) and 我收藏的书单 (when there
 * are any), expanded; with no list at all, the empty layout and the server's message.
 */
class BookListResultHandler extends Handler {

    private MyBookListActivity activity;

    BookListResultHandler(MyBookListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.bookListTypes.clear();
        // The created group is added even when `myBookLists` is null, so the group count is 1 or
        // 2.
        activity.bookListTypes.add(new BookListType("我创建的书单", activity.myBookLists));
        if (activity.displayedBookLists != null) {
            activity.bookListTypes.add(new BookListType("我收藏的书单", activity.displayedBookLists));
        }
        // The first result creates and sets the adapter; later results only notify it, because it
        // already wraps `bookListTypes`.
        if (activity.bookListAdapter == null) {
            activity.bookListAdapter = new MyBookListAdapter(activity, activity.bookListTypes);
            activity.bookListView.setAdapter(activity.bookListAdapter);
        } else {
            activity.bookListAdapter.notifyDataSetChanged();
        }
        // Every group is re-expanded after each result; with both groups this calls
        // `expandGroup(0)` and `expandGroup(1)`.
        for (int i = 0; i < activity.bookListTypes.size(); i++) {
            activity.bookListView.expandGroup(i);
        }
        // Only two null lists count as empty; for example, an empty `myBookLists` with null
        // collected lists hides the empty layout.
        boolean empty = activity.myBookLists == null && activity.displayedBookLists == null;
        activity.emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            activity.toastMessageError(activity);
        }
    }
}

/**
 * action.refreshMyBookList: loads the lists again.
 */
class BookListRefreshReceiver extends BroadcastReceiver {

    private MyBookListActivity activity;

    BookListRefreshReceiver(MyBookListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reload runs on the shared pool, not on the thread delivering the broadcast.
        MyActivity.cachedThreadPool.execute(activity.refreshTask);
    }
}

/**
 * Opens the tapped book list.
 */
class BookListChildClickListener implements ExpandableListView.OnChildClickListener {

    private MyBookListActivity activity;

    BookListChildClickListener(MyBookListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(activity, DetailBookListActivity.class);
        // `groupPosition` indexes `bookListTypes` in the order the handler added the groups, so 0
        // is always the created group.
        intent.putExtra("id", activity.bookListTypes.get(groupPosition).bookList.get(childPosition).id);
        activity.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
