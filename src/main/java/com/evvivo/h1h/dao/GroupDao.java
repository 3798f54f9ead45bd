/*
 * Sends group (book list) requests to two back ends. One is the v3 gateway, reached with
 * HttpUtil.postSigned and checked by ParsingJsonString.parsing; the other is the v1 endpoints on
 * the second host, reached with HttpUtil.postForm or httpGet and checked by
 * ParsingJsonString.parsingV1. Each method builds its request from one toGet... method of the
 * given GroupInfo and returns null when the check fails. Otherwise it maps the "result" node to
 * models, either wholesale with Gson or field by field. Action calls on the v1 side return the
 * fixed string "success" and ignore the reply body, and parse or network errors propagate as
 * exceptions.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.model.GroupAdminInfo;
import com.evvivo.h1h.model.GroupInfo;
import com.evvivo.h1h.model.SearchInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDao extends BaseDao {

    /**
     * 获取书单详情 V3
     */
    public static GroupInfo getGroupInfo(GroupInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetGroupInfo());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            // Gson fills GroupInfo by matching JSON keys to field names: keys with no matching
            // field are dropped and fields with no key keep their defaults. getJSONObject throws
            // if "result" is not an object.
            GroupInfo group = new Gson().fromJson(json.getJSONObject("result").toString(), GroupInfo.class);
            return group;
        }
    }

    /**
     * 搜索书单 V3
     */
    public static List<SearchInfo> searchGroups(GroupInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetGroupSearch());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            List<SearchInfo> list = new ArrayList<>();
            JSONArray array = json.getJSONArray("result");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // Search hits are mapped by hand, so only four keys are read and two are renamed:
                // "description" becomes brief and "avatar" becomes image. Missing keys become
                // empty strings.
                SearchInfo searchInfo = new SearchInfo();
                searchInfo.id = array.getJSONObject(i).optString("id");
                searchInfo.name = array.getJSONObject(i).optString("name");
                searchInfo.brief = array.getJSONObject(i).optString("description");
                searchInfo.image = array.getJSONObject(i).optString("avatar");
                list.add(searchInfo);
            }
            return list;
        }
    }

    /**
     * 编辑书单 V3
     */
    public static GroupInfo editGroup(GroupInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetGroupEdit());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            // The edited group is decoded from the reply rather than taken from the argument, so
            // the caller gets the values the server returned.
            return new Gson().fromJson(json.getJSONObject("result").toString(), GroupInfo.class);
        }
    }

    /**
     * 获取推荐书单 V3
     */
    public static List<GroupInfo> getRecommendedGroups(GroupInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetGroupRecommend());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            List<GroupInfo> list = new ArrayList<>();
            JSONArray array = json.getJSONArray("result");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                GroupInfo group = new Gson().fromJson(array.getJSONObject(i).toString(), GroupInfo.class);
                list.add(group);
            }
            return list;
        }
    }

    /**
     * 获取书单书籍
     */
    public static List<BookInfo> getGroupBooks(GroupInfo info) throws Exception {
        // The v1 GET endpoints take their parameters in the URL: the string from toGetGroupBook is
        // appended straight to the path with no separator added here.
        String response = HttpUtil.httpGet("http://api2.bookapp.example/v1/drift/book/get" + info.toGetGroupBook());
        JSONObject json = new JSONObject(response);

        // v1 replies are checked with parsingV1 to match the v1 host, while gateway replies in
        // this class use parsing.
        if (!ParsingJsonString.parsingV1(json)) {
            return null;
        } else {
            List<BookInfo> list = new ArrayList<>();
            JSONArray array = json.getJSONArray("result");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                BookInfo book = new Gson().fromJson(array.getJSONObject(i).toString(), BookInfo.class);
                list.add(book);
            }
            return list;
        }
    }

    /**
     * 搜索书单书籍
     */
    public static List<BookInfo> searchGroupBooks(GroupInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetGroupSearchBook());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            List<BookInfo> list = new ArrayList<>();
            JSONArray array = json.getJSONArray("result");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                BookInfo bookInfo = new BookInfo();
                // Only isbn, title, image and author are copied; every other BookInfo field stays
                // at the default of a new BookInfo.
                bookInfo.isbn = array.getJSONObject(i).optString("isbn");
                bookInfo.title = array.getJSONObject(i).optString("title");
                bookInfo.image = array.getJSONObject(i).optString("image");
                bookInfo.author = array.getJSONObject(i).optString("author");
                list.add(bookInfo);
            }
            return list;
        }
    }

    /**
     * 获取书单详情
     */
    public static GroupInfo getGroupDetail(GroupInfo info) throws Exception {
        String response = HttpUtil.postForm("http://api2.bookapp.example/v1/readgroup/get", info.toGetGroupInfoGet());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsingV1(json)) {
            return null;
        } else {
            Gson gson = new Gson();
            // The group itself sits under result.readGroup, not directly under result, and one
            // Gson instance is reused for the group and its admins.
            GroupInfo group = gson.fromJson(json.getJSONObject("result").getJSONObject("readGroup").toString(), GroupInfo.class);
            // adminList is always set to a list, which stays empty when the reply has no "list"
            // key, so callers can iterate it without a null check.
            group.adminList = new ArrayList<>();
            if (json.getJSONObject("result").has("list")) {
                // The "list" array under result is looked up again on each pass, and getJSONArray
                // throws if that key holds something other than an array.
                for (int i = 0; i < json.getJSONObject("result").getJSONArray("list").length(); i++) {
                    GroupAdminInfo admin = gson.fromJson(json.getJSONObject("result").getJSONArray("list").getJSONObject(i).toString(), GroupAdminInfo.class);
                    group.adminList.add(admin);
                }
            }
            return group;
        }
    }

    /**
     * 设置书单管理员
     */
    public static String setGroupAdmin(GroupInfo info) throws Exception {
        String response = HttpUtil.postForm("http://api2.bookapp.example/v1/readgroup/admin/set", info.toGetGroupAdminSet());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsingV1(json)) {
            return null;
        } else {
            // Beyond the check the reply body is ignored: "success" is a fixed marker, and null
            // means the check failed.
            return "success";
        }
    }

    /**
     * 取消书单管理员
     */
    public static String unsetGroupAdmin(GroupInfo info) throws Exception {
        String response = HttpUtil.postForm("http://api2.bookapp.example/v1/readgroup/admin/unset", info.toGetGroupAdminUnset());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsingV1(json)) {
            return null;
        } else {
            return "success";
        }
    }

    /**
     * 获取书单所有成员信息
     */
    public static List<GroupAdminInfo> getGroupMembers(GroupInfo info) throws Exception {
        // Members come back as the same GroupAdminInfo type used for the admin list in
        // getGroupDetail.
        String response = HttpUtil.httpGet("http://api2.bookapp.example/v1/readgroup/member" + info.toGetGroupMember());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsingV1(json)) {
            return null;
        } else {
            Gson gson = new Gson();
            List<GroupAdminInfo> list = new ArrayList<>();
            for (int i = 0; i < json.getJSONArray("result").length(); i++) {
                list.add(gson.fromJson(json.getJSONArray("result").getJSONObject(i).toString(), GroupAdminInfo.class));
            }
            return list;
        }
    }

    /**
     * 关注书单
     */
    public static String followGroup(GroupInfo info) throws Exception {
        String response = HttpUtil.postForm("http://api2.bookapp.example/v1/readgroup/follow", info.toGetGroupFollow());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsingV1(json)) {
            return null;
        } else {
            // Follow and unfollow differ only in endpoint and payload builder; both report
            // "success" or null in the same way.
            return "success";
        }
    }

    /**
     * 取消关注书单
     */
    public static String unfollowGroup(GroupInfo info) throws Exception {
        String response = HttpUtil.postForm("http://api2.bookapp.example/v1/readgroup/unfollow", info.toGetGroupUnFollow());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsingV1(json)) {
            return null;
        } else {
            return "success";
        }
    }
}
