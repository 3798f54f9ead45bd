/*
 * Shows one reading group's page: a header with name, description, address and avatar, then
 * sections of recommended books and a paged list of all the group's books. Loading runs as a
 * chain. onCreate calls initViews then initData, which fetches the group detail on the thread
 * pool. The handler's message 100 fills the header and starts the recommendation fetch, message
 * 102 adds that section and starts page one of all books, and message 105 merges each page into
 * the list. The runnables only write fields and send a message code, never touching views, and
 * pulling up loads further pages, guarded by booksLoading.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BookGroupAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.BookList;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.utils.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class GroupCertainActivity extends MyActivity implements BookGroupAdapter.OnGroupClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private ImageView backImg, infoImg, releaseImg, iconImg;
    private TextView groupNameTx, briefTx, addressTx;
    private FrameLayout typeFt, hotFt, searchFt;
    private PullToRefreshScrollView scrollView;
    private ListView listView;
    private BookGroupAdapter bookListAdapter;

    private Intent intent;
    /**
     * groupInfo carries only the id from the intent plus the page to request. groupDetail is the
     * fetched detail: null until message 100 succeeds, and set to null again after a failed fetch.
     */
    private GroupInfo groupInfo,groupDetail;
    private DriftScoreInfo driftScoreInfo;
    /**
     * Each is written on a pool thread and read by the handler after the matching message;
     * allBooks holds only the most recent page, not the accumulated list.
     */
    private List<BookInfo> recommendBooks,allBooks;
    /**
     * allBookList accumulates every page fetched so far. bookLists holds the sections the adapter
     * shows: recommended first when that fetch returned data, all-books last.
     */
    private List<BookInfo> allBookList = new ArrayList<>();
    private List<BookList> bookLists = new ArrayList<>();

    /**
     * Next all-books page to request, starting at 1.
     */
    private int pageNo = 1;
    /**
     * True from the moment an all-books fetch is queued until message 105 arrives, so pull-up
     * loads never overlap.
     */
    private boolean booksLoading = false;
    /**
     * Tells message 105 whether the last entry of bookLists is already the all-books section, so
     * it is replaced instead of duplicated.
     */
    private boolean hasAllBooksSection = false;
    private void initViews(){
        backImg = (ImageView) findViewById(R.id.back);
        infoImg = (ImageView) findViewById(R.id.infoImg);
        releaseImg = (ImageView) findViewById(R.id.releaseImg);
        iconImg = (ImageView) findViewById(R.id.iconImg);
        groupNameTx = (TextView) findViewById(R.id.groupNameTx);
        briefTx = (TextView) findViewById(R.id.briefTx);
        addressTx = (TextView) findViewById(R.id.addressTx);
        typeFt = (FrameLayout) findViewById(R.id.typeFt);
        hotFt = (FrameLayout) findViewById(R.id.hotFt);
        searchFt = (FrameLayout) findViewById(R.id.searchFt);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        listView = (ListView) findViewById(R.id.listView);
        // Only pull-up is enabled, so onPullUpToRefresh is the only refresh callback that starts
        // loads.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        scrollView.setOnRefreshListener(this);
        scrollView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        backImg.setOnClickListener(this);
        infoImg.setOnClickListener(this);
        releaseImg.setOnClickListener(this);
        briefTx.setOnClickListener(this);
        addressTx.setOnClickListener(this);
        typeFt.setOnClickListener(this);
        hotFt.setOnClickListener(this);
        searchFt.setOnClickListener(this);
    }

    private void initData(){
        groupInfo = new GroupInfo();
        // The group id extra is the only input; the click handlers reread it from the intent
        // rather than from groupInfo.
        groupInfo.id = getIntent().getStringExtra("groupId");
        // Without a network nothing is fetched, so groupDetail stays null and every click that
        // needs it does nothing.
        if(isNetworkConnected(GroupCertainActivity.this)){
            cachedThreadPool.execute(loadGroupRunnable);
        }else {
            toastMessageNoNet(this);
        }
    }

    @Override
    public void onGroupMoreClick() {
        intent = new Intent(this,GroupSearchBookActivity.class);
        intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
        // Three type values are sent from this class to the search screen: allRecommend here, hot
        // and search from the header buttons.
        intent.putExtra("type", "allRecommend");
        startActivity(intent);

    }

    @Override
    public void onBookClick(int groupPositon, int bookPosition) {
        // groupPositon indexes bookLists, so section 0 is the recommended list when it loaded and
        // the all-books list otherwise; bookPosition indexes that section's books.
        BookInfo bookInfo = bookLists.get(groupPositon).bookList.get(bookPosition);
        Intent intent = new Intent(this,GroupBookDetailActivity.class);
        intent.putExtra("isbn",bookInfo.isbn);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.addressTx:
                // Clicks that need group detail are ignored until message 100 has stored a
                // non-null result.
                if (groupDetail == null) break;
                intent = new Intent(this, MapActivity.class);
                intent.putExtra("latitude", groupDetail.latitude);
                intent.putExtra("longitude", groupDetail.longitude);
                intent.putExtra("poi_name", groupDetail.poiName);
                startActivity(intent);
                break;
            case R.id.infoImg:
                if (groupDetail == null) break;
                intent = new Intent(this, GroupInfoActivity.class);
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                intent.putExtra("brief", groupDetail.description);
                intent.putExtra("avatar", groupDetail.avatar);
                intent.putExtra("latitude", groupDetail.latitude);
                intent.putExtra("longitude", groupDetail.longitude);
                intent.putExtra("poi_name", groupDetail.poiName);
                intent.putExtra("leader", groupDetail.leader);

                // isShow passes whether the release button is showing, which this class turns on
                // only when the current user is the leader or an admin.
                if (releaseImg.getVisibility() == View.VISIBLE) {
                    intent.putExtra("isShow", true);
                } else {
                    intent.putExtra("isShow", false);
                }

                startActivity(intent);
                break;
            // The description text opens the same screen with the same extras as the info icon.
            case R.id.briefTx:
                if (groupDetail == null) break;
                intent = new Intent(this, GroupInfoActivity.class);
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                intent.putExtra("brief", groupDetail.description);
                intent.putExtra("avatar", groupDetail.avatar);
                intent.putExtra("latitude", groupDetail.latitude);
                intent.putExtra("longitude", groupDetail.longitude);
                intent.putExtra("poi_name", groupDetail.poiName);
                intent.putExtra("leader", groupDetail.leader);
                if (releaseImg.getVisibility() == View.VISIBLE) {
                    intent.putExtra("isShow", true);
                } else {
                    intent.putExtra("isShow", false);
                }
                startActivity(intent);
                break;
            case R.id.releaseImg:
                strActivity(this, CaptureBackActivity.class);
                break;
            case R.id.typeFt:
                intent = new Intent(this, GroupCategoryActivity.class);
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                startActivity(intent);
                break;
            case R.id.hotFt:
                intent = new Intent(this, GroupSearchBookActivity.class);
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                intent.putExtra("type", "hot");
                startActivity(intent);
                break;
            case R.id.searchFt:
                intent = new Intent(this, GroupSearchBookActivity.class);
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                intent.putExtra("type", "search");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    Runnable loadGroupRunnable = new Runnable() {
        @Override
        public void run() {
            // Any failure leaves groupDetail null, which message 100 answers with an error toast
            // and no further loading.
            try {
                groupDetail = new GroupInfo();
                groupDetail = GroupDao.getGroupDetail(groupInfo);
            } catch (Exception e) {
                e.printStackTrace();
                groupDetail = null;
            }
            handler.sendEmptyMessage(100);
        }
    };

    Runnable loadRecommendRunnable = new Runnable() {
        @Override
        public void run() {
            // A failed recommendation fetch still sends 102, so the all-books load starts either
            // way.
            try {
                driftScoreInfo = new DriftScoreInfo();
                driftScoreInfo.readGroupId = getIntent().getStringExtra("groupId");
                recommendBooks = DriftApi.getRecommendedDriftBooks(driftScoreInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(102);
        }
    };

    Runnable loadAllBooksRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // pageNo is read when the task runs, not when it was queued. A null result on
                // failure lets message 105 roll the page back.
                groupInfo.now_page = pageNo;
                allBooks = GroupDao.getGroupBooks(groupInfo);
            } catch (Exception e) {
                e.printStackTrace();
                allBooks = null;
            }
            handler.sendEmptyMessage(105);
        }
    };

    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 100://群详细信息
                    if (groupDetail != null) {
                        groupNameTx.setText(groupDetail.name);
                        briefTx.setText(groupDetail.description);
                        addressTx.setText(groupDetail.city + " " + groupDetail.poiName + " " + groupDetail.address);
                        ImageLoader.loadImageWithPlaceholder(GroupCertainActivity.this, groupDetail.avatar, iconImg, R.drawable.default_icon);

                        // Any follow value other than "0", including null, counts as followed.
                        if ("0".equals(groupDetail.follow)) {
                            isFollow = false;
                        } else {
                            isFollow = true;
                        }
                        // Caches the group's id, name, description and avatar in shared
                        // preferences under the keys as written, committing synchronously.
                        MyApplication.groupSharePre.edit().putString("groupId", groupDetail.id)
                                .putString("groupName", groupDetail.name)
                                .putString("groupDrief", groupDetail.description)
                                .putString("groupImg", groupDetail.avatar).commit();
                        //设置发布
                        if(groupDetail.leader.equals(MyApplication.userSharePre.getString("userId", ""))){
                            // A match between the stored userId and the leader shows the release
                            // button; otherwise the admin list is checked.
                            releaseImg.setVisibility(View.VISIBLE);
                        }else if(groupDetail.adminList!=null){
                                // Scans the admins and stops at the first id equal to the stored
                                // userId; no match leaves the button as the layout set it.
                                for(int i=0;i<groupDetail.adminList.size();i++){
                                    if(groupDetail.adminList.get(i).id.equals(MyApplication.userSharePre.getString("userId", ""))){
                                        releaseImg.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                        }
                        //加载图书
                        cachedThreadPool.execute(loadRecommendRunnable);

                    } else {
                         // A failed detail fetch ends the chain here, so no books are loaded.
                         toastMessageError(GroupCertainActivity.this);
                    }
                    break;
                case 102:
                    if (recommendBooks != null) {
                        // A section is added only for a non-null result; an empty list still
                        // becomes a section.
                        bookLists.add(new BookList(recommendBooks, "推荐图书"));
                    }
                    // Set before queuing so that a pull-up during the first page load is refused.
                    booksLoading = true;
                    cachedThreadPool.execute(loadAllBooksRunnable);
                    break;
                case 105:
                    // Closes the pull indicator whether or not the page arrived.
                    scrollView.onRefreshComplete();
                    booksLoading = false;
                    if (allBooks!= null) {
                        allBookList.addAll(allBooks);
                        if (hasAllBooksSection) {
                            // Once added, the all-books entry is the last section. It is
                            // swapped for one holding the grown list.
                            // Example: pages 1 and 2 with 10 books each leave one all-books
                            // section of 20.
                            bookLists.remove(bookLists.size() - 1);
                        }
                        bookLists.add(new BookList(allBookList, "全部图书"));
                        hasAllBooksSection = true;
                        // The first successful page creates the adapter over bookLists and
                        // registers this activity for its clicks; later pages mutate bookLists in
                        // place and only notify.
                        if (bookListAdapter == null) {
                            bookListAdapter = new BookGroupAdapter(GroupCertainActivity.this, bookLists);
                            listView.setAdapter(bookListAdapter);
                            // Rerun after every data change, both on creation and on later pages,
                            // so the list's layout follows the new number of rows.
                            setListViewHeightBasedOnChildren(listView);
                            bookListAdapter.setOnGroupClickListener(GroupCertainActivity.this);
                        } else {
                            bookListAdapter.notifyDataSetChanged();
                            setListViewHeightBasedOnChildren(listView);
                        }
                    } else if (pageNo > 1) {
                        // Example: a failed request for page 3 sets pageNo back to 2, so the next
                        // pull asks for page 3 again; a failed page 1 leaves pageNo at 1.
                        pageNo--;
                    }
                    break;
                default:break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_certain);
        initViews();
        initData();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The page number is raised before the fetch and is rolled back if it fails.
        if (booksLoading) {
            // A pull made while a load is running is closed at once without changing pageNo.
            refreshView.onRefreshComplete();
            return;
        }
        pageNo++;
        booksLoading = true;
        cachedThreadPool.execute(loadAllBooksRunnable);
    }
}
