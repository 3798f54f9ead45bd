// Server stand-in: the goods (market listings) of a book near the buyer; a seller's own listings.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MarketMethods {
    static void register(StandInServer s) {
        s.gateway("goods.near", MarketMethods::near);
        s.gateway("market.have_market", MarketMethods::have);
        s.gateway("market.edit", MarketMethods::edit);
        s.gateway("market.info", MarketMethods::info);
        s.gateway("market.get_info_by_user", MarketMethods::byUser);
        s.gateway("market.delete_market", r -> shelve(r, "-1"));
        s.gateway("goods.online", r -> shelve(r, "1"));
    }

    /**
     * The goods on sale of isbn (no isbn: of every book), at the place poi_id when given, nearest first, page p; extend.cart_count = the user's cart lines,
     * extend.publish = "1" when the user sells this book too. An empty page has no result.
     */
    static JSONObject near(Req r) throws Exception {
        String userId = r.param("user_id");
        List<Goods> found = new ArrayList<>();
        String publish = "0";
        for (Goods g : r.state.goods) {
            if (!r.param("isbn").isEmpty() && !g.isbn.equals(r.param("isbn"))) continue;
            if (!r.param("poi_id").isEmpty() && !g.poi_id.equals(r.param("poi_id"))) continue;
            if (g.onSale()) found.add(g);
            if (g.shop_id.equals(userId)) publish = "1";
        }
        SearchMethods.nearest(r, found, g -> g.latitude, g -> g.longitude);
        return ok(SearchMethods.page(r, found, 10, g -> g.json(r.state)), new JSONObject()
                .put("cart_count", "" + r.state.cart(userId).size()).put("publish", publish));
    }

    /** The user's listing of isbn (on sale or not). */
    static JSONObject have(Req r) throws Exception {
        for (Goods g : r.state.goods) {
            if (g.shop_id.equals(r.param("user_id")) && g.isbn.equals(r.param("isbn"))) return ok(g.json(r.state));
        }
        return fail(-1, "未发布此书");
    }

    /** A new listing (id "0") of a known book by user_id, or the user's listing id changed; a new seller gets a shop. */
    static JSONObject edit(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        Goods g = r.state.goods(r.param("id"));
        if ("0".equals(r.param("id"))) {
            if (r.state.book(r.param("isbn")) == null) return fail(-1, "未找到该图书");
            g = new Goods();
            g.id = r.state.newId();
            g.shop_id = u.id;
            g.isbn = r.param("isbn");
            g.create_time = DriftLog.text(System.currentTimeMillis());
            r.state.goods.add(g);
        } else if (g == null || !g.shop_id.equals(u.id)) {
            return fail(-1, "没有此书");
        }
        g.price = r.param("price");
        g.number = r.intParam("number", g.number);
        g.brief = r.param("brief");
        g.poi_id = r.param("poi_id");
        g.poi_name = r.param("poi_name");
        g.city = r.param("city");
        g.address = r.param("address");
        g.latitude = number(r.param("latitude"));
        g.longitude = number(r.param("longitude"));
        if (r.state.shop(u.id) == null) {
            Shop s = new Shop();
            s.id = u.id;
            s.poi_name = g.poi_name;
            s.city = g.city;
            s.address = g.address;
            s.latitude = g.latitude;
            s.longitude = g.longitude;
            r.state.shops.add(s);
        }
        return ok(g.id);
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JSONObject info(Req r) throws Exception {
        Goods g = r.state.goods(r.param("id"));
        return g == null ? fail(-1, "没有此书") : ok(g.json(r.state));
    }

    /** All of user_id's listings, newest first, page p of 10 with "pager"; an empty page is an error. */
    static JSONObject byUser(Req r) throws Exception {
        List<Goods> mine = new ArrayList<>();
        for (Goods g : r.state.goods) if (g.shop_id.equals(r.param("user_id"))) mine.add(0, g);
        JSONArray page = SearchMethods.page(r, mine, 10, g -> g.json(r.state));
        return page == null ? fail(-1, "暂无数据")
                : ok(page).put("pager", new JSONObject().put("now_page", r.intParam("p", 1)));
    }

    /** The user's listing id taken off sale ("-1") or put back on sale ("1"). */
    static JSONObject shelve(Req r, String status) throws Exception {
        Goods g = r.state.goods(r.param("id"));
        if (g == null || !g.shop_id.equals(r.param("user_id"))) return fail(-1, "没有此书");
        g.status = status;
        return ok(g.id);
    }
}
