// Server stand-in: a user's book list (书单): its books (by ISBN) and the users who collected it.
package com.evvivo.h1h.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BookList {
    /** The place as the app sends it (strings, "" when none); tag as TagInfo names it. */
    public String id, user_id, title, brief = "", avatar = "", city = "", poi_name = "", latitude = "",
            longitude = "", tag = "", recommend = "0", create_time = "0";
    public List<String> books = new ArrayList<>(), collectors = new ArrayList<>();

    /** As BookListInfo reads it, with the owner's nickname and avatar. */
    public JSONObject json(State s) throws Exception {
        User owner = s.user(user_id);
        return new JSONObject().put("id", id).put("user_id", user_id).put("title", title).put("brief", brief)
                .put("avatar", avatar).put("city", city).put("poi_name", poi_name).put("latitude", latitude)
                .put("longitude", longitude).put("tag", tag).put("recommend", recommend)
                .put("create_time", create_time).put("book_num", String.valueOf(books.size()))
                .put("nickname", owner.nickname).put("user_avatar", owner.avatar);
    }

    /** The position; a list without one sorts last (NaN). */
    double lat() {
        return latitude.isEmpty() ? Double.NaN : Double.parseDouble(latitude);
    }

    double lng() {
        return longitude.isEmpty() ? Double.NaN : Double.parseDouble(longitude);
    }
}
