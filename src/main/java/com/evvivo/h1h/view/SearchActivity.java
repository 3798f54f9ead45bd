/*
 * Runs keyword searches in three categories (groups, users under the store tab, and books) and
 * shows paged results in a pull-up list. Whichever indicator view is visible (groupView, storeView
 * or bookView) picks the category. search() resets paging and fills the matching request object, a
 * task on cachedThreadPool fetches one page into searchResults, and resultHandler on the main
 * thread appends it to displayedResults and refreshes the adapter. Pulling up raises pageNumber
 * and reruns the same task; with no network, cancelLoadMore rolls it back. Tapping a result opens
 * a detail screen chosen by the same indicator.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.SearchResultAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.BookApi;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.model.SearchInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.view.custom.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的功能描述：搜索界面
 */
public class SearchActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    //顶部控件
    private ImageView backImage;
    /**
     * Holds the keyword; its text is read by search(), which does nothing while it is empty.
     */
    private EditText searchEditText;
    private TextView searchTextView;

    /**
     * Each category tab is a clickable frame paired with an indicator view; the indicator's
     * visibility is the only record of the active category.
     */
    private FrameLayout groupFrame;
    private View groupView;

    private FrameLayout storeFrame;
    private View storeView;

    private FrameLayout bookFrame;
    private View bookView;
    //列表控件
    private PullToRefreshListView resultListView;
    /**
     * Shown instead of the list when the first page comes back null.
     */
    private LinearLayout noResultLayout;
    /**
     * Set to null whenever a new search or category starts, so the handler knows to build a fresh
     * adapter.
     */
    private SearchResultAdapter resultAdapter;

    //传递参数
    private GroupInfo groupInfo;
    private UserData userData;
    private BookInfo bookInfo;

    /**
     * Latest page from whichever task ran last, written on a worker thread and read by
     * resultHandler; null means the request failed.
     */
    private List<SearchInfo> searchResults;
    /**
     * Every page loaded since the last new search, in order; the adapter is built over this list.
     */
    private List<SearchInfo> displayedResults = new ArrayList<>();

    private String keyword = "";                //搜索关键字
    /**
     * One-based page being requested; search() resets it to 1, pull-up adds one.
     */
    private int pageNumber = 1;                 //页码

    /**
     * 搜索小组线程
     */
    Runnable groupSearchTask = new Runnable() {
        @Override
        public void run() {
            try {
                searchResults = GroupDao.searchGroups(groupInfo);
            } catch (Exception e) {
                e.printStackTrace();
                searchResults = null;
            }
            resultHandler.sendEmptyMessage(100);
        }
    };

    /**
     * 搜索店铺线程
     */
    Runnable userSearchTask = new Runnable() {
        @Override
        public void run() {
            try {
                searchResults = UserDao.searchUsers(userData);
            } catch (Exception e) {
                e.printStackTrace();
                searchResults = null;
            }
            resultHandler.sendEmptyMessage(100);
        }
    };

    /**
     * 搜索书籍线程
     */
    Runnable bookSearchTask = new Runnable() {
        @Override
        public void run() {
            try {
                searchResults = BookApi.searchBooks(bookInfo);
            } catch (Exception e) {
                e.printStackTrace();
                searchResults = null;
            }
            resultHandler.sendEmptyMessage(100);
        }
    };

    /**
     * Built while the activity is constructed on the main thread, so it handles messages there and
     * may touch views. All three tasks post what == 100.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // Stops the loading dialog and the pull spinner first, so both end whether the
                    // page succeeded or failed.
                    LoadingDialog.dismiss();
                    resultListView.onRefreshComplete();
                    if (searchResults != null) {
                        noResultLayout.setVisibility(View.GONE);
                        resultListView.setVisibility(View.VISIBLE);
                        // Appends rather than replaces, so page 2 follows page 1 in the same list.
                        displayedResults.addAll(searchResults);
                        // A null adapter means this is the first page after a reset: create it and
                        // attach it. Later pages only need a data-change notification.
                        if (resultAdapter == null) {
                            resultAdapter = new SearchResultAdapter(SearchActivity.this, displayedResults);
                            resultListView.setAdapter(resultAdapter);
                        } else {
                            resultAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null result on page 1 means the search itself gave nothing, so the
                        // empty layout replaces the list. On page 3, for example, the earlier rows
                        // stay and only a toast says there is no more.
                        if (pageNumber == 1) {
                            noResultLayout.setVisibility(View.VISIBLE);
                            resultListView.setVisibility(View.GONE);
                        } else {
                            showToast(SearchActivity.this, "没有更多了");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化所有控件
     */
    private void onGroupMoreClick() {
        //初始化返回按钮
        backImage = (ImageView) findViewById(R.id.back);
        // 初始化搜索编辑框并主动弹出键盘
        searchEditText = (EditText) findViewById(R.id.searchEt);
        // Focuses the box and raises the keyboard straight away, so the user can type as soon as
        // the screen opens.
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) searchEditText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        //初始化搜索按钮
        searchTextView = (TextView) findViewById(R.id.searchTx);
        // 初始化选择搜索内容控件
        groupFrame = (FrameLayout) findViewById(R.id.groupFt);
        groupView = findViewById(R.id.groupView);
        bookFrame = (FrameLayout) findViewById(R.id.bookFt);
        bookView = findViewById(R.id.bookView);
        storeFrame = (FrameLayout) findViewById(R.id.storeFt);
        storeView = findViewById(R.id.storeView);
        // 初始化结果列表
        resultListView = (PullToRefreshListView) findViewById(R.id.mylist);
        // Only pull-up is enabled, so onPullDownToRefresh is never needed.
        resultListView.setMode(PullToRefreshListView.Mode.PULL_UP_TO_REFRESH);
        resultListView.setOnRefreshListener(this);
        resultListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        //初始化空信息框
        noResultLayout = (LinearLayout) findViewById(R.id.noBookRt);
        //设置监听器
        backImage.setOnClickListener(this);
        searchTextView.setOnClickListener(this);

        groupFrame.setOnClickListener(this);
        bookFrame.setOnClickListener(this);
        storeFrame.setOnClickListener(this);
        //输入软键盘的监听器
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            /*第一个参数是该Listener所绑定的组件，第二个参数是按键码，此处用于按下回车键*/
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Acts only on the key-down of Enter, so one press triggers one search rather than
                // one for down and one for up.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏键盘
                    InputMethodManager mInputMethodManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    mInputMethodManager.hideSoftInputFromWindow(
                            SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    search();
                }
                // Returns false so the key event is not consumed and still goes on to the
                // EditText's default handling.
                return false;
            }
        });
        //结果列表的点击事件
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The category is read from the indicator views when the row is tapped. A book row
                // passes its isbn, a group row passes its id as groupId, and any other row is
                // treated as a user, passing its id as uid.
                if (bookView.getVisibility() == View.VISIBLE) {
                    // Clears the book preferences held on MyApplication before each book detail is
                    // opened.
                    if (MyApplication.bookSharePre != null) {
                        // 清除之前临时存存储的数据
                        MyApplication.bookSharePre.edit().clear().commit();
                    }
                    SearchInfo searchInfo = (SearchInfo) adapterView.getAdapter().getItem(i);
                    Intent marketBookIntent = new Intent(SearchActivity.this, DetailMarketBookActivity.class);
                    marketBookIntent.putExtra("isbn", searchInfo.isbn);
                    startActivity(marketBookIntent);
                } else if (groupView.getVisibility() == View.VISIBLE) {
                    SearchInfo searchInfo = (SearchInfo) adapterView.getAdapter().getItem(i);
                    Intent groupIntent = new Intent(SearchActivity.this, GroupCertainActivity.class);
                    groupIntent.putExtra("groupId", searchInfo.id);
                    startActivity(groupIntent);
                } else {
                    SearchInfo searchInfo = (SearchInfo) adapterView.getAdapter().getItem(i);
                    Intent userIntent = new Intent(SearchActivity.this, UserCertainActivity.class);
                    userIntent.putExtra("uid", searchInfo.id);
                    startActivity(userIntent);
                }
            }
        });
        //初始化发送数据
        groupInfo = new GroupInfo();
        userData = new UserData();
        bookInfo = new BookInfo();
    }

    /**
     * 根据搜索栏的内容分类进行搜索
     */
    private void search() {
        if (!searchEditText.getText().toString().equals("")) {
            keyword = searchEditText.getText().toString();
            // Resets the page, drops the adapter and clears the loaded rows before the task
            // starts, so the handler treats the reply as a first page.
            pageNumber = 1;
            resultAdapter = null;
            resultListView.setAdapter(resultAdapter);
            displayedResults.clear();
            if (groupView.getVisibility() == View.VISIBLE) {
                groupInfo.name = keyword;               //发送的关键字，第1页
                groupInfo.now_page = pageNumber;
                // With no network only a toast is shown, and the task is not queued.
                if (isNetworkConnected(SearchActivity.this)) {
                    cachedThreadPool.execute(groupSearchTask);
                } else {
                    toastMessageNoNet(SearchActivity.this);
                }
            } else if (storeView.getVisibility() == View.VISIBLE) {
                userData.nickname = keyword;
                userData.now_page = pageNumber;
                if (isNetworkConnected(SearchActivity.this)) {
                    cachedThreadPool.execute(userSearchTask);
                } else {
                    toastMessageNoNet(SearchActivity.this);
                }
            } else {
                bookInfo.title = keyword;
                bookInfo.now_page = pageNumber;
                if (isNetworkConnected(SearchActivity.this)) {
                    cachedThreadPool.execute(bookSearchTask);
                } else {
                    toastMessageNoNet(SearchActivity.this);
                }
            }
        }
    }

    /**
     * Handles back, search, and the three category tabs.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.searchTx:
                search();
                break;
            case R.id.groupFt:
                // A tab switch detaches the current adapter, makes only its own indicator visible,
                // and disables its own frame so tapping the active tab does nothing. It then
                // reruns search() with the current text, which is a no-op while the box is empty.
                resultAdapter = null;
                resultListView.setAdapter(resultAdapter);
                groupView.setVisibility(View.VISIBLE);
                storeView.setVisibility(View.GONE);
                bookView.setVisibility(View.GONE);
                groupFrame.setClickable(false);
                storeFrame.setClickable(true);
                bookFrame.setClickable(true);
                search();
                break;
            case R.id.storeFt:
                resultAdapter = null;
                resultListView.setAdapter(resultAdapter);
                groupView.setVisibility(View.GONE);
                storeView.setVisibility(View.VISIBLE);
                bookView.setVisibility(View.GONE);
                groupFrame.setClickable(true);
                storeFrame.setClickable(false);
                bookFrame.setClickable(true);
                search();
                break;
            case R.id.bookFt:
                resultAdapter = null;
                resultListView.setAdapter(resultAdapter);
                groupView.setVisibility(View.GONE);
                storeView.setVisibility(View.GONE);
                bookView.setVisibility(View.VISIBLE);
                groupFrame.setClickable(true);
                storeFrame.setClickable(true);
                bookFrame.setClickable(false);
                search();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Setup runs after the layout is set, because it looks views up by id.
        onGroupMoreClick();
    }

    /**
     * 无网络时撤销本次加载更多
     */
    private void cancelLoadMore() {
        pageNumber--;
        completeRefreshLater(resultListView);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Raises the page before the request so the task fetches the next one; only now_page is
        // updated, and the keyword set by the last search() is kept.
        pageNumber++;
        if (groupView.getVisibility() == View.VISIBLE) {
            groupInfo.now_page = pageNumber;
            if (isNetworkConnected(SearchActivity.this)) {
                cachedThreadPool.execute(groupSearchTask);
            } else {
                toastMessageNoNet(SearchActivity.this);
                cancelLoadMore();
            }
        } else if (storeView.getVisibility() == View.VISIBLE) {
            userData.now_page = pageNumber;
            if (isNetworkConnected(SearchActivity.this)) {
                cachedThreadPool.execute(userSearchTask);
            } else {
                toastMessageNoNet(SearchActivity.this);
                cancelLoadMore();
            }
        } else {
            bookInfo.now_page = pageNumber;
            if (isNetworkConnected(SearchActivity.this)) {
                cachedThreadPool.execute(bookSearchTask);
            } else {
                toastMessageNoNet(SearchActivity.this);
                cancelLoadMore();
            }
        }
    }
}
