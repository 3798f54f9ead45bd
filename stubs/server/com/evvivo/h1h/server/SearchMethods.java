// Server stand-in: the search screen's three searches (groups, users/shops, books), and the paging
// and nearest-first helpers the list methods share.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToDoubleFunction;

public class SearchMethods {
    static void register(StandInServer s) {
        s.gateway("readgroup.search", SearchMethods::groups);
        s.gateway("user.search", SearchMethods::users);
        s.gateway("book.search", SearchMethods::books);
    }

    /** Groups whose name holds "name", page p. */
    static JSONObject groups(Req r) throws Exception {
        List<Group> found = new ArrayList<>();
        for (Group g : r.state.groups) if (g.name.contains(r.param("name"))) found.add(g);
        return paged(r, found, 10, g -> g.json(r.param("user_id")));
    }

    /** Users whose nickname holds "nickname" or whose mobile it is, page p. */
    static JSONObject users(Req r) throws Exception {
        String key = r.param("nickname");
        List<User> found = new ArrayList<>();
        for (User u : r.state.users) if (u.nickname.contains(key) || u.mobile.equals(key)) found.add(u);
        return paged(r, found, 10, u -> new JSONObject().put("id", u.id).put("nickname", u.nickname)
                .put("brief", u.brief).put("avatar", u.avatar).put("on_sale_number", "" + r.state.onSale(u.id).size()));
    }

    /** Books whose title or author holds "title", page p. */
    static JSONObject books(Req r) throws Exception {
        String key = r.param("title");
        List<Book> found = new ArrayList<>();
        for (Book b : r.state.books) if (b.title.contains(key) || b.author.contains(key)) found.add(b);
        return paged(r, found, 10, BookMethods::json);
    }

    /** Page p (from 1; "r" items a page when sent, else size) of the items as JSON; null when empty. */
    static <T> JSONArray page(Req r, List<T> items, int size, StandInServer.ToJson<T> json) throws Exception {
        size = r.intParam("r", size);
        int from = (Math.max(r.intParam("p", 1), 1) - 1) * size;
        if (from >= items.size()) return null;
        return array(items.subList(from, Math.min(from + size, items.size())), json);
    }

    /** The page, or the error "暂无数据" when it is empty (the app reads it as "nothing (more)"). */
    static <T> JSONObject paged(Req r, List<T> items, int size, StandInServer.ToJson<T> json) throws Exception {
        JSONArray page = page(r, items, size, json);
        return page == null ? fail(-1, "暂无数据") : ok(page);
    }

    /** Sorts the items nearest first to the sent latitude/longitude (unsent: unchanged). */
    static <T> List<T> nearest(Req r, List<T> items, ToDoubleFunction<T> lat, ToDoubleFunction<T> lng) {
        try {
            double la = Double.parseDouble(r.param("latitude")), ln = Double.parseDouble(r.param("longitude"));
            items.sort(Comparator.comparingDouble(t -> GroupMethods.distance(la, ln, lat.applyAsDouble(t), lng.applyAsDouble(t))));
        } catch (NumberFormatException noLocation) {
            // no position sent: state order
        }
        return items;
    }
}
