// Server stand-in: the shopping cart.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CartMethods {
    static void register(StandInServer s) {
        s.gateway("cart.add", CartMethods::add);
        s.gateway("cart.cart", CartMethods::cart);
        s.gateway("cart.update", CartMethods::update);
        s.gateway("cart.delete", CartMethods::delete);
        s.gateway("cart.clear_invalid", CartMethods::clearInvalid);
    }

    /** Puts number copies of goods_id in user_id's cart (the same goods adds up); answers the cart's line count. */
    static JSONObject add(Req r) throws Exception {
        String userId = r.param("user_id");
        Goods g = r.state.goods(r.param("goods_id"));
        if (r.state.user(userId) == null) return fail(-1, "请先登录");
        if (g == null || !g.onSale()) return fail(-1, "该商品已下架");
        CartItem line = null;
        for (CartItem c : r.state.cart(userId)) if (c.goods_id.equals(g.id)) line = c;
        int number = r.intParam("number", 1) + (line == null ? 0 : line.number);
        if (number > g.number) return fail(-1, "库存不足");
        if (line == null) {
            line = new CartItem();
            line.id = r.state.newId();
            line.user_id = userId;
            line.goods_id = g.id;
            r.state.carts.add(line);
        }
        line.number = number;
        return ok(r.state.cart(userId).size());
    }

    /** user_id's cart: "valid" the lines on sale grouped by shop (ShoppingCarInfo with goods_list), "invalid" the others. */
    static JSONObject cart(Req r) throws Exception {
        Map<String, JSONObject> shops = new LinkedHashMap<>();
        JSONArray invalid = new JSONArray();
        for (CartItem c : r.state.cart(r.param("user_id"))) {
            Goods g = r.state.goods(c.goods_id);
            Book b = r.state.book(g.isbn);
            JSONObject line = new JSONObject().put("id", c.id).put("goods_id", g.id).put("goods_name", b.title)
                    .put("image", b.image).put("price", g.price).put("number", "" + c.number);
            if (!g.onSale()) {
                invalid.put(line);
                continue;
            }
            if (!shops.containsKey(g.shop_id)) {
                User seller = r.state.user(g.shop_id);
                shops.put(g.shop_id, new JSONObject().put("shop_id", g.shop_id).put("shop_name", seller.nickname)
                        .put("avatar", seller.avatar).put("base_fee", seller.base_fee).put("step_fee", seller.step_fee)
                        .put("city", g.city).put("poi_name", g.poi_name).put("address", g.address).put("goods_list", new JSONArray()));
            }
            shops.get(g.shop_id).getJSONArray("goods_list").put(line);
        }
        return ok(new JSONObject().put("valid", new JSONArray(shops.values())).put("invalid", invalid));
    }

    /** Sets the count of cart line id (1 up to the stock). */
    static JSONObject update(Req r) throws Exception {
        CartItem line = line(r.state, r.param("id"));
        if (line == null) return fail(-1, "购物车中没有该商品");
        int number = r.intParam("number", 0);
        if (number < 1 || number > r.state.goods(line.goods_id).number) return fail(-1, "库存不足");
        line.number = number;
        return ok(number);
    }

    static JSONObject delete(Req r) throws Exception {
        CartItem line = line(r.state, r.param("id"));
        if (line == null) return fail(-1, "购物车中没有该商品");
        r.state.carts.remove(line);
        return ok(line.id);
    }

    /** Drops user_id's lines whose goods are off sale. */
    static JSONObject clearInvalid(Req r) throws Exception {
        r.state.carts.removeIf(c -> c.user_id.equals(r.param("user_id")) && !r.state.goods(c.goods_id).onSale());
        return ok(r.state.cart(r.param("user_id")).size());
    }

    static CartItem line(State s, String id) {
        for (CartItem c : s.carts) if (c.id.equals(id)) return c;
        return null;
    }
}
