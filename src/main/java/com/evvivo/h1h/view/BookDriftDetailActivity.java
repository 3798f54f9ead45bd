/*
 * Lists the drift records of one book, identified by the "isbn" extra, in a mode given by the
 * "type" extra. onCreate sets the headers from the type and starts loadRunnable on the pool, which
 * asks DriftApi for the book and its drift groups. handler then saves the book fields into
 * MyApplication.bookSharePre and shows the groups. Tapping a row opens DriftRecordActivity for
 * that copy.
 */
package com.evvivo.h1h.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BookDriftDetailAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.DriftInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.DriftType;
import com.evvivo.h1h.model.DriftTypeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Package:	com.evvivo.h1h.view
 */

public class BookDriftDetailActivity extends MyActivity {
    private ImageView backImg;
    private TextView titleText;
    private TextView column2Text;
    private TextView column3Text;
    private ListView listView;

    private BookDriftDetailAdapter adapter;

    /**
     * Written on the pool thread and read by handler on the main thread; driftTypeList stays null
     * when the request threw.
     */
    private DriftScoreInfo scoreInfo;
    private DriftTypeList driftTypeList;
    /**
     * Backs the adapter; each successful load appends to it.
     */
    private List<DriftType> driftTypes = new ArrayList<>();

    private void onGroupMoreClick() {
        backImg = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.titleTx);
        column2Text = (TextView) findViewById(R.id.column2Tx);
        column3Text = (TextView) findViewById(R.id.column3Tx);
        listView = (ListView) findViewById(R.id.listView);
        backImg.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int index, long arg3) {
                // The tapped position is looked up only in the first DriftType's list. That
                // entry's sn and donater name are then passed on with type "group".
                DriftInfo driftInfo = driftTypes.get(0).list.get(index);
                Intent intent = new Intent(BookDriftDetailActivity.this, DriftRecordActivity.class);
                intent.putExtra("sn", driftInfo.sn);
                intent.putExtra("donater", driftInfo.donaterName);
                intent.putExtra("type", "group");
                startActivity(intent);
            }
        });
    }

    /**
     * 加载图书漂流记录
     */

    private void loadDriftDetail() {
        // Types "1" and "2" set the same column headers and differ only in title; any other type
        // keeps the headers from the layout.
        if ("1".equals(getIntent().getStringExtra("type"))){
            titleText.setText("全部在馆图书");
            column2Text.setText("捐赠人");
            column3Text.setText("漂流次数");
        }else  if ("2".equals(getIntent().getStringExtra("type"))){
            titleText.setText("全部借阅中图书");
            column2Text.setText("捐赠人");
            column3Text.setText("漂流次数");
        }

        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadRunnable);
        } else {
            toastMessageNoNet(this);
        }
    }

    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                scoreInfo = new DriftScoreInfo();
                scoreInfo.isbn =  getIntent().getStringExtra("isbn");
                // The type extra is passed through unchanged, so the same request serves both
                // modes.
                driftTypeList = DriftApi.getDriftBookDetail(scoreInfo, getIntent().getStringExtra("type"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is sent even when the request threw. driftTypeList then stays null, and the
            // handler shows the error.
            handler.sendEmptyMessage(100);
        }
    };

    /**
     * 统一处理
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (driftTypeList != null) {
                        // Stores the loaded book's fields in bookSharePre with commit, which
                        // writes synchronously. BookDetailActivity then reads them from there.
                        MyApplication.bookSharePre.edit().putString("image", driftTypeList.bookInfo.image).putString("name", driftTypeList.bookInfo.title).putString("author", driftTypeList.bookInfo.author)
                                .putString("publisher", driftTypeList.bookInfo.publisher).putString("pubdate", driftTypeList.bookInfo.pubdate)
                                .putString("pages", driftTypeList.bookInfo.pages).putString("price", driftTypeList.bookInfo.price)
                                .putString("summary", driftTypeList.bookInfo.summary).putString("isbn", driftTypeList.bookInfo.isbn).commit();

                        driftTypes.addAll(driftTypeList.types);

                        //列表
                        adapter = new BookDriftDetailAdapter(BookDriftDetailActivity.this, driftTypes);
                        // The adapter is created only after data arrives, so the list stays empty
                        // until the request succeeds.
                        listView.setAdapter(adapter);
                    } else {
                        toastMessageError(BookDriftDetailActivity.this);
                    }
                    break;
            }
        }
    };

    /**
     * Only back is handled here; row taps go through the listener set in onGroupMoreClick.
     */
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
        setContentView(R.layout.activity_book_drift_detail);
        // onGroupMoreClick comes first because loadDriftDetail writes the headers into the views
        // it finds.
        onGroupMoreClick();
        loadDriftDetail();
    }
}
