/*
 * Shows one book's details, read from the MyApplication.bookSharePre preferences that
 * BookDriftDetailActivity fills after loading a book. onCreate finds the views and then fills them
 * once. The edit icon opens BookInfoEditActivity, and back closes the screen.
 */
package com.evvivo.h1h.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivo.h1h.R;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;

/*****************************************************************
 **
 ** @Package:	com.evvivo.h1h.view
 ** @Description:	我的图书详情
 **
 ******************************************************************/
public class BookDetailActivity extends MyActivity {
    private ImageView backImg;
    private ImageView editImg;
    private TextView nameText;
    private TextView authorText;
    private TextView publisherText;
    private TextView pubdateText;
    private TextView pagesText;
    private TextView priceText;
    private TextView isbnText;
    private TextView summaryText;

    /**
     * Finds the views and routes back and edit clicks to onClick. It runs before showBookInfo,
     * which writes into these views.
     */
    private void onGroupMoreClick() {
        backImg = (ImageView) findViewById(R.id.back);
        editImg = (ImageView) findViewById(R.id.editImg);
        nameText = (TextView) findViewById(R.id.nameTx);
        authorText = (TextView) findViewById(R.id.authorTx);
        publisherText = (TextView) findViewById(R.id.publishTx);
        pubdateText = (TextView) findViewById(R.id.publichdateTx);
        pagesText = (TextView) findViewById(R.id.pageTx);
        priceText = (TextView) findViewById(R.id.priceTx);
        isbnText = (TextView) findViewById(R.id.isbnTx);
        summaryText = (TextView) findViewById(R.id.detailTx);
        backImg.setOnClickListener(this);
        editImg.setOnClickListener(this);
    }

    /**
     * Each optional field (author, publisher, publication date, pages, price) is hidden when its
     * stored value equals the default "", and shown with a label otherwise. For example, a stored
     * price of "35" shows 价格：35. Name, ISBN and summary are always set, even when empty.
     */
    private void showBookInfo() {
        //图书名
        nameText.setText("图书名：" + MyApplication.bookSharePre.getString("name", ""));

        //作者
        if ("".equals(MyApplication.bookSharePre.getString("author", ""))) {
            authorText.setVisibility(View.GONE);
        } else {
            authorText.setVisibility(View.VISIBLE);
            authorText.setText("作者：" + MyApplication.bookSharePre.getString("author", ""));
        }

        //出版社
        if ("".equals(MyApplication.bookSharePre.getString("publisher", ""))) {
            publisherText.setVisibility(View.GONE);
        } else {
            publisherText.setVisibility(View.VISIBLE);
            publisherText.setText("出版社：" + MyApplication.bookSharePre.getString("publisher", ""));
        }

        //出版日期
        if ("".equals(MyApplication.bookSharePre.getString("pubdate", ""))) {
            pubdateText.setVisibility(View.GONE);
        } else {
            pubdateText.setVisibility(View.VISIBLE);
            pubdateText.setText("出版年：" + MyApplication.bookSharePre.getString("pubdate", ""));
        }

        //图书页数
        if ("".equals(MyApplication.bookSharePre.getString("pages", ""))) {
            pagesText.setVisibility(View.GONE);
        } else {
            pagesText.setVisibility(View.VISIBLE);
            pagesText.setText("页数：" + MyApplication.bookSharePre.getString("pages", ""));
        }

        //图书价格
        if ("".equals(MyApplication.bookSharePre.getString("price", ""))) {
            priceText.setVisibility(View.GONE);
        } else {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText("价格：" + MyApplication.bookSharePre.getString("price", ""));
        }

        //ISBN
        isbnText.setText("ISBN：" + MyApplication.bookSharePre.getString("isbn", ""));
        //简介
        summaryText.setText(MyApplication.bookSharePre.getString("summary", ""));
    }

    /**
     * Calls super first; back then closes the screen and the edit icon opens BookInfoEditActivity.
     */
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.editImg:
                strActivity(this, BookInfoEditActivity.class);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        // The views are filled only here, so the stored values are read once each time this screen
        // is created.
        onGroupMoreClick();
        showBookInfo();
    }
}
