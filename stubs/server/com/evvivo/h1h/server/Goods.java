// Server stand-in: goods (a market listing): one shop's copies of one book for sale.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class Goods {
    public String id, shop_id, isbn, price, brief = "", create_time = "";
    /** Copies in stock. */
    public int number = 1;
    /** "1" on sale, "-1" taken off sale (as MarketAdapter reads it). */
    public String status = "1";
    /** A category of the shop (Category.id), "" for none. */
    public String category_id = "";
    /** Where the copies can be had (market.edit sends the place). */
    public String poi_id = "", poi_name = "", city = "", address = "";
    public double latitude, longitude;

    public boolean onSale() {
        return "1".equals(status) && number > 0;
    }

    /** As MarketInfo reads it: the listing, its book and its seller (fees and contact). */
    public JSONObject json(State s) throws Exception {
        Book b = s.book(isbn);
        User seller = s.user(shop_id);
        return new JSONObject().put("id", id).put("isbn", isbn).put("price", price).put("number", String.valueOf(number))
                .put("brief", brief).put("status", status).put("create_time", create_time)
                .put("book_title", b.title).put("title", b.title).put("author", b.author).put("publisher", b.publisher)
                .put("pubdate", b.pubdate).put("pages", b.pages).put("image", b.image).put("book_price", b.price)
                .put("shop_id", shop_id).put("user_id", shop_id).put("shop_name", seller.nickname)
                .put("avatar", seller.avatar).put("mobile", seller.mobile)
                .put("base_fee", seller.base_fee).put("step_fee", seller.step_fee)
                .put("poi_id", poi_id).put("poi_name", poi_name).put("city", city).put("address", address)
                .put("latitude", String.valueOf(latitude)).put("longitude", String.valueOf(longitude));
    }
}
