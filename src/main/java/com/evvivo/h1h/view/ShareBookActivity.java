/*
 * Shows a paged list of drift records from DriftApi.getDriftDonations and loads one more page each
 * time the user pulls up. loadRunnable runs on cachedThreadPool, stamps pageNo onto scoreInfo,
 * stores the reply in driftType and posts message 100. The main-thread handler appends the page to
 * driftList, creates the adapter once and afterwards only notifies it. A null result on page 1
 * shows the empty layout; on later pages it undoes the page increment, so the next pull asks for
 * the same page again.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.ShareBookAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.DriftType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ShareBookActivity extends MyActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
  private ImageView backBtn;
  private LinearLayout haveLayout;
  private TextView numText;
  private PullToRefreshListView listView;
  private RelativeLayout noHaveLayout;
  private TextView howText;

  private DriftScoreInfo scoreInfo;
  private DriftType driftType;
  private ShareBookAdapter driftAdapter;
  /**
   * Page numbers start at 1; pageNo is raised before each pull-up load and lowered again when that
   * load cannot run or returns null.
   */
  private int pageNo = 1;
  /**
   * The adapter holds this same list, so addAll followed by notifyDataSetChanged is enough to show
   * new rows.
   */
  private List<DriftInfo> driftList = new ArrayList<>();

  Runnable loadRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        // scoreInfo is created in initData, which must run before this runnable is started.
        scoreInfo.now_page = pageNo;
        driftType = DriftApi.getDriftDonations(scoreInfo);
      } catch (Exception e) {
        e.printStackTrace();
        driftType = null;
      }
      handler.sendEmptyMessage(100);
    }
  };

  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 100:
          // Stops the refresh indicator first, whether or not the load succeeded.
          listView.onRefreshComplete();
          if (driftType != null) {
            // Shows the server's total, not the number of rows loaded so far.
            numText.setText("" + driftType.total);
            noHaveLayout.setVisibility(View.GONE);
            haveLayout.setVisibility(View.VISIBLE);
            driftList.addAll(driftType.list);
            if (driftAdapter == null) {
              driftAdapter = new ShareBookAdapter(ShareBookActivity.this, driftList);
              listView.setAdapter(driftAdapter);
            } else {
              driftAdapter.notifyDataSetChanged();
            }
          } else {
            if (pageNo == 1) {
              noHaveLayout.setVisibility(View.VISIBLE);
              haveLayout.setVisibility(View.GONE);
            } else {
              showToast(ShareBookActivity.this, "没有更多了");
              // Restores the page number so the next pull requests this page again.
              pageNo--;
            }
          }
          break;
      }
    }
  };

  private void onGroupMoreClick() {
    backBtn = (ImageView) findViewById(R.id.back);
    haveLayout = (LinearLayout) findViewById(R.id.haveLt);
    numText = (TextView) findViewById(R.id.numTx);
    listView = (PullToRefreshListView) findViewById(R.id.mylist);
    noHaveLayout = (RelativeLayout) findViewById(R.id.noHaveRt);
    howText = (TextView) findViewById(R.id.howTx);
    // Only pull-up is enabled, so loading happens through onPullUpToRefresh.
    listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
    listView.setOnRefreshListener(this);
    listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
    backBtn.setOnClickListener(this);
    howText.setOnClickListener(this);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row from the adapter and opens its record screen by sn.
        DriftInfo driftInfo = (DriftInfo) (parent.getAdapter().getItem(position));
        Intent intent = new Intent(ShareBookActivity.this,DriftRecordActivity.class);
        intent.putExtra("sn", driftInfo.sn);
        intent.putExtra("type","mine");
        startActivity(intent);
      }
    });
  }

  private void initData() {
    scoreInfo = new DriftScoreInfo();
    if (isNetworkConnected(this)){
      cachedThreadPool.execute(loadRunnable);
    }else {
      toastMessageNoNet(this);
    }
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share_book);
    onGroupMoreClick();
    initData();
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载
    // Raised before starting the load because loadRunnable reads pageNo.
    pageNo++;
    if (isNetworkConnected(this)){
      cachedThreadPool.execute(loadRunnable);
    }else {
      // No load was started, so the page is restored and the indicator stopped here.
      pageNo--;
      listView.onRefreshComplete();
      toastMessageNoNet(this);
    }
  }
}
