/*
 * Describes one book and builds request parameters from it: maps for keyword search, ISBN lookup,
 * editing and adding to a series, plus a query string for series lookup. Builders read the public
 * fields at call time, so the needed fields must be filled first. The ISBN lookup and edit
 * builders also add the stored location or user id from MyApplication preferences.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 图书信息
 *
 */
public class BookInfo extends Base implements Serializable {

    /**
     * title
     */
    public String title;
    /**
     * author
     */
    public String author;
    public String id;
    /**
     * 出版社
     */
    public String publisher;
    /**
     * 页码
     */
    public String pages;


    public String uid;
    /**
     * 价格
     */
    public String price;
    /**
     * ISBN
     */
    public String isbn;
    /**
     * ISBN
     */
    public String isbnExt;
    /**
     * publish_time
     */
    public String pubdate;
    /**
     * brief
     */
    public String brief;
    /**
     * summary
     */
    public String summary;
    /**
     * image
     */
    public String image;

    /**
     * on_sale_number, follow_number (search results: copies on sale, wanted)
     */
    public String on_sale_number;
    public String follow_number;

    /**
     * isSeries
     */
    public boolean isSeries;

    /**
     * isOneSeries
     */
    public boolean isOneSeries;

    public BookInfo() {

    }

    /**
     * This constructor stores its name argument in title and its bookCode argument in author, not
     * in isbn or id.
     */
    public BookInfo(String name, String bookCode) {
        this.title = name;
        this.author = bookCode;
    }

    /**
     * searchBookByKeyWord
     */
    public HashMap<String, String> toGetBookSearch() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "book.search");
        map.put("title", this.title);
        // The page number becomes text, e.g. now_page 3 gives p="3"; an unset now_page is 0 and
        // sends "0".
        map.put("p", "" + this.now_page);
        return map;
    }

    /**
     * getBookByIsbn
     */
    public HashMap<String, String> toGetBookByIsbn() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "book.get_book_by_isbn");
        map.put("isbn", isbn);
        // Location comes from the stored preferences with "" passed as the fallback, not from the
        // latitude and longitude fields inherited from Base.
        map.put("latitude", MyApplication.locationSharePre.getString("latitude", ""));
        map.put("longitude", MyApplication.locationSharePre.getString("longitude", ""));
        return map;
    }

    /**
     * getBookEdit
     */
    public HashMap<String, String> toGetBookEdit() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "book.edit");
        map.put("title", title);
        map.put("author", author);
        map.put("publisher", publisher);
        map.put("pages", pages);
        map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        // The image field goes under the key image_l here but under image in toGetBookSeriesAdd.
        map.put("image_l", image);
        map.put("price", price);
        map.put("isbn", isbn);
        map.put("pubdate", pubdate);
        map.put("summary", summary);
        return map;
    }

    /**
     * getBookSeries
     */
    public String toGetBookSeries() throws Exception {
        // Concatenation turns a null isbn into the text "null", e.g. "?isbn=null"; the value is
        // not URL-encoded.
        return "?isbn=" + isbn;
    }

    /**
     * getBookSeriesAdd
     */
    public HashMap<String, String> toGetBookSeriesAdd() throws Exception {
        // No method entry is put in this map, unlike the other map builders in this class.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("isbn", isbn);
        map.put("title", title);
        map.put("publisher", publisher);
        map.put("author", author);
        map.put("pubdate", pubdate);
        map.put("image", image);
        map.put("summary", summary);
        return map;
    }
}
