/*
 * Fetches one page of account entries from the v3 gateway and packs them, with the account value
 * and the paging numbers, into a ShellList; returns null when ParsingJsonString.parsing rejects
 * the reply.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.ShellInfo;
import com.evvivo.h1h.model.ShellList;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShellDao extends BaseDao {

    /**
     * 账目明细
     */
    public static ShellList listAccountDetails(ShellInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetAccountDetail());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            ShellList list = new ShellList();
            list.account = json.getJSONObject("extend").optString("account");
            list.list = new ArrayList<>();

            // A reply without "result" gives an empty list instead of failing, but if the key
            // holds a non-array, getJSONArray throws.
            if (json.has("result")) {
                int length = json.getJSONArray("result").length();
                for (int i = 0; i < length; i++) {
                    ShellInfo shell = new Gson().fromJson(json.getJSONArray("result").getJSONObject(i).toString(), ShellInfo.class);

                    list.list.add(shell);
                }
            }

            // optString returns "" for a missing page field, and Integer.valueOf("") throws
            // NumberFormatException, so both pager values must be present and numeric.
            list.total_pages = Integer.valueOf(json.getJSONObject("pager").optString("total_pages"));
            list.now_page = Integer.valueOf(json.getJSONObject("pager").optString("now_page"));
            list.account = json.getJSONObject("extend").optString("account");
            return list;
        }
    }
}
