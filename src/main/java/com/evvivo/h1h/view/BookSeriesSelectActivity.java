/*
 * Lists the book series fetched for the isbn in MyApplication.bookSharePre, and lets the user
 * choose one or add a new one. The list is loaded on the inherited cachedThreadPool and shown
 * through handler message 100. Choosing a row writes that book into the stored book keys and opens
 * GroupDriftBookActivity, passing on this screen's own intent extras. Returning to this screen
 * rebuilds the adapter and reloads the list.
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
import com.evvivo.h1h.adapter.BookSeriesAdapter;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.dao.BookApi;
import com.evvivo.h1h.model.BookInfo;

import java.util.List;

public class BookSeriesSelectActivity extends MyActivity {

    private ImageView backImage;
    private ListView listView;
    private TextView addText;

    private List<BookInfo> bookList;

    private BookSeriesAdapter bookAdapter;

    private BookInfo bookInfo;

    /**
     * Read once in onGroupMoreClick, so later changes to the stored "isbn" key do not change what
     * reloads ask for.
     */
    private String isbn;

    private void onGroupMoreClick() {
        backImage = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.mylist);
        addText = (TextView) findViewById(R.id.addTx);
        backImage.setOnClickListener(this);
        addText.setOnClickListener(this);
        isbn = MyApplication.bookSharePre.getString("isbn", "");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's book replaces the stored book keys; commit writes them before
                // the next screen starts and reads them.
                BookInfo newBookInfo = (BookInfo) parent.getAdapter().getItem(position);
                MyApplication.bookSharePre.edit()
                        .putString("image", newBookInfo.image)
                        .putString("name", newBookInfo.title)
                        .putString("author", newBookInfo.author)
                        .putString("publisher", newBookInfo.publisher)
                        .putString("pubdate", newBookInfo.pubdate)
                        .putString("summary", newBookInfo.summary)
                        .putString("isbn", newBookInfo.isbn)
                        .putString("isbnExt", newBookInfo.isbnExt)
                        .commit();
                Intent intent = new Intent(BookSeriesSelectActivity.this, GroupDriftBookActivity.class);
                // These six extras are copied unchanged from the intent that opened this screen.
                intent.putExtra("type", getIntent().getStringExtra("type"));
                intent.putExtra("sn", getIntent().getStringExtra("sn"));
                intent.putExtra("readGroupName", getIntent().getStringExtra("readGroupName"));
                intent.putExtra("readGroupId", getIntent().getStringExtra("readGroupId"));
                intent.putExtra("readGroupImage", getIntent().getStringExtra("readGroupImage"));
                intent.putExtra("enter", getIntent().getStringExtra("enter"));
                startActivity(intent);
            }
        });
    }

    /**
     * Without a network the load is skipped with an error toast, and the list keeps whatever it
     * showed before.
     */
    private void loadSeriesList() {
        if (isNetworkConnected(this)) {
            cachedThreadPool.execute(loadRunnable);
        } else {
            toastMessageError(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {

            case R.id.back:
                finish();
                break;

            case R.id.addTx:
                // After adding a series and returning, onRestart reloads the list.
                strActivity(BookSeriesSelectActivity.this, BookSeriesAddActivity.class);
                break;

            default:
                break;
        }
    }

    /**
     * Runs on a pool thread and always posts message 100, even after an exception.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                bookInfo = new BookInfo();
                bookInfo.isbn = isbn;
                bookList = BookApi.getBookSeriesList(bookInfo);
            } catch (Exception e) {
                e.printStackTrace();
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
                    // A null list hides the ListView. The first non-null list creates the adapter
                    // and sizes the ListView to its rows, and later lists only notify the existing
                    // adapter.
                    if (bookList != null) {
                        listView.setVisibility(View.VISIBLE);
                        if (bookAdapter == null) {
                            bookAdapter = new BookSeriesAdapter(BookSeriesSelectActivity.this, bookList);
                            listView.setAdapter(bookAdapter);
                            setListViewHeightBasedOnChildren(listView);
                        } else {
                            bookAdapter.notifyDataSetChanged();
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_series_select);
        onGroupMoreClick();
        loadSeriesList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Nulling the adapter makes handler case 100 build a new BookSeriesAdapter over the newly
        // fetched list and recompute the height, instead of notifying the old adapter.
        bookAdapter = null;
        loadSeriesList();
    }

}
