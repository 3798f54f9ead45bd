/*
 * Carries one donation record as string fields and turns it into request parameter lists for
 * outside code to send. toGetDonateAdd builds a donate.add call from the isbn, phone, count, group
 * and category fields. toGetDonateDetail builds a donate.detail call keyed by id. In both lists
 * the method pair comes first.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DonateInfo extends Base implements Serializable{

    public String id;
    public String isbn;
    public String leader;
    public String pubdate;
    public String moblie;
    public String number;
    public String read_group_id;
    public String create_time;
    public String cate_id;
    public String status;

    public String image;
    public String book_title;
    public String author;
    public String donate_user_name;
    public String read_group_name;
    public String lend_number;
    public String donate_user_avatar;
    public String donate_user;

    public List<BorrowInfo> borrows;//借书列表

    public LinkedList<NameValuePair> toGetDonateAdd() throws Exception {

        LinkedList<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("method","donate.add"));
        params.add(new BasicNameValuePair("isbn",isbn));//ISBN码
        // The leader is taken from the stored userId, or an empty string when none is stored; the
        // leader field itself is not read here.
        params.add(new BasicNameValuePair("leader", MyApplication.userSharePre.getString("userId", "")));//负责人ID
        // The value goes out under the key mobile but is read from the moblie field.
        params.add(new BasicNameValuePair("mobile", moblie));//电话
        params.add(new BasicNameValuePair("number", number));//捐赠数量
        params.add(new BasicNameValuePair("read_group_id", read_group_id));//读书会id
        params.add(new BasicNameValuePair("cate_id", cate_id));//分类ID
        return params;
    }

    public LinkedList<NameValuePair> toGetDonateDetail() throws Exception {

        LinkedList<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("method","donate.detail"));
        // The detail request needs only id, sent as donate_id.
        params.add(new BasicNameValuePair("donate_id", id));
        return params;
    }
}
