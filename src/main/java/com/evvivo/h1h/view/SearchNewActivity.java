/*
 * Searches books by title and shows the results page by page in a pull-up list. The first search
 * uses the `search` intent extra. A search button tap or Enter restarts at page 1, and each
 * pull-up asks for the next page. `SearchTask` copies title and page from `searchRequest` on the
 * pool, calls `BookApi.searchBooks`, and posts message 100 tagged with that page and title.
 * `SearchResultHandler`, on the main looper, drops replies that no longer match `currentPage` and
 * `searchRequest.title`, then appends to `bookInfos`, shows the empty layout, or rolls the page
 * back. Tapping a result clears `bookSharePre` and opens `DetailMarketBookActivity` with the
 * book's ISBN.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BookSearchNewAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.BookApi;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.BookList;
import com.evvivo.h1h.model.SearchInfo;
import com.evvivo.h1h.view.custom.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍搜索页面
 */
public class SearchNewActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageView backButton;
    private EditText searchEditText;
    private TextView searchButton;
    //书籍列表
    PullToRefreshListView resultListView;
    //空白布局
    RelativeLayout emptyLayout;

    /**
     * Set to null by `startSearch`, so the first reply to a new search builds and sets a new
     * adapter.
     */
    BookSearchNewAdapter searchAdapter;

    //表单
    BookInfo searchRequest;
    /**
     * Holds the last accepted reply; null when that search failed or found nothing.
     */
    BookList bookList;

    /**
     * One list instance, shared with the adapter: pages are appended to it, and `startSearch`
     * clears it.
     */
    List<BookInfo> bookInfos = new ArrayList<>();

    private String keyword = "";

    //pagination 分页
    int currentPage = 1;//当前第几页

    //final static
    public static final int PAGE_SIZE = 21;//一页多少个

    /**
     * `SearchResultHandler` binds itself to the main looper, so building it in a field initializer
     * is fine.
     */
    Runnable searchTask = new SearchTask(this);
    //handler
    Handler resultHandler = new SearchResultHandler(this);

    private void initView() {
        backButton = (ImageView) findViewById(R.id.back);
        searchEditText = (EditText) findViewById(R.id.searchEt);
        //键盘设置
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        InputMethodManager keyWordEt = (InputMethodManager) searchEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        keyWordEt.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
        keyWordEt.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchButton = (TextView) findViewById(R.id.searchTx);
        resultListView = (PullToRefreshListView) findViewById(R.id.mylist);
        // Only pull-up is enabled, which is why `onPullDownToRefresh` is left empty.
        resultListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        resultListView.setOnRefreshListener(this);
        resultListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");

        emptyLayout = (RelativeLayout) findViewById(R.id.noBookRt);

        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchEditText.setOnKeyListener(new SearchKeyListener(this));

        // The item is read through `parent.getAdapter()`, whose positions match the ones given to
        // the listener.
        resultListView.setOnItemClickListener(new SearchItemClickListener2(this));
        //初始化查询表单
        searchRequest = new BookInfo();
    }

    private void loadKeywordFromIntent() {
        // When the extra is absent, `keyword` and the request title become null and the search
        // still runs.
        keyword = getIntent().getStringExtra("search");
        searchRequest.title = keyword;
        currentPage = 1;
        searchRequest.now_page = currentPage;
        // When offline, no request is made, so nothing is shown besides the toast.
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(searchTask);
        } else {
            toastMessageNoNet(this);
        }
    }

    final void startSearch() {
        // Only the exact empty string is ignored; a single space still starts a search.
        if (!searchEditText.getText().toString().equals("")) {
            keyword = searchEditText.getText().toString();
            // The dialog is dismissed by the handler when the matching page-1 reply arrives.
            LoadingDialog.show(this, true);
            // Old results are cleared and the adapter is notified at once, so they vanish while
            // the new request is pending.
            bookInfos.clear();
            if (searchAdapter != null) {
                searchAdapter.notifyDataSetChanged();
            }
            searchRequest.title = keyword;
            currentPage = 1;
            searchRequest.now_page = currentPage;
            searchAdapter = null;
            if (isNetworkConnected(this)) {
                cachedThreadPool.execute(searchTask);
            } else {
                toastMessageNoNet(this);
            }
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.searchTx:
                startSearch();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        initView();
        loadKeywordFromIntent();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> base) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> base) {
        // The page is advanced before the request, so the reply's `arg1` equals `currentPage` and
        // passes the handler's check.
        currentPage++;
        searchRequest.now_page = currentPage;
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(searchTask);
        } else {
            // Rolls back when offline; for example, page 3 returns to 2, so the next pull asks for
            // 3 again.
            currentPage--;
            searchRequest.now_page = currentPage;
            // No reply will come to call `onRefreshComplete`, so the list is handed to
            // `MyActivity`'s `completeRefreshLater` instead.
            completeRefreshLater(resultListView);
            toastMessageNoNet(this);
        }
    }
}

