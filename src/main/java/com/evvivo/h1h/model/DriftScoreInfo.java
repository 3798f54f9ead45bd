/*
 * Holds the fields of a points-based borrowing record and builds request parameters for readers,
 * points, group details, donations, scans, drift logs and points-book settings. Each builder reads
 * the public fields, or the stored user and group ids, at call time, so the needed fields must be
 * set before the call. Some builders take the user id from MyApplication.userSharePre and others
 * read the userId field, so which user a request names depends on the builder chosen.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 积分借阅
 *
 */
public class DriftScoreInfo extends Base {

    /**
     * Builders here come in two forms: maps without a method key, and query strings starting with
     * "?". Query values are joined without URL encoding, except sn in toGetDriftScan and qr in
     * toGetDriftScoreScan. A null field
     * appears as the text "null".
     */
    public String id;
    /**
     * image
     */
    public String image;
    /**
     * brief
     */
    public String brief;

    /**
     * user_id
     */
    public String userId;
    /**
     * readGroupId
     */
    public String readGroupId;
    /**
     * readGroupName
     */
    public String readGroupName;
    /**
     * type
     */
    public String type;

    /**
     * create_time
     */
    public String createTime;
    /**
     * 姓名
     */
    public String name;
    /**
     * 手机
     */
    public String mobile;

    /**
     * 价格
     */
    public String price;

    /**
     * 二维码
     */
    public String qr;

    /**
     * 起始
     */
    public String from;
    /**
     * 至
     */
    public String to;
    /**
     * number
     */
    public String number;
    /**
     * 押金
     */
    public String deposit;
    /**
     * sn
     */
    public String sn;
    /**
     * useNumber
     */
    public String useNumber;
    /**
     * title
     */
    public String title;
    /**
     * isbn
     */
    public String isbn;
    /**
     * 有效天数
     */
    public String expired;
    /**
     * 积分
     */
    public String score;

    /**
     * Only the no-argument constructor exists, so every String field starts null and now_page
     * starts at 0.
     */
    public DriftScoreInfo() {

    }

