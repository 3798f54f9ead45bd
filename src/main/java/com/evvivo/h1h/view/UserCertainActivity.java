/*
 * Shows one shop's profile header and a paged grid of its books, and lets the user follow or
 * unfollow the shop. onCreate wires the views and then fetches the shop detail on a pooled thread.
 * The handler receives that as message 101, fills the header and only then starts the first book
 * fetch, which returns as message 100. Pulling up fetches the next page, which is appended to
 * bookList. Worker threads write shopDetail, fetchedBooks and followState, and messageHandler
 * reads them on the main thread after the matching message. Scrolling fades the top bar in
 * relative to headerBottom.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.balibrary.view.custom.RoundImageView;
import com.bumptech.glide.Glide;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.UserCertainAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.ShopDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.ShopInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.ImageLoader;
import com.evvivo.h1h.view.custom.MyGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class UserCertainActivity extends MyActivity implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {
    private ImageView backButton, categoryButton;
    private RelativeLayout topBar, searchLayout, noBookLayout;
    private LinearLayout topLayout;
    private RoundImageView iconImage;
    private TextView nameText, followText, briefText, addressText;
    private MyGridView bookGrid;
    private UserCertainAdapter bookAdapter;
    private PullToRefreshScrollView refreshLayout;
    private ScrollView scrollView;
    /**
     * Bottom edge of topLayout, used as the scroll distance over which the top bar fades in; it
     * stays 0 until onWindowFocusChanged first runs.
     */
    private int headerBottom;
    /**
     * Result of the last follow or unfollow call; null marks a failure, and its content is never
     * inspected.
     */
    private String followState;
    /**
     * 1-based page sent as now_page: reset to 1 on pull-down, raised on pull-up, and lowered again
     * when the pull-up finds no network.
     */
    private int pageNumber = 1;
    /**
     * shopRequest only carries the uid extra; shopDetail holds the response and stays null if the
     * first fetch fails.
     */
    private ShopInfo shopRequest, shopDetail;
    private UserData userRequest;
    /**
     * fetchedBooks is the latest page only; bookList accumulates every page and is the list the
     * adapter shows.
     */
    private List<MarketInfo> fetchedBooks;
    private List<MarketInfo> bookList = new ArrayList<>();

    /**
     * 初始化控件
     */
    private void onGroupMoreClick() {
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.mylist);
        scrollView = refreshLayout.getRefreshableView();
        // Scrolls slightly off the very top right after setup.
        scrollView.smoothScrollTo(0, 20);
        // Only the pull-from-end gesture is enabled, so user pulls reach onPullUpToRefresh.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);// 设置只能上拉加载
        refreshLayout.setOnRefreshListener(this);
        // The two flags select only the start-side loading layout for this label.
        refreshLayout.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        topBar = (RelativeLayout) findViewById(R.id.topRtRT);
        // The bar starts fully transparent over the header; the touch listener and its handler
        // raise the alpha as the content scrolls.
        topBar.getBackground().setAlpha(0);// 0~255透明度值
        backButton = (ImageView) findViewById(R.id.back);
        categoryButton = (ImageView) findViewById(R.id.categoryImg);
        searchLayout = (RelativeLayout) findViewById(R.id.searchRt);
        topLayout = (LinearLayout) findViewById(R.id.topLt);
        iconImage = (RoundImageView) findViewById(R.id.iconImg);
        nameText = (TextView) findViewById(R.id.nameTx);
        followText = (TextView) findViewById(R.id.followTx);
        briefText = (TextView) findViewById(R.id.briefTx);
        addressText = (TextView) findViewById(R.id.addressTx);
        bookGrid = (MyGridView) findViewById(R.id.bookGridView);
        noBookLayout = (RelativeLayout) findViewById(R.id.noBookRt);
        backButton.setOnClickListener(this);
        categoryButton.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        followText.setOnClickListener(this);
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so the position maps into bookList; its ISBN is
                // the only extra the detail screen gets.
                MarketInfo market =(MarketInfo) parent.getAdapter().getItem(position);
                Intent intent = new Intent(UserCertainActivity.this,DetailMarketBookActivity.class);
                intent.putExtra("isbn",market.isbn);
                startActivity(intent);
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            // Scroll position at the previous poll; polling stops when a poll reads the same value
            // again.
            private int lastScrollY = 0;
            private int messageWhat = -9983761;
            // 松手后持续检测滚动位置，直到滚动停止
            Handler scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    super.handleMessage(message);
                    int currentScrollY = scrollView.getScrollY();
                    if (lastScrollY != currentScrollY) {
                        lastScrollY = currentScrollY;
                        // Re-polls every 5 ms while the position still changes; when two reads
                        // match, no new message is sent and polling ends.
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
                    }
                    if (currentScrollY <= headerBottom) {
                        // Maps the scroll offset to alpha 0–200, e.g. headerBottom 400 and scrollY
                        // 100 give 100 / 400 * 200 = 50; past the header the alpha jumps to 255.
                        int num = (int) (new Float(currentScrollY) / new Float(headerBottom) * 200);
                        // A negative offset gives a negative ratio, which is clamped to fully
                        // transparent.
                        if (num >= 0) {
                            topBar.getBackground().setAlpha(num);
                        } else {
                            topBar.getBackground().setAlpha(0);
                        }
                    } else {
                        topBar.getBackground().setAlpha(255);
                    }
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Same fade calculation as the handler, run on every touch event while the finger
                // is down.
                if (view.getScrollY() <= headerBottom) {
                    int num = (int) (new Float(view.getScrollY()) / new Float(headerBottom) * 200);
                    if (num >= 0) {
                        topBar.getBackground().setAlpha(num);
                    } else {
                        topBar.getBackground().setAlpha(0);
                    }
                } else {
                    topBar.getBackground().setAlpha(255);
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Seeds the poll with the lift position and starts polling after 20 ms so
                        // inertial scrolling keeps updating the bar.
                        lastScrollY = view.getScrollY();
                        scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(messageWhat, view), 20);
                        break;
                }
                // Returning false leaves the event to the ScrollView so it still scrolls and
                // flings.
                return false;
            }
        });
        // Grid scroll states drive Glide pausing and resuming in onScrollStateChanged.
        bookGrid.setOnScrollListener(this);
    }

    // 加载商铺数据
    private void loadShopData() {
        shopRequest = new ShopInfo();
        // The same uid extra identifies the shop for ShopDao and the owner for the book list in
        // UserDao.
        shopRequest.id = getIntent().getStringExtra("uid");
        userRequest = new UserData();
        userRequest.id = getIntent().getStringExtra("uid");
        userRequest.now_page = pageNumber;
        // Without a network nothing loads; the book list also stays empty because its first fetch
        // is only started from message 101.
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadShopRunnable);
        } else {
            toastMessageNoNet(this);
        }
    }

    // 展示商铺数据
    public void showShopInfo(String nickname, String avatar, String follow,
                             String brief, String address) {
        nameText.setText(nickname);
        ImageLoader.loadImageWithPlaceholder(this, avatar, iconImage,
                R.drawable.default_icon);
        // Only the exact string "0" means not followed; any other value, null included, shows the
        // followed label.
        if ("0".equals(follow)) {
            followText.setText("+ 关注");
        } else {
            followText.setText("已关注");
        }
        addressText.setText(address);
        briefText.setText(brief);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.categoryImg: // 进入商铺分类
                this.intent = new Intent(this, ShopCategoryActivity.class);
                // Both shop sub-screens receive the uid extra this activity was started with.
                this.intent.putExtra("uid", getIntent().getStringExtra("uid"));
                this.startActivity(this.intent);
                break;
            case R.id.searchRt: // 进入商铺图书搜索
                this.intent = new Intent(this, ShopSearchBookActivity.class);
                this.intent.putExtra("uid", getIntent().getStringExtra("uid"));
                this.startActivity(this.intent);
                break;
            case R.id.followTx: // 关注/取消关注商铺
                // The current label text decides the action, so these label strings must match the
                // ones set in showShopInfo and messageHandler.
                if ("+ 关注".equals(followText.getText().toString())) {
                    cachedThreadPool.execute(followRunnable);
                } else {
                    cachedThreadPool.execute(unfollowRunnable);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_certain);
        onGroupMoreClick();
        loadShopData();
    }

    /**
     * 记录顶部布局底部位置，用于计算顶部栏透明度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Child bottoms are only valid after layout; focus gain happens after layout, and the
            // value is read again each time focus returns.
            headerBottom = topLayout.getBottom();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        pageNumber = 1;
        userRequest.now_page = pageNumber;
        // Dropping the adapter makes message 100 build a fresh one over the emptied bookList
        // instead of notifying the old one.
        bookAdapter = null;
        bookList.clear();
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadBooksRunnable);
        } else {
            toastMessageNoNet(this);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The page is raised before the fetch; the offline branch undoes it so the next pull asks
        // for the same page again.
        pageNumber++;
        userRequest.now_page = pageNumber;
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadBooksRunnable);
        } else {
            pageNumber--;
            userRequest.now_page = pageNumber;
            toastMessageNoNet(this);
            // No message 100 will arrive in this branch, so the refresh indicator has to be ended
            // here.
            completeRefreshLater(refreshLayout);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Glide image requests are paused only while flinging and resumed when scrolling is idle
        // or finger-driven.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 是当屏幕停止滚动时
                Log.i("Main", "视图已经停止滑动");
                // 加载图片
                Glide.with(this).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动时
                Log.i("Main", "手指没有离开屏幕，视图正在滑动");
                // 加载图片
                Glide.with(this).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
                Log.i("Main", "用户在手指离开屏幕之前，由于滑了一下，视图仍然依靠惯性继续滑动");
                // 暂停加载图片
                Glide.with(this).pauseRequests();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    // 加载商铺详情信息
    Runnable loadShopRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // An exception leaves shopDetail unchanged, which is null on the first load, so
                // message 101 shows the error toast.
                shopDetail = ShopDao.getShopDetail(shopRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent on success and failure alike, so message 101 always follows a load attempt.
            messageHandler.sendEmptyMessage(101);
        }
    };

    // 获取图书分页数据
    Runnable loadBooksRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // On an exception fetchedBooks is set to null. Case 100 treats null
                // as "no books".
                fetchedBooks = UserDao.getDynamicList(userRequest);
            } catch (Exception e) {
                fetchedBooks = null;
                e.printStackTrace();
            }
            // Always sent, so refreshLayout.onRefreshComplete runs even when the fetch failed.
            messageHandler.sendEmptyMessage(100);
        }
    };

    // 关注商铺
    Runnable followRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                followState = ShopDao.followShop(shopRequest);
            } catch (Exception e) {
                followState = null;
                e.printStackTrace();
            }
            messageHandler.sendEmptyMessage(102);
        }
    };

    // 取消关注商铺
    Runnable unfollowRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                followState = ShopDao.unfollowShop(shopRequest);
            } catch (Exception e) {
                followState = null;
                e.printStackTrace();
            }
            messageHandler.sendEmptyMessage(105);
        }
    };

    /**
     * Created during activity construction on the main thread, so these cases run there. Codes are
     * 100 for books, 101 for shop detail, 102 for follow and 105 for unfollow.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: // 图书数据
                    // Ends the pull indicator first, whatever the outcome.
                    refreshLayout.onRefreshComplete();
                    if (fetchedBooks != null) {
                        noBookLayout.setVisibility(View.GONE);
                        bookGrid.setVisibility(View.VISIBLE);
                        // Appends the new page; bookList is only cleared in onPullDownToRefresh.
                        bookList.addAll(fetchedBooks);
                        if (bookAdapter == null) {
                            bookAdapter = new UserCertainAdapter(
                                    UserCertainActivity.this, bookList);
                            bookGrid.setAdapter(bookAdapter);
                        } else {
                            bookAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null result on page 1 shows the empty-shop layout; on a later page it
                        // only reports that no more books exist.
                        if (pageNumber == 1) {
                            noBookLayout.setVisibility(View.VISIBLE);
                            bookGrid.setVisibility(View.GONE);
                        } else {
                            showToast(UserCertainActivity.this, "已无更多图书");
                        }
                    }
                    break;
                case 101: // 商铺详情
                    if (shopDetail != null) {
                        showShopInfo(
                                shopDetail.nickName,
                                shopDetail.avatar,
                                shopDetail.follow,
                                shopDetail.brief,
                                shopDetail.city + "|" + shopDetail.poiName + " "
                                        + shopDetail.address);
                        // Books are fetched only after the shop detail succeeds, so a failed
                        // detail load leaves the grid empty.
                        cachedThreadPool.execute(loadBooksRunnable);
                    } else {
                        toastMessageError(UserCertainActivity.this);
                    }
                    break;
                case 102: // 关注商铺
                    if (followState != null) {
                        followText.setText("已关注");
                    } else {
                        toastMessageError(UserCertainActivity.this);
                    }
                    break;
                case 105: // 取消关注商铺
                    if (followState != null) {
                        followText.setText("+ 关注");
                    } else {
                        toastMessageError(UserCertainActivity.this);
                    }
                    break;
            }
        }
    };
}
