// Server stand-in: the goods (market listings) of a book near the buyer.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MarketMethods {
    static void register(StandInServer s) {
        s.gateway("goods.near", MarketMethods::near);
    }

    /**
     * The goods on sale of isbn, nearest first, page p; extend.cart_count = the user's cart lines,
     * extend.publish = "1" when the user sells this book too. An empty page has no result.
     */
    static JSONObject near(Req r) throws Exception {
        String userId = r.param("user_id");
        List<Goods> found = new ArrayList<>();
        String publish = "0";
        for (Goods g : r.state.goods) {
            if (!g.isbn.equals(r.param("isbn"))) continue;
            if (g.onSale()) found.add(g);
            if (g.shop_id.equals(userId)) publish = "1";
        }
        SearchMethods.nearest(r, found, g -> g.latitude, g -> g.longitude);
        return ok(SearchMethods.page(r, found, 10, g -> g.json(r.state)), new JSONObject()
                .put("cart_count", "" + r.state.cart(userId).size()).put("publish", publish));
    }
}
