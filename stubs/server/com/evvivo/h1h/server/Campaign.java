// Server stand-in: a charity campaign (活动), its organisers and likes.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Campaign {
    /** Times in seconds, as the app shows them with DateUtils. */
    public String id, user_id, title = "", content = "", start_time = "0", end_time = "0", city = "", position = "",
            address = "", image1 = "", status = "1", create_time = "0";
    /** User ids of the organisers (负责人) and of the users who liked it. */
    public List<String> organizers = new ArrayList<>(), supports = new ArrayList<>();

    /** The books it received, newest first. */
    public List<Donation> received(State s) {
        List<Donation> list = new ArrayList<>();
        for (Donation d : s.donations) if (d.activity_id.equals(id)) list.add(0, d);
        return list;
    }

    /** As activity.info and activity.activity_list send it (CampaignInfo's names). */
    public JSONObject json(State s) throws Exception {
        User owner = s.user(user_id);
        List<User> orgs = new ArrayList<>(), likes = new ArrayList<>();
        for (String id : organizers) orgs.add(s.user(id));
        for (String id : supports) likes.add(s.user(id));
        List<Donation> received = received(s);
        return new JSONObject().put("id", id).put("user_id", user_id).put("nickname", owner.nickname)
                .put("avatar", owner.avatar).put("title", title).put("content", content).put("start_time", start_time)
                .put("end_time", end_time).put("city", city).put("position", position).put("address", address)
                .put("image1", image1).put("status", status).put("create_time", create_time)
                .put("share_url", "http://www.readhub.example/activity/" + id).put("number", "" + received.size())
                .put("organizers", array(orgs, User::json)).put("supports", array(likes, User::json))
                .put("donateList", array(received, d -> d.json(s)));
    }
}
