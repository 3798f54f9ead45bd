/*
 * Carries one reading group's fields as parsed from responses and turns them into request
 * parameters. Each toGet method builds a fresh result from the current fields. Some return a query
 * string starting with "?" that is appended to a URL. Others return a HashMap of form fields,
 * several of which name the remote call in a "method" entry. The current user's id comes from
 * MyApplication.userSharePre and location from locationSharePre, each read at call time with an
 * empty-string default. Paging uses now_page, and toGetGroupRecommend uses longitude and latitude,
 * all inherited from Base.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.HashMap;
import java.util.List;

public class GroupInfo extends Base {

    public String id;
    public String name;
    public String leader;
    public String avatar;
    public String description;
    public String poiName;
    public String address;
    public String city;
    public String follow;
    public String uid;
    /**
     * Target admin for toGetGroupAdminSet and toGetGroupAdminUnset; set it before calling either,
     * since both send it as userId.
     */
    public String adminId;
    public String create_time;

    public String use_category;

    /**
     * Admins of the group; no method in this class reads it.
     */
    public List<GroupAdminInfo> adminList;
    // 搜索图书
    public String title;
    // 列表：成员数、图书数、距离(米)、是否社长
    public String member_num;
    public String book_num;
    public String distance;
    public String is_leader;

    public GroupInfo() {

    }

    public GroupInfo(String id, String name, String avatar, String description) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.description = description;
    }

    /**
     * 获取读书会中的图书
     */
    public String toGetDriftBookGetHot() throws Exception {
        // Id and page are joined as plain text, so id "7" on page 2 gives "?readGroupId=7&p=2",
        // and a null id becomes the text "null".
        return "?readGroupId=" + id + "&p=" + now_page;
    }

    public HashMap<String, String> toGetGroupAdminSet() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("readGroupId", id);
        params.put("userId", adminId);
        // The leader entry is the logged-in user's id from stored preferences, not the leader
        // field; when no id is stored it is an empty string.
        params.put("leader", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    public HashMap<String, String> toGetGroupAdminUnset() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("readGroupId", id);
        // Same three entries as toGetGroupAdminSet, built independently.
        params.put("userId", adminId);
        params.put("leader", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    public String toGetGroupBook() throws Exception {
        // Builds the same string as toGetDriftBookGetHot.
        return "?readGroupId=" + id + "&p=" + now_page;
    }

    public HashMap<String, String> toGetGroupEdit() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "readgroup.edit");
        params.put("id", id);
        params.put("name", name);
        // Location is taken from locationSharePre at call time, not from the inherited latitude
        // and longitude that toGetGroupRecommend sends.
        params.put("leader", MyApplication.userSharePre.getString("userId", ""));
        params.put("description", description);
        params.put("latitude", MyApplication.locationSharePre.getString("latitude", ""));
        params.put("longitude", MyApplication.locationSharePre.getString("longitude", ""));
        params.put("avatar", avatar);
        params.put("use_category", use_category);
        return params;
    }

    public HashMap<String, String> toGetGroupFollow() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // Same two entries as toGetGroupInfoGet and toGetGroupUnFollow.
        params.put("readGroupId", id);
        params.put("userId", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    public HashMap<String, String> toGetGroupInfo() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "readgroup.info");
        params.put("id", id);
        // Uses the keys id and user_id, unlike the readGroupId/userId maps built for the other
        // group calls.
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    public HashMap<String, String> toGetGroupInfoGet() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("readGroupId", id);
        params.put("userId", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    public String toGetGroupMember() throws Exception {
        // Takes no page, unlike the book list strings.
        return "?readGroupId=" + id;
    }

    public HashMap<String, String> toGetGroupRecommend() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "readgroup.recommend_read_group");
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        params.put("p", now_page + "");
        // Coordinates come from the inherited fields, so the caller must set them first, unlike
        // toGetGroupEdit, which reads stored location.
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        return params;
    }

    public HashMap<String, String> toGetGroupSearch() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "readgroup.search");
        // Searches by the name field alone; no user id is sent.
        params.put("name", name);
        params.put("p", now_page + "");
        return params;
    }

    public HashMap<String, String> toGetGroupSearchBook() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "readgroup.search_book");
        // title is the search text, and read_group_id limits the search to this group.
        params.put("title", title);
        params.put("read_group_id", id);
        params.put("p", now_page + "");
        return params;
    }

    public HashMap<String, String> toGetGroupUnFollow() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("readGroupId", id);
        params.put("userId", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }
}