    /**
     * 读者信息
     */
    public HashMap<String, String> toGetDriftReaderGet() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        // Reader lookup uses the userId field, whereas the check and registration builders below
        // use the stored user id.
        map.put("userId", this.userId);
        return map;
    }

    /**
     * 读者检查
     */
    public HashMap<String, String> toGetDriftReaderCheck() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", MyApplication.userSharePre.getString("userId", ""));
        return map;
    }

    /**
     * 读者注册
     */
    public HashMap<String, String> toGetDriftReaderAdd() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", MyApplication.userSharePre.getString("userId", ""));
        map.put("name", this.name);
        map.put("mobile", this.mobile);
        map.put("brief", this.brief);
        return map;
    }

    /**
     * 积分详情
     */
    public String toGetDriftScoreDetail() throws Exception {
        // For example, readGroupId "7", userId "3" and now_page 2 give
        // "?readGroupId=7&userId=3&p=2".
        return "?readGroupId=" + this.readGroupId + "&userId=" + this.userId + "&p=" + this.now_page;
    }

    /**
     * 社区详情
     */
    public String toGetDriftGroupDetail() throws Exception {
        // Group detail pages by now_page but names no user.
        return "?readGroupId=" + this.readGroupId + "&p=" + this.now_page;
    }

    /**
     * 获取我的状态跳转
     */
    public String toGetDriftScoreGet() throws Exception {
        // Same as toGetDriftScoreRecord without the page parameter.
        return "?readGroupId=" + readGroupId + "&userId=" + userId;
    }

    /**
     * 获取记录和状态跳转
     */
    public String toGetDriftScoreRecord() throws Exception {
        return "?readGroupId=" + readGroupId + "&userId=" + userId + "&p=" + this.now_page;
    }

    /**
     * 获取我的可管理社区
     */
    public String toGetDriftUserReadGroup() throws Exception {
        return "?userId=" + MyApplication.userSharePre.getString("userId", "");
    }

    /**
     * 获取图书列表
     */
    public String toGetDriftScoreDriftDetail() throws Exception {
        // The group comes from MyApplication.groupSharePre under groupId rather than from the
        // readGroupId field, so this query follows the stored group even when readGroupId is set.
        return "?readGroupId=" + MyApplication.groupSharePre.getString("groupId", "") + "&isbn=" + this.isbn;
    }

    /**
     * 捐赠检索
     */
    public HashMap<String, String> toGetDriftRecord() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", MyApplication.userSharePre.getString("userId", ""));
        map.put("readGroupId", this.readGroupId);
        // status is the String inherited from Base; a null status becomes a null map value.
        map.put("status", this.status);
        map.put("p", "" + this.now_page);
        return map;
    }

    /**
     * 捐赠
     */
    public HashMap<String, String> toGetDriftReadGroupPub() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sn", this.sn);
        map.put("title", this.title);
        map.put("isbn", this.isbn);
        map.put("image", this.image);
        map.put("readGroupId", this.readGroupId);
        return map;
    }

    /**
     * 捐赠发布
     */
    public HashMap<String, String> toGetDriftPub() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sn", this.sn);
        map.put("title", this.title);
        map.put("isbn", this.isbn);
        map.put("image", this.image);
        map.put("readGroupId", this.readGroupId);
        // Identical to toGetDriftReadGroupPub except for this donater entry, which is the stored
        // user id.
        map.put("donater", MyApplication.userSharePre.getString("userId", ""));
        return map;
    }

    /**
     * 我的捐赠检索
     */
    public String toGetDriftDonate() throws Exception {
        return "?userId=" + MyApplication.userSharePre.getString("userId", "") + "&p=" + this.now_page;
    }

    /**
     * 捐赠扫描
     */
    public String toGetDriftScan() throws Exception {
        // This builder URL-encodes its value, so characters such as "&" or spaces in sn stay
        // inside the sn parameter.
        return "?sn=" + URLEncoder.encode(this.sn, "UTF-8");
    }

    /**
     * 购买积分书    多张
     */
    public String toGetDriftScoreScan() throws Exception {
        // URLEncoder turns spaces into "+" and reserved characters into %XX escapes, e.g. qr "a
        // b&c" becomes "a+b%26c". A null qr makes encode throw NullPointerException, which
        // propagates through the declared throws Exception.
        return "?qr=" + URLEncoder.encode(this.qr, "UTF-8");
    }

    /**
     * 确认购买一张   多张
     */
    public String toGetDriftScoreCallback() throws Exception {
        // id is joined as is, e.g. id "15" gives "?id=15".
        return "?id=" + this.id;
    }

    /**
     * 漂流日志
     */
    public HashMap<String, String> toGetDriftLogGet() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sn", this.sn);
        // The log pages by now_page sent as "p", so a later page needs now_page raised before the
        // call.
        map.put("p", "" + this.now_page);
        return map;
    }

    /**
     * 设置积分书
     */
    public HashMap<String, String> toGetDriftQrSet() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        // All the values go into the map as the strings held; no numeric check is made on score,
        // number, price, deposit or expired.
        map.put("userId", MyApplication.userSharePre.getString("userId", ""));
        map.put("readGroupId", this.readGroupId);
        map.put("score", this.score);
        map.put("number", this.number);
        map.put("price", this.price);
        map.put("deposit", this.deposit);
        map.put("expired", this.expired);
        return map;
    }

    /**
     * 兑换积分书
     */
    public HashMap<String, String> toGetDriftScoreDraw() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        // qr goes into the map as is, whereas toGetDriftScoreScan URL-encodes it.
        map.put("userId", MyApplication.userSharePre.getString("userId", ""));
        map.put("qr", this.qr);
        return map;
    }

    /**
     * 社区推荐图书
     */
    public String toGetDriftBookRecommendGet() throws Exception {
        return "?readGroupId=" + this.readGroupId;
    }
}
