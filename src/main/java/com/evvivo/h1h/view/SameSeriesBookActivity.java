/*
 * Lists books in the same series as the book given by the "isbn" extra and lets the user pick one.
 * onCreate binds views and runs loadSeriesTask on cachedThreadPool. The task stores its result in
 * seriesList and posts code 100, and handler then binds or refreshes the list. Picking a row
 * overwrites the current book in bookSharePre, broadcasts broadcastGroupDriftBook so listeners can
 * reread it, and closes the screen.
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

import com.evvivo.h1h.R;
import com.evvivo.h1h.adapter.BookSeriesAdapter2;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.DriftApi;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.DriftScoreInfo;
import com.evvivo.h1h.model.DriftTypeList;

public class SameSeriesBookActivity extends MyActivity {

    private ImageView backImg;
    private ListView  bookListView;
    private DriftScoreInfo driftScoreInfo;
    private BookSeriesAdapter2 adapter;
    private DriftTypeList seriesList;
    private String isbn;

    private void onGroupMoreClick() {
        backImg = findViewById(R.id.back);
        bookListView = findViewById(R.id.mylist);
        backImg.setOnClickListener(this);
        isbn = MyApplication.bookSharePre.getString("isbn", "");
        bookListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen book under the same keys that ReleaseActivity reads, storing
                // isbnExt as isbn. Keys not written here, such as pages and price, keep their
                // previous values.
                BookInfo bookInfo = (BookInfo) parent.getAdapter().getItem(position);
                MyApplication.bookSharePre.edit().putString("image", bookInfo.image)
                        .putString("name", bookInfo.title)
                        .putString("author", bookInfo.author)
                        .putString("publisher", bookInfo.publisher)
                        .putString("pubdate", bookInfo.pubdate)
                        .putString("summary", bookInfo.summary)
                        .putString("isbn", bookInfo.isbnExt).commit();
                intent = new Intent();
                intent.setAction(broadcastGroupDriftBook);
                sendBroadcast(intent);
                finish();
            }
        });
    }

    /**
     * Without a network only an error toast is shown, and the list stays as it was.
     */
    private void loadData() {
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadSeriesTask);
        } else {
            toastMessageError(this);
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
        setContentView(R.layout.activity_same_series_book);
        onGroupMoreClick();
        loadData();
    }

    /**
     * Clearing the adapter makes handler build a new one around the freshly loaded list instead of
     * notifying the old one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        this.adapter = null;
        loadData();
    }

    Runnable loadSeriesTask = new Runnable() {
        @Override
        public void run() {
            try {
                driftScoreInfo = new DriftScoreInfo();
                driftScoreInfo.isbn = getIntent().getStringExtra("isbn");
                seriesList = DriftApi.getDriftBookDetailWithSeries(driftScoreInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent even after an exception. seriesList keeps its previous value, which is null on
            // a first load, and handler then leaves the list untouched.
            handler.sendEmptyMessage(100);
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // The list is shown only when the response carries a series list; an empty
                    // list is still bound.
                    if (seriesList != null && seriesList.seriesList != null) {
                        bookListView.setVisibility(View.VISIBLE);
                        if (adapter == null) {
                            adapter = new BookSeriesAdapter2(SameSeriesBookActivity.this, seriesList.seriesList);
                            bookListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    };
}
