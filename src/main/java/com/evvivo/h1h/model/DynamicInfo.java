/*
 * Describes one dynamic entry and builds the book.index request, which asks for page now_page on
 * behalf of the stored userId.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DynamicInfo extends Base {

    public String id;
    public String pid;
    public String city;
    public String tag;
    public String click;
    public String poi_id;
    public String poi_name;
    public String book_number;
    public List<MarketInfo> markets;//市集列表

    public LinkedList<NameValuePair> toGetDynamicList() throws Exception {

        LinkedList<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("method","book.index"));
        params.add(new BasicNameValuePair("user_id", MyApplication.userSharePre.getString("userId", "")));//用户ID

        // now_page is inherited rather than declared here, so callers set it before building the
        // list; page 2 goes out as "2".
        params.add(new BasicNameValuePair("p", now_page +""));//页码
        return params;
    }
}