/** 按searchRequest（书名、页码）的副本搜索图书，结果（失败为null）随消息100送回，连同页码和书名 */
class SearchTask implements Runnable {
    private final SearchNewActivity activity;

    SearchTask(SearchNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Snapshots title and page on the worker thread; they go back with the result so the
        // handler can tell whether the reply is stale.
        BookInfo request = new BookInfo();
        request.title = activity.searchRequest.title;
        request.now_page = activity.searchRequest.now_page;
        BookList result = null;
        try {
            List<SearchInfo> found = BookApi.searchBooks(request);
            // A null response leaves the result null, but an empty one becomes a `BookList` with
            // no books, which the handler treats as a successful page.
            if (found != null) {
                List<BookInfo> books = new ArrayList<>();
                for (SearchInfo info : found) {
                    // SearchInfo: name = 书名, brief = 作者
                    BookInfo book = new BookInfo(info.name, info.brief);
                    book.isbn = info.isbn;
                    book.image = info.image;
                    books.add(book);
                }
                result = new BookList(books, request.title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // `arg1` carries the requested page and `obj` the result (possibly null); the title
        // travels in the message's data bundle.
        Message msg = activity.resultHandler.obtainMessage(100, request.now_page, 0, result);
        msg.getData().putString("title", request.title);
        msg.sendToTarget();
    }
}

class SearchResultHandler extends Handler {
    private final SearchNewActivity activity;

    SearchResultHandler(SearchNewActivity activity) {
        // Uses the main looper, so `handleMessage` touches views on the UI thread whichever thread
        // builds the handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 100) {
            return;
        }
        // Drops stale replies; for example, after pulling to page 2 and then starting a new search
        // at page 1, the page-2 reply has `arg1` 2 and is ignored.
        if (msg.arg1 != activity.currentPage
                || !TextUtils.equals(msg.getData().getString("title"), activity.searchRequest.title)) {
            return;
        }
        // Overwritten only by replies that passed the staleness check.
        activity.bookList = (BookList) msg.obj;
        LoadingDialog.dismiss();
        activity.resultListView.onRefreshComplete();
        if (activity.bookList != null) {
            activity.emptyLayout.setVisibility(View.GONE);
            // Each accepted page is appended after the rows already shown.
            activity.bookInfos.addAll(activity.bookList.bookList);
            if (activity.searchAdapter == null) {
                activity.searchAdapter = new BookSearchNewAdapter(activity, activity.bookInfos);
                activity.resultListView.setAdapter(activity.searchAdapter);
            } else {
                activity.searchAdapter.notifyDataSetChanged();
            }
        } else if (activity.currentPage == 1) {
            // 无结果：清空列表并显示空白布局
            activity.emptyLayout.setVisibility(View.VISIBLE);
            // `bookInfos` was emptied by `startSearch` or is still empty from the intent search,
            // so this adapter shows no rows.
            activity.searchAdapter = new BookSearchNewAdapter(activity, activity.bookInfos);
            activity.resultListView.setAdapter(activity.searchAdapter);
        } else {
            // A later page with no result is undone; for example, page 4 returns to 3 so the next
            // pull asks for 4 again.
            activity.currentPage--;
            activity.searchRequest.now_page = activity.currentPage;
            activity.toastMessage(activity, "没有更多了");
        }
    }
}

/** 回车：收起键盘并搜索 */
class SearchKeyListener implements View.OnKeyListener {
    private final SearchNewActivity activity;

    SearchKeyListener(SearchNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on the key-down only, so one Enter press starts one search.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            activity.startSearch();
        }
        // Returning false leaves the key event unconsumed.
        return false;
    }
}

/** 点击图书：清除缓存的图书后打开该书的在售页 */
class SearchItemClickListener2 implements AdapterView.OnItemClickListener {
    private final SearchNewActivity activity;

    SearchItemClickListener2(SearchNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // `bookSharePre` may be null; when present, it is cleared and committed synchronously
        // before the detail page opens.
        if (MyApplication.bookSharePre != null) {
            MyApplication.bookSharePre.edit().clear().commit();
        }
        BookInfo book = (BookInfo) parent.getAdapter().getItem(position);
        Intent intent = new Intent(activity, DetailMarketBookActivity.class);
        intent.putExtra("isbn", book.isbn);
        activity.startActivity(intent);
    }
}
