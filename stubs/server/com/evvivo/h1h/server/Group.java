// Server stand-in: a reading group (书社).
package com.evvivo.h1h.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Group {
    public String id, name, leader, avatar = "", description = "", poiName = "", address = "", city = "",
            create_time = "", use_category = "0";
    public double latitude, longitude;
    /** Ids of the users who follow the group. */
    public List<String> followers = new ArrayList<>();
    /** Ids of the users the leader made admins. */
    public List<String> admins = new ArrayList<>();

    /** The group as GroupInfo reads it; follow is "1" when the user follows it. */
    public JSONObject json(String userId) throws Exception {
        return new JSONObject().put("id", id).put("name", name).put("leader", leader).put("avatar", avatar)
                .put("description", description).put("poiName", poiName).put("address", address)
                .put("city", city).put("create_time", create_time).put("use_category", use_category)
                .put("latitude", String.valueOf(latitude)).put("longitude", String.valueOf(longitude))
                .put("follow", followers.contains(userId) ? "1" : "0");
    }

    /** As group lists read it: also members (followers), drift copies and whether the user leads it. */
    public JSONObject listJson(State s, String userId) throws Exception {
        int books = 0;
        for (DriftBook d : s.driftBooks) if (d.readGroupId.equals(id)) books++;
        return json(userId).put("member_num", String.valueOf(followers.size())).put("book_num", String.valueOf(books))
                .put("is_leader", leader.equals(userId) ? "1" : "0");
    }
}
