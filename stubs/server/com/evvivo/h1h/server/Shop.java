// Server stand-in: a bookshop (店铺), a user's storefront with the same id as the user.
package com.evvivo.h1h.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Shop {
    /** The owner's user id. */
    public String id;
    public String poi_name = "", address = "", city = "";
    public double latitude, longitude;
    /** Ids of the users who follow the shop. */
    public List<String> followers = new ArrayList<>();

    public String follow(String userId) {
        return followers.contains(userId) ? "1" : "0";
    }

    /** As /v1/shop/detail sends it (ShopInfo's camelCase names). */
    public JSONObject detail(State s, String userId) throws Exception {
        User u = s.user(id);
        return new JSONObject().put("id", id).put("nickName", u.nickname).put("avatar", u.avatar)
                .put("brief", u.brief).put("follow", follow(userId)).put("city", city).put("poiName", poi_name)
                .put("address", address).put("on_sale_number", s.onSale(id).size());
    }
}
