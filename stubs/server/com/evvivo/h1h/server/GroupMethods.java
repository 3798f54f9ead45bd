// Server stand-in: reading groups (readgroup.* and bookcategory.* gateway methods, /readgroup/* paths).
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.failV1;
import static com.evvivo.h1h.server.StandInServer.ok;
import static com.evvivo.h1h.server.StandInServer.okV1;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GroupMethods {
    static final int PAGE = 10;

    static void register(StandInServer s) {
        s.gateway("readgroup.recommend_read_group", GroupMethods::recommend);
        s.gateway("readgroup.edit", GroupMethods::edit);
        s.gateway("readgroup.info", GroupMethods::info);
        s.gateway("readgroup.search_book", GroupMethods::searchBook);
        s.gateway("bookcategory.category_list", GroupMethods::categoryList);
        s.gateway("bookcategory.category", GroupMethods::categoryBooks);
        s.gateway("bookcategory.edit", GroupMethods::categoryEdit);
        s.gateway("bookcategory.move", GroupMethods::categoryMove);
        s.gateway("bookcategory.delete", GroupMethods::categoryDelete);
        s.path("/readgroup/get", GroupMethods::get);
        s.path("/readgroup/follow", r -> follow(r, true));
        s.path("/readgroup/unfollow", r -> follow(r, false));
        s.path("/readgroup/admin/set", r -> admin(r, true));
        s.path("/readgroup/admin/unset", r -> admin(r, false));
        s.path("/readgroup/member", GroupMethods::members);
    }

    /** Page p of all groups, nearest to latitude/longitude first (with distance, metres); an empty page is an error. */
    static JSONObject recommend(Req r) throws Exception {
        List<Group> groups = SearchMethods.nearest(r, new ArrayList<>(r.state.groups), g -> g.latitude, g -> g.longitude);
        return SearchMethods.paged(r, groups, PAGE, g -> {
            JSONObject json = g.listJson(r.state, r.param("user_id"));
            try {
                double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
                json.put("distance", String.valueOf(Math.round(distance(lat, lng, g.latitude, g.longitude))));
            } catch (NumberFormatException noLocation) {
                // no position sent: no distance
            }
            return json;
        });
    }

    /**
     * id "0" creates a group led by the sender ("leader"), who follows it, with a "未分类" category;
     * it needs a name, a description and a position. Another id edits that group (leader or admin
     * only); a field sent empty keeps its value.
     */
    static JSONObject edit(Req r) throws Exception {
        State s = r.state;
        User leader = s.user(r.param("leader"));
        if (leader == null) return fail(-1, "请先登录");
        Group g;
        if (r.param("id").equals("0")) {
            if (r.param("name").trim().isEmpty()) return fail(-1, "请填写书社名称");
            if (r.param("description").trim().isEmpty()) return fail(-1, "请填写书社简介");
            if (r.param("latitude").isEmpty() || r.param("longitude").isEmpty()) return fail(-1, "请选择书社位置");
            g = new Group();
            g.id = s.newId();
            g.leader = leader.id;
            g.city = leader.city;
            g.create_time = DriftLog.text(System.currentTimeMillis());
            g.followers.add(leader.id);
            s.groups.add(g);
            GroupCategory none = new GroupCategory();
            none.id = s.newId();
            none.read_group_id = g.id;
            none.category_name = "未分类";
            s.groupCategories.add(none);
        } else {
            g = s.group(r.param("id"));
            if (g == null) return fail(-1, "书社不存在");
            if (!g.leader.equals(leader.id) && !g.admins.contains(leader.id)) return fail(-1, "没有权限");
        }
        if (!r.param("name").isEmpty()) g.name = r.param("name");
        if (!r.param("description").isEmpty()) g.description = r.param("description");
        if (!r.param("avatar").isEmpty()) g.avatar = r.param("avatar");
        if (!r.param("use_category").isEmpty()) g.use_category = r.param("use_category");
        if (!r.param("latitude").isEmpty()) g.latitude = Double.parseDouble(r.param("latitude"));
        if (!r.param("longitude").isEmpty()) g.longitude = Double.parseDouble(r.param("longitude"));
        return ok(g.listJson(s, leader.id));
    }

    /** The group (id) as lists show it, for user_id. */
    static JSONObject info(Req r) throws Exception {
        Group g = r.state.group(r.param("id"));
        return g == null ? fail(-1, "书社不存在") : ok(g.listJson(r.state, r.param("user_id")));
    }

    /** Page p of the group's books whose title holds the sent title; an empty page is an error. */
    static JSONObject searchBook(Req r) throws Exception {
        return SearchMethods.paged(r, DriftMethods.titles(r.state, r.param("read_group_id"),
                d -> r.state.book(d.isbn).title.contains(r.param("title"))), PAGE, DriftMethods::book);
    }

    /** The group's categories, its "未分类" first. */
    static JSONObject categoryList(Req r) throws Exception {
        List<GroupCategory> list = new ArrayList<>();
        for (GroupCategory c : r.state.groupCategories) if (c.read_group_id.equals(r.param("read_group_id"))) list.add(c);
        return ok(array(list, c -> new JSONObject().put("id", c.id).put("read_group_id", c.read_group_id)
                .put("category_name", c.category_name)));
    }

    /** Page p of the books of one category of the group; none is an error. */
    static JSONObject categoryBooks(Req r) throws Exception {
        List<Book> books = DriftMethods.titles(r.state, r.param("read_group_id"), d -> d.category.equals(r.param("category_id")));
        return SearchMethods.paged(r, books, PAGE, DriftMethods::book);
    }

    /** The group (as lists show it, with follow for userId) and its admins. */
    static JSONObject get(Req r) throws Exception {
        Group g = r.state.group(r.param("readGroupId"));
        if (g == null) return failV1("书社不存在");
        JSONArray admins = new JSONArray();
        for (String id : g.admins) admins.put(member(r.state.user(id)));
        return okV1(new JSONObject().put("readGroup", g.listJson(r.state, r.param("userId"))).put("list", admins));
    }

    /** A user as the admin and member lists read it (GroupAdminInfo). */
    static JSONObject member(User u) throws Exception {
        return new JSONObject().put("id", u.id).put("userId", u.id).put("nickName", u.nickname)
                .put("avatar", u.avatar).put("mobile", u.mobile);
    }

    /** The group's members: the users who follow it. */
    static JSONObject members(Req r) throws Exception {
        Group g = r.state.group(r.param("readGroupId"));
        if (g == null) return failV1("书社不存在");
        List<User> users = new ArrayList<>();
        for (String id : g.followers) users.add(r.state.user(id));
        return okV1(array(users, GroupMethods::member));
    }

    /** The group's leader (sent as "leader") makes userId an admin, or no longer one. */
    static JSONObject admin(Req r, boolean set) throws Exception {
        Group g = r.state.group(r.param("readGroupId"));
        if (g == null) return failV1("书社不存在");
        if (!g.leader.equals(r.param("leader"))) return failV1("只有社长可以设置管理员");
        User u = r.state.user(r.param("userId"));
        if (u == null) return failV1("用户不存在");
        if (set && (u.id.equals(g.leader) || g.admins.contains(u.id))) return failV1("该用户已是管理员");
        g.admins.remove(u.id);
        if (set) g.admins.add(u.id);
        return okV1(null);
    }

    /** id "0" adds a category named category_name to the group; another id renames that category. */
    static JSONObject categoryEdit(Req r) throws Exception {
        String name = r.param("category_name").trim();
        if (name.isEmpty()) return fail(-1, "请输入分类名");
        GroupCategory c;
        if (r.param("id").equals("0")) {
            if (r.state.group(r.param("read_group_id")) == null) return fail(-1, "书社不存在");
            c = new GroupCategory();
            c.id = r.state.newId();
            c.read_group_id = r.param("read_group_id");
            r.state.groupCategories.add(c);
        } else {
            c = category(r.state, r.param("id"));
            if (c == null) return fail(-1, "分类不存在");
        }
        c.category_name = name;
        return ok(new JSONObject().put("id", c.id).put("category_name", c.category_name));
    }

    /** The group's copies of the sent isbns (comma-separated) go into target_category, one of the group's. */
    static JSONObject categoryMove(Req r) throws Exception {
        GroupCategory target = category(r.state, r.param("target_category"));
        if (target == null || !target.read_group_id.equals(r.param("read_group_id"))) return fail(-1, "分类不存在");
        List<String> isbns = List.of(r.param("isbn").split(","));
        for (DriftBook d : r.state.driftBooks) {
            if (d.readGroupId.equals(target.read_group_id) && isbns.contains(d.isbn)) d.category = target.id;
        }
        return ok(null);
    }

    /** Deletes the category; its copies go back to the group's "未分类" (the first category), which stays. */
    static JSONObject categoryDelete(Req r) throws Exception {
        GroupCategory c = category(r.state, r.param("category_id"));
        if (c == null) return fail(-1, "分类不存在");
        GroupCategory none = null;
        for (GroupCategory f : r.state.groupCategories) if (none == null && f.read_group_id.equals(c.read_group_id)) none = f;
        if (none == c) return fail(-1, "未分类不能删除");
        for (DriftBook d : r.state.driftBooks) if (d.category.equals(c.id)) d.category = none.id;
        r.state.groupCategories.remove(c);
        return ok(null);
    }

    static GroupCategory category(State s, String id) {
        for (GroupCategory c : s.groupCategories) if (c.id.equals(id)) return c;
        return null;
    }

    /** userId starts (or stops) following the group. */
    static JSONObject follow(Req r, boolean follow) throws Exception {
        Group g = r.state.group(r.param("readGroupId"));
        if (g == null) return failV1("书社不存在");
        if (r.state.user(r.param("userId")) == null) return failV1("请先登录");
        g.followers.remove(r.param("userId"));
        if (follow) g.followers.add(r.param("userId"));
        return okV1(null);
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
