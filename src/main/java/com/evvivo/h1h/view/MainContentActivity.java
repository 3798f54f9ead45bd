/*
 * Shows the home list of book clubs, queried by the stored latitude and longitude, under a header
 * row with a city label and a looping ad banner, and also offers app updates. onCreate starts
 * location, builds the views in initViews, then onGroupMoreClick runs three tasks on
 * cachedThreadPool: loading ads, checking for a newer version and binding the push registration.
 * Each task posts to handler on the main thread. Message 101 (ads done) shows the banner and
 * starts loadGroupsTask, whose result comes back as message 100 and is appended to groupItems
 * behind GroupInfoAdapter. page and groupQuery are shared by the pull handlers, the location
 * result in onActivityResult and the tasks.
 */
package com.evvivo.h1h.view;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.GroupInfoAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.GroupDao;
import com.evvivo.h1h.dao.UpdateDao;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.AdImageInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.model.UpdateInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.receiver.DownLoadReceiver;
import com.evvivo.h1h.viewpager.lib.BannerViewFactory;
import com.evvivo.h1h.viewpager.lib.CycleViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 书社内容类（漂流模块）
 * 此类实现的主要功能：
 * 1、下拉刷新书社列表
 */
public class MainContentActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * pullListView wraps listView, which is taken from getRefreshableView and carries the header,
     * the scroll listener and the item listener.
     */
    private PullToRefreshListView pullListView;
    private ListView listView;
    /**
     * 是否滚动
     * 是 true
     * 否 false
     */
    private boolean scrolled = false;
    /**
     * 上次记录的第一个可见项位置
     * 用于判断滚动方向
     */
    private int lastScrollY = 0;
    /**
     * 回到顶部按钮
     */
    private ImageView backTopImg;
    /**
     * 添加List的第一行
     * 包含内容：
     * 1、定位
     */
    private View headerView;
    /**
     * A fragment found through the fragment manager in the activity layout, not inside headerView;
     * showBanner fills it.
     */
    private CycleViewPager cycleViewPager;
    /**
     * 定位所在城市文本
     */
    private TextView locationText;
    /**
     * firstLayout is an overlay shown only on the first run of this screen and hidden when it is
     * tapped.
     */
    private RelativeLayout locationLayout, searchLayout, firstLayout;

    //查询到的书社列表
    private List<GroupInfo> groupList;

    /**
     * Built fresh each time message 102 finds a version; both dialog buttons close it through this
     * field.
     */
    private AlertDialog updateDialog;
    private View dialogView;
    private TextView cancelText, updateText, versionNameText, versionRemarkText;
    /**
     * 当前页码
     * 下拉刷新时该值会被设置为1，上拉加载时该值+1，加载下一页
     */
    private int page = 1;
    //列表显示的书社
    private List<GroupInfo> groupItems = new ArrayList<GroupInfo>();
    //存放适配器
    private GroupInfoAdapter groupAdapter;
    //供查询使用
    private GroupInfo groupQuery;
    //存放banner数组
    private List<AdImageInfo> adImages;
    //接口返回的结果
    private String resultText;
    /**
     * userData:用户信息
     * updateInfo :当前版本信息
     * latestUpdate:服务器返回的最新版本信息
     */
    private UserData userData;
    /**
     * updateInfo carries this app's versionName to UpdateDao. latestUpdate holds the server reply,
     * and downloadUpdate reads its patchUrl.
     */
    private UpdateInfo updateInfo, latestUpdate;

    /**
     * Registered for download-complete broadcasts in onGroupMoreClick and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private DownLoadReceiver downloadReceiver;

    /**
     * 初始化视图内容
     */
    private void initViews() {
        // firstRt, searchRt, plistView and backTopImg come from the activity layout, while
        // locationRt and locationTx are looked up inside the inflated headerView.
        firstLayout = (RelativeLayout) findViewById(R.id.firstRt);

        searchLayout = (RelativeLayout) findViewById(R.id.searchRt);
        pullListView = (PullToRefreshListView) findViewById(R.id.plistView);
        //设置List的第一行
        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        // Inflated with a null parent, so the AbsListView layout params built above are set on it
        // explicitly below.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_main_content_top, null);

        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        locationLayout = (RelativeLayout) headerView.findViewById(R.id.locationRt);
        locationText = (TextView) headerView.findViewById(R.id.locationTx);
        headerView.setLayoutParams(headerLayoutParams);


        //设置上拉刷新ListView
        listView = pullListView.getRefreshableView();
        // Added before any adapter is set; the adapter is created later in handler case 100.
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every scroll state, idle included, sets scrolled, so onScroll starts tracking
                // direction after the first state change.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrolled = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrolled = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrolled = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Compares the first visible position with the last one seen: moving further down
                // shows the back-to-top button, moving up hides it, and an unchanged position
                // leaves it as it is. For example, lastScrollY 3 and firstVisibleItem 5 shows it,
                // and a later move from 5 to 2 hides it.
                if (scrolled) {
                    if (firstVisibleItem > lastScrollY) { // 向下滚动
                        backTopImg.setVisibility(View.VISIBLE);
                    } else if (firstVisibleItem < lastScrollY) { // 向上滚动
                        backTopImg.setVisibility(View.GONE);
                    }
                    lastScrollY = firstVisibleItem;

                }
            }
        });

        backTopImg = (ImageView) findViewById(R.id.backTopImg);

        // getLoadingLayoutProxy(true, false) addresses only the pull-down loading layout, so the
        // pull-up label keeps its default.
        pullListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");

        // ImageView.setAlpha takes a value from 0 to 255, so 200 leaves the button partly
        // transparent.
        backTopImg.setAlpha(200);
        // BOTH enables both pull directions, which call onPullDownToRefresh and onPullUpToRefresh.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(this);

        // These clicks go to this class's onClick, which overrides the one in MyActivity.
        locationLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        backTopImg.setOnClickListener(this);
        firstLayout.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // With a header present, the adapter returned here wraps the real one, so position
                // 0 is headerView and yields null, which is ignored.
                GroupInfo groupItem = (GroupInfo) parent.getAdapter().getItem(position);
                if (groupItem == null) {
                    return;
                }
                // The chosen club's id, name, description and avatar are written to groupSharePre
                // before the detail screen starts, and the id is also passed as an extra. commit
                // writes synchronously.
                MyApplication.groupSharePre.edit().putString("groupId", groupItem.id).
                        putString("groupName", groupItem.name).putString("groupDrief", groupItem.description)
                        .putString("groupImg", groupItem.avatar).commit();
                Intent intent = new Intent(MainContentActivity.this, GroupCertainActivity.class);
                intent.putExtra("groupId", groupItem.id);
                startActivity(intent);

            }
        });
    }

    /**
     * Despite its name, it runs once from onCreate. It stores the push registration id, fills the
     * city label, decides whether to show the first-use overlay, starts the background tasks and
     * registers the download receiver.
     */
    public void onGroupMoreClick() {
        MyApplication.userSharePre.edit().putString("registrationId", JPushInterface.getRegistrationID(this)).commit();

        if (getIntent().getStringExtra("book_not_found") != null) {
            showToast(MainContentActivity.this, "对不起，没有找到此书");
        }
        //获得城市信息
        if (MyApplication.locationSharePre.getString("city", "青岛").contains("市")) {
            locationText.setText(MyApplication.locationSharePre.getString("city", "青岛").substring(0, MyApplication.locationSharePre.getString("city", "青岛").length() - 1));
        } else {
            locationText.setText(MyApplication.locationSharePre.getString("city", "青岛"));
        }
        // isfirstSearch defaults to true, so the overlay shows on the first run and the flag is
        // written false at once; later runs hide the overlay.
        if (MyApplication.firstSharePre.getBoolean("isfirstSearch", true)) {
            firstLayout.setVisibility(View.VISIBLE);
            MyApplication.firstSharePre.edit().putBoolean("isfirstSearch", false).commit();
        } else {
            firstLayout.setVisibility(View.GONE);
        }

        // The three tasks run concurrently. The club list is not requested here but after
        // loadAdsTask reports through message 101, so with no network neither ads nor clubs load.
        if (isNetworkConnected(MainContentActivity.this)) {
            cachedThreadPool.execute(loadAdsTask);//获取首页banner
            cachedThreadPool.execute(checkUpdateTask);//检查版本
            //绑定JPUSH ID到用户
            cachedThreadPool.execute(loadResultTask);


        } else {
            toastMessageNoNet(this);
        }

        downloadReceiver = new DownLoadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, intentFilter);


    }


    //添加广告条
    protected void showBanner(List<AdImageInfo> adImages) {

        // Builds the pages with an extra copy of the last ad before the first and of the first ad
        // after the last, so n ads give n+2 views; for example, ads A, B, C become C, A, B, C, A.
        // adUrls keeps only the n real URLs.
        List<ImageView> views = new ArrayList<ImageView>();
        List<String> adUrls = new ArrayList<String>();
        for (int i = 0; i < adImages.size(); i++) {
            adUrls.add(adImages.get(i).pic_url);
        }

        //首尾各多加一张图片，用于循环轮播
        if (adUrls.size() > 0) {
            views.add(BannerViewFactory.createBanner(MainContentActivity.this, adUrls.get(adUrls.size() - 1), "shouye"));
        }
        for (int i = 0; i < adUrls.size(); i++) {

            views.add(BannerViewFactory.createBanner(MainContentActivity.this, adUrls.get(i), "shouye"));
        }
        if (adUrls.size() > 0) {
            views.add(BannerViewFactory.createBanner(MainContentActivity.this, adUrls.get(0), "shouye"));
        }


        // Loop mode is what makes adClickListener act on a click and subtract one from the page
        // index.
        cycleViewPager.setLoop(true);


        //设置图片资源:url或本地资源
        cycleViewPager.setData(views, adUrls, adClickListener);

        //设置轮播
        cycleViewPager.setAutoPlay(true);

        //设置轮播间隔时间
        cycleViewPager.setInterval(2000);

        //设置指示器位置（当banner模式中有指示器时）
        cycleViewPager.setIndicatorPosition();


    }

    /**
     * Created on the main thread, so messages from the pool tasks are handled there. Codes 100,
     * 101 and 102 are handled; any other what value falls through the switch.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100://查找主页需要添加的对象

                    // The refresh spinner is stopped first, however the load ended.
                    pullListView.onRefreshComplete();
                    groupList = (List<GroupInfo>) msg.obj;
                    // A non-null list, even an empty one, is appended to groupItems. The adapter
                    // is created on the first result and only notified after that.
                    if (groupList != null) {
                        groupItems.addAll(groupList);
                        if (groupAdapter == null) {
                            groupAdapter = new GroupInfoAdapter(MainContentActivity.this, groupItems);
                            listView.setAdapter(groupAdapter);
                        } else {
                            groupAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A null result comes from an exception in loadGroupsTask or from
                        // GroupDao. On page 1 it is reported as an error, and on later pages as no
                        // more clubs.
                        if (page == 1) {
                            toastMessageError(MainContentActivity.this);
                        } else {
                            showToast(MainContentActivity.this, "已无更多书社");
                        }
                    }
                    break;
                case 101://添加banner栏和查询对象
                    // adImages stays null when loading ads threw. The banner is then skipped, but
                    // the clubs are still requested.
                    if (adImages != null) {
                        showBanner(adImages);
                    }
                    //按当前位置查询书社
                    groupQuery = new GroupInfo();
                    groupQuery.now_page = page;
                    groupQuery.latitude = MyApplication.locationSharePre.getString("latitude", "");
                    groupQuery.longitude = MyApplication.locationSharePre.getString("longitude", "");
                    if (isNetworkConnected(MainContentActivity.this)) {
                        cachedThreadPool.execute(loadGroupsTask);
                    } else {
                        toastMessageNoNet(MainContentActivity.this);
                    }
                    break;
                case 102://更新版本
                    if (latestUpdate != null) {
                        // updateVersion and updateTime are not declared here, so they come from
                        // the MyActivity hierarchy. They form the APK file name in downloadUpdate,
                        // with the time in epoch milliseconds.
                        updateVersion = "v" + latestUpdate.versionName;
                        updateTime = "" + System.currentTimeMillis();
                    }

                    // The dialog appears only when the server returned a non-empty versionName.
                    if (latestUpdate != null && !"".equals(latestUpdate.versionName) && latestUpdate.versionName != null) {
                        dialogView = getLayoutInflater().inflate(R.layout.dialog_check_new, null);
                        cancelText = (TextView) dialogView.findViewById(R.id.dgcancleTx);
                        updateText = (TextView) dialogView.findViewById(R.id.dgupdateTx);
                        versionNameText = (TextView) dialogView.findViewById(R.id.versionNameTx);
                        versionRemarkText = (TextView) dialogView.findViewById(R.id.versionRemarkTx);

                        versionNameText.setText("新版本：" + latestUpdate.versionName);
                        versionRemarkText.setText(latestUpdate.versionRemark);

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainContentActivity.this);
                        builder.setView(dialogView);

                        cancelText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // updateDialog is assigned by builder.show() below before any
                                // click can happen.
                                updateDialog.cancel();
                            }
                        });

                        updateText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateDialog.cancel();
                                // Closes the dialog first, then queues the APK download.
                                downloadUpdate();
                            }
                        });

                        updateDialog = builder.show();
                    }
                    break;
            }

        }

    };

    //广告点击动作
    private CycleViewPager.PageClickListener adClickListener = new CycleViewPager.PageClickListener() {
        @Override
        public void onPageClick(String title, int pos, View imageView) {

            // In loop mode the leading copy shifts the page positions, so pos - 1 indexes
            // adImages; for example, the first real ad is at pos 1 and maps to adImages.get(0).
            if (cycleViewPager.isLoop()) {
                Intent intent = new Intent(MainContentActivity.this, HuodongActivity.class);
                intent.putExtra("link", adImages.get(pos - 1).link);
                intent.putExtra("title", adImages.get(pos - 1).title);
                intent.putExtra("brief", adImages.get(pos - 1).brief);
                intent.putExtra("type", "viewPage");
                startActivity(intent);

            }
        }
    };


    Runnable loadGroupsTask = new Runnable() {
        @Override
        public void run() {
            // result stays null on any exception. The message is sent either way, so handler case
            // 100 still ends the refresh.
            List<GroupInfo> result = null;
            try {
                result = GroupDao.getRecommendedGroups(groupQuery);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.obtainMessage(100, result).sendToTarget();
        }

    };


    //添加banner
    Runnable loadAdsTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Built on the pool thread, it carries only the city used to select ads.
                userData = new UserData();
                userData.city = MyApplication.locationSharePre.getString("city", "青岛");
                adImages = UserDao.getHomeAdImages(userData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Message 101 is sent even after a failure, because it also triggers the club list
            // load.
            handler.sendEmptyMessage(101);
        }

    };

    //绑定JPUSH ID到用户
    Runnable loadResultTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Sends a fresh UserData to UserDao.bindJpush; the registration id was saved to
                // userSharePre in onGroupMoreClick before this task started.
                resultText = UserDao.bindJpush(new UserData());
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(105);
        }

    };

    //检查更新
    Runnable checkUpdateTask = new Runnable() {
        @Override
        public void run() {
            try {
                updateInfo = new UpdateInfo();
                // getAppVersion comes from MyActivity; the installed versionName is what UpdateDao
                // receives.
                updateInfo.versionName = getAppVersion().versionName;
                latestUpdate = UpdateDao.checkUpdate(updateInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When the check throws, latestUpdate keeps its previous value (null on the first run)
            // and case 102 shows no dialog.
            handler.sendEmptyMessage(102);
        }

    };


    /**
     * 下载最新APK
     */
    protected void downloadUpdate() {
        // Called only from the update dialog, which exists only after case 102 found latestUpdate
        // non-null.
        String url = latestUpdate.patchUrl;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
//设置在什么网络情况下进行下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
//设置通知栏标题
        request.setTitle("贝壳书社");
        request.setDescription("贝壳书社下载！");
        // Roaming is excluded even though mobile data is allowed above.
        request.setAllowedOverRoaming(false);
//设置文件存放目录
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOCUMENTS, "beikeshushe_" + updateVersion + "_" + updateTime + ".apk");
//设置通知栏可见性
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
//将下载请求放入队列
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once. Completion is announced by the ACTION_DOWNLOAD_COMPLETE
        // broadcast that downloadReceiver listens for.
        downloadManager.enqueue(request);
    }


    /**
     * 处理所启动Activity的返回结果。
     *
     * @param requestCode 启动该活动所传入的参数。
     * @param resultCode  从该Activity返回的参数。
     * @param data        返回传递的Intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Two requests are handled, both with result code 100: code 100 for the not-found toast,
        // and code 102 for a place picked in LocationSearchActivity.
        super.onActivityResult(requestCode, resultCode, data);
        //返回的确定
        if (requestCode == 100 && resultCode == 100) {
            String book_not_found = data.getStringExtra("book_not_found");
            if (book_not_found.equals("book_not_found")) {
                //没有找到此书
                showToast(MainContentActivity.this, "对不起，没有找到此书");
            }


        }
        // A picked place replaces the query. The list and adapter are dropped, page goes back to
        // 1, and a new GroupInfo carries the returned coordinates, so later pull-ups page through
        // results for this place.
        if (requestCode == 102 && resultCode == 100) {
            String poi_name = data.getStringExtra("poi_name");
            String latitude = data.getStringExtra("latitude");
            String longitude = data.getStringExtra("longitude");

            locationText.setText(poi_name);
            groupItems.clear();
            if (groupAdapter != null) {
                groupAdapter.notifyDataSetChanged();
            }
            // Nulling the adapter makes handler case 100 build a new one and set it on the list.
            groupAdapter = null;
            page = 1;
            groupQuery = new GroupInfo();
            groupQuery.now_page = page;
            groupQuery.latitude = latitude;
            groupQuery.longitude = longitude;
            if (isNetworkConnected(this)) {
                cachedThreadPool.execute(loadGroupsTask);
            } else {
                toastMessageNoNet(this);
            }
        }

    }


    @Override
    public void onClick(View v) {
        // MyActivity's click handling runs before the ids below are checked.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.locationRt:
                Intent intent = new Intent(MainContentActivity.this, LocationSearchActivity.class);
                intent.putExtra("type", "mainContent");
                // Request code 102 matches the location branch of onActivityResult.
                startActivityForResult(intent, 102);
                break;
            case R.id.searchRt:
                strActivity(MainContentActivity.this, SearchActivity.class);
                break;
            case R.id.backTopImg:
                // Jumps to the top, then switches stack-from-bottom on and back off, so the list
                // ends up stacked from the top.
                listView.setSelection(0);
                backTopImg.setVisibility(View.GONE);
                if (!listView.isStackFromBottom()) {
                    listView.setStackFromBottom(true);
                }
                listView.setStackFromBottom(false);
                break;
            case R.id.firstRt:
                firstLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_content);
        // startLocation here and stopLocation in onDestroy come from MyActivity. Location starts
        // before the views and tasks that read the saved coordinates.
        startLocation();
        initViews();
        onGroupMoreClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onGroupMoreClick.
        unregisterReceiver(downloadReceiver);
        stopLocation();
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resumes Glide image requests tied to this activity before the list reloads.
        Glide.with((Context) MainContentActivity.this).resumeRequests();
        page = 1;
        // groupQuery is still null if the user pulls before message 101 has created it; a fresh
        // query then takes the stored coordinates.
        if (groupQuery == null) {
            groupQuery = new GroupInfo();
            groupQuery.latitude = MyApplication.locationSharePre.getString("latitude", "");
            groupQuery.longitude = MyApplication.locationSharePre.getString("longitude", "");
        }
        groupQuery.now_page = page;
        groupItems.clear();
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        groupAdapter = null;
        backTopImg.setVisibility(View.GONE);
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadGroupsTask);
        } else {
            toastMessageNoNet(this);
            // No task will post message 100, so the spinner is stopped through
            // completeRefreshLater instead.
            completeRefreshLater(pullListView);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Without a query yet, a pull-up is treated as a full reload from page 1.
        if (groupQuery == null) {
            onPullDownToRefresh(refreshView);
            return;
        }
        // page is advanced before the request; for example, after page 2 has loaded, the next
        // pull-up asks for page 3. When offline it is rolled back, so the next try asks for the
        // same page.
        page++;
        groupQuery.now_page = page;
        backTopImg.setVisibility(View.VISIBLE);
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadGroupsTask);
        } else {
            page--;
            toastMessageNoNet(this);
            completeRefreshLater(pullListView);
        }
    }

}
