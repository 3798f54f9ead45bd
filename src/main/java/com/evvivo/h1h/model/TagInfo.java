/*
 * Represents one tag with its counts and a selection flag. It builds two requests: book.tag, for
 * the books of tag id on page now_page, and tag.tags, for the tags under parent pid.
 */
package com.evvivo.h1h.model;

import java.io.Serializable;
import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TagInfo extends Base implements Serializable {//标签

    public String id;//标签ID
    public String tag;//标签名称
    public String click;//点击数
    public String book_num;//书的总数
    public String pid;
    /**
     * isCheck goes into no request; it only carries the selection state set by the constructor or
     * by callers.
     */
    public boolean isCheck;


    /**
     * Leaves every field at its default (null strings, isCheck false) for callers that fill fields
     * one by one.
     */
    public TagInfo(){

    }
    public TagInfo(String id, String tag, String click, String book_num, String pid, boolean isCheck) {
        this.id = id;
        this.tag = tag;
        this.click = click;
        this.book_num = book_num;
        this.pid = pid;
        this.isCheck = isCheck;
    }

    public LinkedList<NameValuePair> toGetTagBook() throws Exception {

        LinkedList<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("method", "book.tag"));
        params.add(new BasicNameValuePair("id", id));//ID
        params.add(new BasicNameValuePair("p", now_page + ""));//页码
        return params;
    }

    public LinkedList<NameValuePair> toGetTagInfo() throws Exception {

        LinkedList<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("method", "tag.tags"));
        params.add(new BasicNameValuePair("pid", pid));
        return params;
    }
}
