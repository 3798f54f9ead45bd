// Server stand-in: bookshops near me, a shop's page, its followers, categories and goods, its shipping fee.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.SearchMethods.page;
import static com.evvivo.h1h.server.SearchMethods.paged;
import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;
import static com.evvivo.h1h.server.StandInServer.failV1;
import static com.evvivo.h1h.server.StandInServer.okV1;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShopMethods {
    static void register(StandInServer s) {
        s.gateway("shop.near", ShopMethods::near);
        s.gateway("user.get_user_dynamic", ShopMethods::dynamic);
        s.gateway("user.search_book", ShopMethods::searchBook);
        s.gateway("shop.set_shipping_fee", ShopMethods::shippingFee);
        s.path("/shop/detail", ShopMethods::detail);
        s.path("/shop/follow", r -> follow(r, true));
        s.path("/shop/unfollow", r -> follow(r, false));
        s.path("/shop/category/list", ShopMethods::categories);
        s.path("/shop/category/goods", ShopMethods::categoryGoods);
    }

    /** Shops with goods on sale, nearest first, page p; each with up to three of its goods in "items". */
    static JSONObject near(Req r) throws Exception {
        List<Shop> shops = new ArrayList<>();
        for (Shop s : r.state.shops) if (!r.state.onSale(s.id).isEmpty()) shops.add(s);
        SearchMethods.nearest(r, shops, s -> s.latitude, s -> s.longitude);
        return paged(r, shops, 10, s -> {
            User u = r.state.user(s.id);
            List<Goods> goods = r.state.onSale(s.id);
            return new JSONObject().put("id", s.id).put("nickname", u.nickname).put("avatar", u.avatar)
                    .put("brief", u.brief).put("follow", s.follow(r.param("user_id"))).put("city", s.city)
                    .put("poi_name", s.poi_name).put("on_sale_number", "" + goods.size())
                    .put("items", array(goods.subList(0, Math.min(3, goods.size())), g -> g.json(r.state)));
        });
    }

    /** The goods on sale of user_id (a shop), "r" a page. */
    static JSONObject dynamic(Req r) throws Exception {
        return paged(r, r.state.onSale(r.param("user_id")), 12, g -> g.json(r.state));
    }

    /** The goods on sale of user_id whose book title holds "title". */
    static JSONObject searchBook(Req r) throws Exception {
        List<Goods> found = new ArrayList<>();
        for (Goods g : r.state.onSale(r.param("user_id"))) if (r.state.book(g.isbn).title.contains(r.param("title"))) found.add(g);
        return paged(r, found, 12, g -> g.json(r.state));
    }

    /** The shop owner's fees for all their goods: base_fee for the first copy, step_fee for each more ("0.00" form). */
    static JSONObject shippingFee(Req r) throws Exception {
        User u = r.state.user(r.param("shop_id"));
        if (u == null) return fail(-1, "请先登录");
        u.base_fee = String.format(Locale.ROOT, "%.2f", MarketMethods.number(r.param("base_fee")));
        u.step_fee = String.format(Locale.ROOT, "%.2f", MarketMethods.number(r.param("step_fee")));
        return ok(u.base_fee);
    }

    static JSONObject detail(Req r) throws Exception {
        Shop s = r.state.shop(r.param("id"));
        return s == null ? failV1("店铺不存在") : okV1(s.detail(r.state, r.param("userId")));
    }

    /** userId follows (or stops following) shopId; answers the new follow state. */
    static JSONObject follow(Req r, boolean follow) throws Exception {
        Shop s = r.state.shop(r.param("shopId"));
        String userId = r.param("userId");
        if (r.state.user(userId) == null) return failV1("请先登录");
        if (s == null) return failV1("店铺不存在");
        s.followers.remove(userId);
        if (follow) s.followers.add(userId);
        return okV1(s.follow(userId));
    }

    static JSONObject categories(Req r) throws Exception {
        JSONArray list = new JSONArray();
        for (Category c : r.state.categories) {
            if (c.shop_id.equals(r.param("shopId"))) list.put(new JSONObject().put("id", c.id).put("name", c.name));
        }
        return okV1(list);
    }

    /** The shop's goods on sale in category id, page p (v1 names); an empty page is an error. */
    static JSONObject categoryGoods(Req r) throws Exception {
        List<Goods> found = new ArrayList<>();
        for (Goods g : r.state.onSale(r.param("shopId"))) if (g.category_id.equals(r.param("id"))) found.add(g);
        JSONArray page = page(r, found, 12, g -> new JSONObject().put("id", g.id).put("isbn", g.isbn)
                .put("bookTitle", r.state.book(g.isbn).title).put("price", g.price).put("image", r.state.book(g.isbn).image));
        return page == null ? failV1("暂无数据") : okV1(page);
    }
}
