/*
 * Handles market listing requests, all sent to the v3 gateway with HttpUtil.postSigned from
 * payloads built by MarketInfo or UserData and checked with ParsingJsonString.parsing, where a
 * failed check returns null. Detail calls decode the "result" object with Gson. List calls wrap
 * the decoded items in a MarketList together with values read from the reply's "extend" or "pager"
 * objects. Edit, delete and publish return the fixed string "success", and JSON or network errors
 * propagate as exceptions.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.MarketInfo;
import com.evvivo.h1h.model.MarketList;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class MarketDao extends BaseDao {

    /**
     * 编辑市场信息
     */
    public static String editMarket(MarketInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetMarketEdit());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            return "success";
        }
    }

    /**
     * 根据书籍获取市场信息
     */
    public static MarketList getMarketsByBook(MarketInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetMarketByBook());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            MarketList list = new MarketList();
            list.list = new ArrayList<>();
            // status is copied whatever the shape of result; optString gives "" if the key is
            // missing.
            list.status = json.optString("status");

            // optJSONArray returns null when "result" is missing or not an array, and in that case
            // list.list is set to null rather than left empty, so callers must check both the
            // MarketList and its list for null.
            if (json.optJSONArray("result") == null) {
                list.list = null;
            } else {
                int length = json.getJSONArray("result").length();
                for (int i = 0; i < length; i++) {
                    MarketInfo market = new Gson().fromJson(json.getJSONArray("result").getJSONObject(i).toString(), MarketInfo.class);
                    list.list.add(market);
                }
            }
            // "extend" is required even when there are no markets: getJSONObject throws if it is
            // absent, which aborts the whole call.
            list.cart_count = json.getJSONObject("extend").optString("cart_count");
            list.publish = json.getJSONObject("extend").optString("publish");
            return list;
        }
    }

    /**
     * 根据用户获取市场信息 V3
     */
    public static MarketList getMarketsByUser(UserData info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetMarketByUser());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            MarketList list = new MarketList();
            list.list = new ArrayList<>();

            // Unlike getMarketsByBook, a missing or non-array "result" here throws instead of
            // giving a null list.
            int length = json.getJSONArray("result").length();
            for (int i = 0; i < length; i++) {
                MarketInfo market = new Gson().fromJson(json.getJSONArray("result").getJSONObject(i).toString(), MarketInfo.class);
                list.list.add(market);
            }
            // getInt accepts a number or a numeric string and throws otherwise, so a reply without
            // pager.now_page fails the call; the total page count is not read.
            list.now_page = json.getJSONObject("pager").getInt("now_page");
            return list;
        }
    }

    /**
     * 获取市场详情 V3
     */
    public static MarketInfo getMarketInfo(MarketInfo marketInfo) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", marketInfo.toGetMarketInfo());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            return new Gson().fromJson(json.getJSONObject("result").toString(), MarketInfo.class);
        }
    }

    /**
     * 删除市场
     */
    public static String deleteMarket(MarketInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toMarketDelete());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            return "success";
        }
    }

    /**
     * 上架市场
     */
    public static String publishMarket(MarketInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toMarketOnline());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            return "success";
        }
    }

    /**
     * 获取拥有的市场
     */
    public static MarketInfo getHeldMarket(MarketInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toMarketHave());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            // Returns the single market decoded from result; a reply whose result is not an object
            // throws rather than returning null.
            return new Gson().fromJson(json.getJSONObject("result").toString(), MarketInfo.class);
        }
    }
}
