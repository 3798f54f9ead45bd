/*
 * Describes one drift book entry and builds request maps for the group drift record list, one
 * user's records, returning, borrowing and buying a points book by QR value. Each map names the
 * operation under "method", and the record lists page with now_page sent as "p". Borrow and buy
 * take the user id from MyApplication.userSharePre instead of from the user_id or holder fields.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.HashMap;

/**
 * 可漂信息
 *
 */
public class DriftInfo extends Base {

    public String id;
    /**
     * title
     */
    public String title;
    /**
     * image
     */
    public String image;
    /**
     * brief
     */
    public String brief;
    /**
     * driftNumber
     */
    public String driftNumber;
    /**
     * donaterName
     */
    public String donaterName;
    /**
     * mobile
     */
    public String mobile;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * 更新时间
     */
    public String updateTime;
    /**
     * isOnline
     */
    public String isOnline;
    /**
     * avatar
     */
    public String avatar;
    /**
     * 二维码
     */
    public String qr;
    /**
     * readGroupName
     */
    public String readGroupName;
    /**
     * holder_name
     */
    public String holder_name;

    /**
     * isbn
     */
    public String isbn;

    /**
     * user_id
     */
    public String user_id;

    /**
     * create_time
     */
    public String create_time;

    /**
     * update_time
     */
    public String update_time;
    /**
     * read_group_id
     */
    public String read_group_id;
    /**
     * read_group_name
     */
    public String read_group_name;
    /**
     * readGroupId
     */
    public String readGroupId;

    /**
     * holder
     */
    public String holder;

    /**
     * 序列号
     */
    public String sn;

    public String holderName;


    public DriftInfo() {

    }

    /**
     * This constructor stores name in holderName and bookCode in createTime; no other field is
     * set.
     */
    public DriftInfo(String name, String bookCode) {
        this.holderName = name;
        this.createTime = bookCode;
    }

    /**
     * 漂流记录
     */
    public HashMap<String, String> toGetDriftRecord() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "drift.drift");
        map.put("read_group_id", this.read_group_id);
        // The page goes in as text, e.g. now_page 1 gives p="1".
        map.put("p", "" + this.now_page);
        return map;
    }

    /**
     * 个人漂流记录
     */
    public HashMap<String, String> toGetDriftRecordPeople() throws Exception {
        // Uses the same method "drift.drift" as toGetDriftRecord and differs only by adding
        // user_id.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "drift.drift");
        map.put("read_group_id", this.read_group_id);
        map.put("user_id", this.user_id);
        map.put("p", "" + this.now_page);
        return map;
    }

    /**
     * 归还
     */
    public HashMap<String, String> toGetDriftBack() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "drift.give_back");
        // Returning sends only the sn serial; a null sn is kept as a null map value.
        map.put("sn", this.sn);
        return map;
    }

    /**
     * 借阅
     */
    public HashMap<String, String> toGetDriftBorrow() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "drift.borrow");
        map.put("sn", this.sn);
        // The borrower is the stored user id, not the holder field, while mobile comes from this
        // object.
        map.put("holder", MyApplication.userSharePre.getString("userId", ""));
        map.put("mobile", this.mobile);
        return map;
    }

    /**
     * 购买积分书
     */
    public HashMap<String, String> toGetDriftBuyScore() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("method", "order.submit_qr_order");
        map.put("qr", this.qr);
        map.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        return map;
    }
}
