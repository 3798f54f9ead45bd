/*
 * Runs borrow actions against the signed POST endpoint and reads BorrowInfo records from the
 * replies. Public methods build their fields from BorrowInfo and send them via post. They then
 * either map the result array or object through toBorrow, or only report success. A rejected reply
 * always yields null. post, toList, toBorrows and toBorrow are package-private so DonateDao can
 * reuse them.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.BorrowInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 借阅（borrow.*、readgroup.borrow_list）。BorrowInfo 的请求参数是 NameValuePair 列表，按表单字段发出；
 * BorrowInfo 的 status 与 Base 的同名，Gson 读不了：逐项读出。
 */
public class BorrowDao extends BaseDao {

    //书社中某书的各册（按 isbn）
    public static List<BorrowInfo> getBorrowList(BorrowInfo info) throws Exception {
        return toList(post(info.toGetBorrowList()));
    }

    //书社借阅记录
    public static List<BorrowInfo> getBorrowRecord(BorrowInfo info) throws Exception {
        return toList(post(info.toGetBorrowRecord()));
    }

    //借阅详情
    public static BorrowInfo getBorrowDetail(BorrowInfo info) throws Exception {
        JSONObject json = post(info.toGetBorrowDetail());
        // The result object is required here; a reply without it throws JSONException.
        return json == null ? null : toBorrow(json.getJSONObject("result"));
    }

    //借阅
    public static String borrowBook(BorrowInfo info) throws Exception {
        // Only whether the server accepted the call is kept: the fixed text success, or null on an
        // error reply; the reply's content is dropped.
        return post(info.toGetBorrowBook()) == null ? null : "success";
    }

    //还书
    public static String giveBack(BorrowInfo info) throws Exception {
        return post(info.toGetBorrowBack()) == null ? null : "success";
    }

    //下架
    public static String offline(BorrowInfo info) throws Exception {
        return post(info.toGetBorrowOffline()) == null ? null : "success";
    }

    /** The reply, or null (the server's info in strError) when it reports an error. */
    static JSONObject post(LinkedList<NameValuePair> params) throws Exception {
        // Converting to a map keeps only the last value of a repeated field name.
        HashMap<String, String> map = new HashMap<>();
        for (NameValuePair pair : params) {
            map.put(pair.getName(), pair.getValue());
        }
        JSONObject json = new JSONObject(HttpUtil.postSigned(BASE_URL, map));
        return ParsingJsonString.parsing(json) ? json : null;
    }

    static List<BorrowInfo> toList(JSONObject json) throws Exception {
        if (json == null) {
            return null;
        }
        // result must be an array; a missing or non-array result throws rather than returning an
        // empty list.
        return toBorrows(json.getJSONArray("result"));
    }

    static List<BorrowInfo> toBorrows(JSONArray array) throws Exception {
        // An empty array yields an empty list; each element must be an object or getJSONObject
        // throws.
        List<BorrowInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toBorrow(array.getJSONObject(i)));
        }
        return list;
    }

    static BorrowInfo toBorrow(JSONObject item) {
        BorrowInfo borrow = new BorrowInfo();
        // Missing keys become empty strings, so callers can test these fields without null checks.
        borrow.id = item.optString("id");
        borrow.borrow_id = item.optString("borrow_id");
        borrow.isbn = item.optString("isbn");
        borrow.book_title = item.optString("book_title");
        borrow.author = item.optString("author");
        borrow.pubdate = item.optString("pubdate");
        borrow.image = item.optString("image");
        borrow.from_user = item.optString("from_user");
        borrow.from_user_name = item.optString("from_user_name");
        borrow.donate_user_name = item.optString("donate_user_name");
        borrow.borrow_user = item.optString("borrow_user");
        borrow.borrow_user_name = item.optString("borrow_user_name");
        borrow.read_group_id = item.optString("read_group_id");
        borrow.read_group_name = item.optString("read_group_name");
        borrow.status = item.optString("status");
        borrow.create_time = item.optString("create_time");
        borrow.update_time = item.optString("update_time");
        return borrow;
    }
}
