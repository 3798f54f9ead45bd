/*
 * Searches places by keyword within a chosen city through the Baidu map SDK's PoiSearch and lets
 * the user pick one. The callback onGetPoiResult hands each page of results to uiHandler, which
 * appends them to poiList. Pulling up requests the next page by raising pageNum, while the search
 * button resets both. A picked place is either saved to the user's profile in the background
 * ("mineData") or returned to the caller with result code 100. A city picked in ChooseCityActivity
 * comes back through onActivityResult and replaces the city used for later searches.
 */
package com.evvivo.h1h.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.LocationSearchAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.UserDao;
import com.evvivo.h1h.model.UserData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class LocationSearchActivity extends MyActivity implements OnGetPoiSearchResultListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private RelativeLayout cityLayout;
    private TextView cityText;
    private TextView searchText;
    private EditText searchEdit;

    private PullToRefreshListView resultList;

    private LocationSearchAdapter poiAdapter;

    private PoiSearch poiSearch = null;

    /**
     * Zero-based page index sent with each search; a new search resets it to 0 and each pull-up
     * adds one.
     */
    private int pageNum = 0;

    /**
     * Collects every page of the current search. The adapter is built over this same list, so it
     * is cleared and appended in place, never replaced.
     */
    private List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    private UserData selectedUser;
    private UserData savedUser;


    /**
     * Creates the PoiSearch instance, so it must run after SDKInitializer.initialize in onCreate;
     * it registers this activity as the result listener before any search can start.
     */
    private void initViews() {
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        cityLayout = (RelativeLayout) findViewById(R.id.cityRt);
        cityText = (TextView) findViewById(R.id.cityTx);
        searchText = (TextView) findViewById(R.id.searchTx);
        searchEdit = (EditText) findViewById(R.id.searchEt);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        // Focuses the search box and forces the soft keyboard open so the user can type at once.
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        resultList = (PullToRefreshListView) findViewById(R.id.listView);
        // Only pull-up is enabled, and it drives paging; onPullDownToRefresh is empty.
        resultList.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        resultList.setOnRefreshListener(this);

        cityLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final PoiInfo item = (PoiInfo) parent.getAdapter().getItem(position);

                // The "type" extra decides what a pick does. "mineData" saves the place to the
                // user record, the four listed types get it back as an activity result, and any
                // other type ignores the tap.
                if (getIntent().getStringExtra("type").equals("mineData")) {
                    selectedUser = new UserData();

                    // Uses the city currently on screen, so a city changed through
                    // ChooseCityActivity is the one saved.
                    selectedUser.city = cityText.getText().toString();
                    selectedUser.poi_id = item.uid;
                    selectedUser.poi_name = item.name;
                    selectedUser.address = item.address;
                    // Coordinates become strings by appending "", so latitude 36.07 becomes
                    // "36.07".
                    selectedUser.latitude = item.location.latitude + "";
                    selectedUser.longitude = item.location.longitude + "";

                    if (isNetworkConnected(LocationSearchActivity.this)) {
                        cachedThreadPool.execute(saveUserTask);
                    } else {
                        toastMessageNoNet(LocationSearchActivity.this);
                    }
                } else if (getIntent().getStringExtra("type").equals("release") || getIntent().getStringExtra("type").equals("mainContent")
                        || getIntent().getStringExtra("type").equals("campaign") || getIntent().getStringExtra("type").equals("bookList")) {
                    Intent intent = new Intent();
                    intent.putExtra("city", cityText.getText().toString());
                    intent.putExtra("poi_id", item.uid);
                    intent.putExtra("poi_name", item.name);
                    intent.putExtra("address", item.address);
                    intent.putExtra("latitude", item.location.latitude + "");
                    intent.putExtra("longitude", item.location.longitude + "");
                    // Result code 100 returns the city, POI id, name, address and coordinates to
                    // the screen that started this one for a result.
                    setResult(100, intent);
                    finish();
                }
            }
        });
    }


    // 去掉城市名末尾的"市"
    private void initCity() {
        // Reads the saved city, falling back to a default when none is stored. For "青岛市", which
        // has length 3, substring(0, 2) gives "青岛".
        if (MyApplication.locationSharePre.getString("city", "青岛").contains("市")) {
            cityText.setText(MyApplication.locationSharePre.getString("city", "青岛").substring(0, MyApplication.locationSharePre.getString("city", "青岛").length() - 1));
        } else {
            cityText.setText(MyApplication.locationSharePre.getString("city", "青岛"));
        }
    }


    /**
     * Runs one city search with the current city text, keyword and pageNum. Results arrive later
     * in onGetPoiResult, not as a return value.
     */
    public void onGroupMoreClick() {
        poiSearch.searchInCity(new PoiCitySearchOption().city(cityText.getText().toString()).keyword(searchEdit.getText().toString()).pageNum(pageNum));
    }


    //保存地址

    Runnable saveUserTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Cleared before the call so that a thrown exception leaves it null, which the
                // handler reports as an error.
                savedUser = null;
                savedUser = UserDao.editUser(selectedUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Message 102 is sent whether or not the save succeeded; the handler checks savedUser
            // to decide.
            uiHandler.sendEmptyMessage(102);
        }
    };


    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100: {
                    PoiResult poiResult = (PoiResult) msg.obj;
                    // Appends rather than replaces, so each pulled-up page extends the list. The
                    // first page creates the adapter and later pages only notify it.
                    poiList.addAll(poiResult.getAllPoi());

                    if (poiAdapter == null) {
                        poiAdapter = new LocationSearchAdapter(LocationSearchActivity.this, poiList);
                        resultList.setAdapter(poiAdapter);
                    } else {
                        poiAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case 102: {
                    // On success only the place name goes back to the caller, under the same
                    // result code 100 that the other branch uses.
                    if (savedUser == null) {
                        toastMessageError(LocationSearchActivity.this);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("poi_name", selectedUser.poi_name);
                        setResult(100, intent);
                        finish();
                    }
                }
                break;


            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when opening ChooseCityActivity. The new city only changes
        // the text, so the next search uses it while the current results stay.
        if (requestCode == 100 && resultCode == 100) {
            cityText.setText(data.getStringExtra("city"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.searchTx:
                // A new search restarts at page 0 and empties the list before querying, so results
                // from an earlier keyword or city are not mixed in.
                pageNum = 0;
                poiList.clear();
                if (poiAdapter != null) {
                    poiAdapter.notifyDataSetChanged();
                }
                onGroupMoreClick();
                break;
            case R.id.cityRt:
                Intent cityIntent = new Intent(this, ChooseCityActivity.class);
                startActivityForResult(cityIntent, 100);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_search);
        // Initializes the map SDK with the application context; it must come before initViews,
        // which creates PoiSearch.
        SDKInitializer.initialize(getApplicationContext());

        startLocation();

        initViews();

        initCity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocation();
        // Releases the PoiSearch created in initViews, after the inherited location updates are
        // stopped.
        poiSearch.destroy();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        if (poiDetailResult.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, poiDetailResult.getName() + ": " + poiDetailResult.getAddress(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Ends the pull-up spinner first, so it also stops when nothing was found.
        resultList.onRefreshComplete();
        // A null or not-found result means no match at all on page 0 and no more results on later
        // pages. Other error codes show nothing and add nothing.
        if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            if (pageNum == 0) {
                showToast(this, "未找到结果");
            } else {
                showToast(this, "抱歉，没有更多结果");
            }
            return;
        }
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // The result is passed in a message so that poiList and the adapter are only changed
            // inside uiHandler.
            Message msg = new Message();
            msg.what = 100;
            msg.obj = poiResult;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the next page with the city and keyword that are still in the fields.
        pageNum++;
        onGroupMoreClick();
    }
}
