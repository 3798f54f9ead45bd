/*
 * Shows the books listed by the user whose id is stored under "userId", in a list that can be
 * pulled both down and up, and lets each row be edited, taken off sale or put back on sale.
 * Loading runs loadBooksTask on the shared thread pool, with userData carrying the user id and
 * page. The result comes back to the UI thread through uiHandler as message 100, which appends
 * rows to bookItems. Take-off and put-on both go through one ConfirmDialog; on confirm the
 * matching task runs and posts message 107, and a success reloads from page 1. Pull-down and the
 * "action.refreshMineBook" broadcast run the same reset-and-reload steps.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.MarketAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.MarketDao;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.MarketList;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.view.custom.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的图书
 * 
 */
public class MineBookActivity extends MyActivity implements MarketAdapter.OnBookActionListener, ConfirmDialog.ConfirmListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageView backImage;
    private PullToRefreshListView bookListView;
    private MarketAdapter bookAdapter;
    /**
     * Backs the adapter. It is changed only from the handler, the receiver and the refresh
     * callbacks, all on the UI thread, and each change is followed by notifyDataSetChanged or by a
     * new adapter.
     */
    private List<MarketInfo> bookItems = new ArrayList<MarketInfo>();;
    private MarketList marketList;
    /**
     * Captured in doDialogConfirm so the worker task reads one fixed book even if bookItems is
     * cleared and reloaded while the request runs.
     */
    private MarketInfo selectedBook;
    private ConfirmDialog confirmDialog;
    /**
     * Row index from the adapter callback, held while the confirm dialog is open, because the
     * dialog reports back only the AlertDialog and the button text.
     */
    private int pendingPosition;
    /**
     * Written by the shelf tasks and read by handler case 107; null means the call threw or
     * returned null.
     */
    private String opResult;
    private UserData userData;
    /**
     * One-based page index, copied into userData.now_page before every load.
     */
    private int pageNumber = 1;

    // 事件监听
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // 返回
            case R.id.back:
                // Goes to MainActivity and, if it exists, selects tab index 3 and calls toMine;
                // the back key does the same.
                strActivity(MineBookActivity.this, MainActivity.class);
                if (MainActivity.instance != null) {
                    MainActivity.instance.tabHost.setCurrentTab(3);
                    MainActivity.instance.toMine();
                }
                break;
        }
    }

    private void onGroupMoreClick() {
        // The receiver registered here is unregistered in onDestroy, so each registration has a
        // matching removal.
        intentFilter.addAction("action.refreshMineBook");
        registerReceiver(refreshReceiver, intentFilter);
        // 控件显示
        backImage = (ImageView) findViewById(R.id.back);
        bookListView = (PullToRefreshListView) findViewById(R.id.mylist);
        // BOTH lets pull-down reset to page 1 and pull-up fetch the next page.
        bookListView.setMode(PullToRefreshBase.Mode.BOTH);
        bookListView.setOnRefreshListener(this);
        bookListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");

        // 事件绑定
        backImage.setOnClickListener(this);
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MarketInfo market = (MarketInfo) parent.getAdapter().getItem(position);

                Intent intent = new Intent(MineBookActivity.this, DetailMarketBookActivity.class);
                // Only the isbn of the clicked row is passed to the detail screen.
                intent.putExtra("isbn", market.isbn);
                startActivity(intent);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_book);

        // Views must be bound before initData, because the load result handled in uiHandler uses
        // bookListView.
        onGroupMoreClick();

        initData();
    }

    private void initData() {
        // One dialog serves both prompts; which request runs is decided on confirm from the book's
        // status, not from the button text that was shown.
        confirmDialog = new ConfirmDialog();
        confirmDialog.setListener(this);

        // 请求后台接口获取图书列表
        userData = new UserData();
        // Falls back to an empty id when none is stored; the request is still sent.
        userData.id = MyApplication.userSharePre.getString("userId", "");
        userData.now_page = pageNumber;

        // 网络请求获取图书
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadBooksTask);
        } else {
            this.toastMessageNoNet(this);
        }
    }

    // 弹出下架对话框
    private void showTakeOffDialog(int position) {
        pendingPosition = position;
        confirmDialog.showDialog(MineBookActivity.this, "", "下架后将无法继续交易", "取消", "下架");
    }

    // 弹出上架对话框
    private void showPutOnDialog(int position) {
        pendingPosition = position;
        confirmDialog.showDialog(MineBookActivity.this, "", "确认上架图书？", "取消", "上架");
    }

    @Override
    public void onEdit(int position) {
        if (MyApplication.bookSharePre != null) {
            // Clears keys left by an earlier book so ReleaseActivity does not read stale fields.
            MyApplication.bookSharePre.edit().clear().commit();
        }

        // Copies the chosen row's details into bookSharePre for the edit screen; the market id and
        // the "edit" flag travel in the intent instead.
        MyApplication.bookSharePre.edit().putString("image", bookItems.get(position).image).putString("name", bookItems.get(position).book_title)
                .putString("author", bookItems.get(position).author).putString("publisher", bookItems.get(position).publisher)
                .putString("pubdate", bookItems.get(position).pubdate).putString("pages", bookItems.get(position).pages)
                .putString("price", bookItems.get(position).book_price).putString("isbn", bookItems.get(position).isbn).commit();

        Intent intent = new Intent(MineBookActivity.this, ReleaseActivity.class);
        intent.putExtra("marketId", bookItems.get(position).id);
        intent.putExtra("flg", "edit");
        startActivity(intent);
    }

    @Override
    public void onDelete(int position) {
        showTakeOffDialog(position);
    }

    @Override
    public void onGoOnline(int position) {
        showPutOnDialog(position);
    }

    @Override
    public void doDialogCancel(AlertDialog dialog) {
        dialog.cancel();
    }

    @Override
    public void doDialogConfirm(AlertDialog dialog, String text) {
        // Snapshot the book before cancelling the dialog, so offShelfTask and onShelfTask have a
        // fixed target.
        selectedBook = bookItems.get(pendingPosition);
        dialog.cancel();
        // A status of "-1" sends publishMarket, putting the book back on sale; any other value,
        // including null, sends deleteMarket.
        if ("-1".equals(bookItems.get(pendingPosition).status)) {
            if (isNetworkConnected(this)) {
                cachedThreadPool.execute(onShelfTask);
            } else {
                this.toastMessageNoNet(this);
            }
        } else {
            if (isNetworkConnected(this)) {
                cachedThreadPool.execute(offShelfTask);
            } else {
                this.toastMessageNoNet(this);
            }
        }

    }

    // 获取我的图书列表
    Runnable loadBooksTask = new Runnable() {
        @Override
        public void run() {
            // Stays null if the call throws, so message 100 then carries null.
            MarketList result = null;
            try {
                result = MarketDao.getMarketsByUser(userData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // uiHandler was created on the main thread, so the result is handled there; what 100
            // means the handler treats as a list-load result.
            uiHandler.sendMessage(uiHandler.obtainMessage(100, result));
        }
    };

    // 下架请求
    Runnable offShelfTask = new Runnable() {
        @Override
        public void run() {
            // Reset before the call so that a result left by an earlier operation is not read as
            // success.
            opResult = null;
            try {
                opResult = MarketDao.deleteMarket(selectedBook);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both shelf tasks report through 107; the handler reads the outcome from opResult.
            uiHandler.sendEmptyMessage(107);
        }
    };

    // 上架
    Runnable onShelfTask = new Runnable() {
        @Override
        public void run() {
            opResult = null;
            try {
                opResult = MarketDao.publishMarket(selectedBook);
            } catch (Exception e) {
                e.printStackTrace();
            }
            uiHandler.sendEmptyMessage(107);
        }
    };

    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 100 handles a page of books, and 107 handles the result of taking a book off sale or
            // putting it on sale.
            switch (msg.what) {
                case 100:
                    marketList = (MarketList) msg.obj;
                    // The refresh indicator is stopped first, whatever the outcome.
                    bookListView.onRefreshComplete();
                    if (marketList != null) {
                        // A non-null but empty page adds nothing and shows no message.
                        if (marketList.list.size() > 0) {
                            bookItems.addAll(marketList.list);
                            // The adapter is null after every reset, so the first page builds a
                            // new one; later pages only notify.
                            if (bookAdapter == null) {
                                bookAdapter = new MarketAdapter(MineBookActivity.this, bookItems);
                                bookAdapter.setListener(MineBookActivity.this);
                                bookListView.setAdapter(bookAdapter);
                            } else {
                                bookAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (pageNumber == 1) {
                        bookListView.setAdapter(null);
                    } else {
                        showToast(MineBookActivity.this, "已无更多图书");
                    }
                    // 空列表显示
                    ImageView noImg = new ImageView(MineBookActivity.this);
                    noImg.setImageResource(R.drawable.no_mine_book);
                    bookListView.setEmptyView(noImg);
                    break;

                case 107:
                    if (opResult == null) {
                        toastMessageError(MineBookActivity.this);
                    } else {
                        // After a successful operation: back to page 1, empty bookItems, notify
                        // the old adapter so the screen empties, then drop it so the next result
                        // builds a fresh one.
                        pageNumber = 1;
                        userData.now_page = pageNumber;
                        bookItems.clear();
                        if (bookAdapter != null) {
                            bookAdapter.notifyDataSetChanged();
                        }
                        bookAdapter = null;
                        if (isNetworkConnected(MineBookActivity.this)) {
                            cachedThreadPool.execute(loadBooksTask);
                        } else {
                            toastMessageNoNet(MineBookActivity.this);
                        }
                    }
                    break;
            }
        }
    };

    // 广播接收器
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action triggers the reload; it runs the same reset as pull-down.
            if (intent.getAction().equals("action.refreshMineBook")) {
                pageNumber = 1;
                userData.now_page = pageNumber;
                bookItems.clear();
                if (bookAdapter != null) {
                    bookAdapter.notifyDataSetChanged();
                }
                bookAdapter = null;
                if (isNetworkConnected(MineBookActivity.this)) {
                    cachedThreadPool.execute(loadBooksTask);
                } else {
                    toastMessageNoNet(MineBookActivity.this);
                }
            }
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNumber = 1;
        userData.now_page = pageNumber;
        bookItems.clear();
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }
        bookAdapter = null;
        if (isNetworkConnected(MineBookActivity.this)) {
            cachedThreadPool.execute(loadBooksTask);
        } else {
            toastMessageNoNet(MineBookActivity.this);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Page is advanced before the request. With no network it is rolled back, e.g. 2 goes to 3
        // and back to 2, so the next pull asks for page 3 again.
        pageNumber = pageNumber + 1;
        userData.now_page = pageNumber;
        if (isNetworkConnected(MineBookActivity.this)) {
            cachedThreadPool.execute(loadBooksTask);
        } else {
            pageNumber = pageNumber - 1;
            userData.now_page = pageNumber;
            toastMessageNoNet(MineBookActivity.this);
            // No load result will arrive to stop the indicator, so it is completed here.
            completeRefreshLater(bookListView);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is routed to MainActivity like the back button, and returns false; any other key
        // gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            strActivity(MineBookActivity.this, MainActivity.class);
            if (MainActivity.instance != null) {
                MainActivity.instance.tabHost.setCurrentTab(3);
                MainActivity.instance.toMine();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onGroupMoreClick.
        unregisterReceiver(refreshReceiver);
    }

}
