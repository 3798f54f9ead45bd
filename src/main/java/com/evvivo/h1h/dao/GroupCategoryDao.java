/*
 * Wraps the category requests of the v3 gateway: each method posts the payload built by one
 * toGet... method of the given GroupCategoryInfo to the same gateway URL with HttpUtil.postSigned,
 * parses the reply as a JSONObject and lets ParsingJsonString.parsing decide whether to go on.
 * When that check fails every method returns null, so callers must treat null as failure.
 * Otherwise the list methods turn each element of the "result" array into a model with Gson, and
 * the edit, delete and remove calls hand back the reply's "status" text. Network and JSON errors
 * are not caught and reach the caller as exceptions.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.GroupCategoryInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupCategoryDao extends BaseDao {

    // 查询分类
    public static List<GroupCategoryInfo> listCategories(GroupCategoryInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetCategoryList());
        // The JSONObject constructor throws if the reply is not a JSON object, so a non-JSON body
        // surfaces as an exception rather than as null.
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            List<GroupCategoryInfo> list = new ArrayList<>();
            // getJSONArray throws when "result" is missing or not an array; an empty array yields
            // an empty, non-null list.
            int length = json.getJSONArray("result").length();
            for (int i = 0; i < length; i++) {
                GroupCategoryInfo category = new Gson().fromJson(json.getJSONArray("result").getJSONObject(i).toString(), GroupCategoryInfo.class);
                list.add(category);
            }
            return list;
        }
    }

    // 编辑分类
    public static String editCategory(GroupCategoryInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetCategoryEdit());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            // optString yields an empty string when "status" is absent, so a reply that passes the
            // check but has no status gives "" and not null.
            return json.optString("status");
        }
    }

    // 删除分类
    public static String deleteCategory(GroupCategoryInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetCategoryDelete());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            return json.optString("status");
        }
    }

    // 移除分类
    public static String removeCategory(GroupCategoryInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetCategoryRemove());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            return json.optString("status");
        }
    }

    // 查询分类书单
    public static List<BookInfo> listCategoryBooks(GroupCategoryInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetCategoryBook());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            List<BookInfo> list = new ArrayList<>();
            int length = json.getJSONArray("result").length();
            for (int i = 0; i < length; i++) {
                BookInfo book = new Gson().fromJson(json.getJSONArray("result").getJSONObject(i).toString(), BookInfo.class);
                list.add(book);
            }
            return list;
        }
    }
}
