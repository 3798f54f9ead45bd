// Server stand-in: the shopping cart.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

public class CartMethods {
    static void register(StandInServer s) {
        s.gateway("cart.add", CartMethods::add);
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
}
