/*
 * Records a donation and reads its detail, reusing BorrowDao's post and its parser for the borrow
 * records; a rejected reply gives null.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.DonateInfo;

import org.json.JSONObject;

/**
 * 捐赠（donate.*）。DonateInfo 的 status 与 Base 的同名，Gson 读不了：逐项读出（请求与解析同 BorrowDao）。
 */
public class DonateDao extends BaseDao {

    //捐赠图书（数量 number 本）
    public static String addDonate(DonateInfo info) throws Exception {
        // The reply content is ignored: the result is the fixed text success, or null.
        return BorrowDao.post(info.toGetDonateAdd()) == null ? null : "success";
    }

    //捐赠详情，borrows 为其借阅记录
    public static DonateInfo getDonateDetail(DonateInfo info) throws Exception {
        JSONObject json = BorrowDao.post(info.toGetDonateDetail());
        if (json == null) {
            return null;
        }
        // A reply without a result object throws JSONException.
        JSONObject item = json.getJSONObject("result");
        DonateInfo donate = new DonateInfo();
        donate.id = item.optString("id");
        donate.isbn = item.optString("isbn");
        donate.book_title = item.optString("book_title");
        donate.image = item.optString("image");
        donate.read_group_id = item.optString("read_group_id");
        donate.read_group_name = item.optString("read_group_name");
        donate.donate_user = item.optString("donate_user");
        donate.donate_user_name = item.optString("donate_user_name");
        donate.number = item.optString("number");
        donate.lend_number = item.optString("lend_number");
        donate.create_time = item.optString("create_time");
        // borrows is required here: unlike the optional books or donateList read elsewhere, a
        // missing array makes getJSONArray throw, while an empty one gives an empty list.
        donate.borrows = BorrowDao.toBorrows(item.getJSONArray("borrows"));
        return donate;
    }
}
