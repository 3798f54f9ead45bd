// Server stand-in: the activity.* gateway methods of the campaign screens (the list, detail, likes,
// create/edit, received books). There is no review here: a campaign is listed as soon as it is sent.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignMethods {
    static void register(StandInServer s) {
        s.gateway("activity.activity_list", CampaignMethods::list);
        s.gateway("activity.info", CampaignMethods::info);
        s.gateway("activity.support", CampaignMethods::support);
        s.gateway("activity.edit", CampaignMethods::edit);
        s.gateway("activity.donate", CampaignMethods::donate);
        s.gateway("activity.donate_list", CampaignMethods::donateList);
    }

    /** All campaigns, newest first, page p of 10. */
    static JSONObject list(Req r) throws Exception {
        List<Campaign> all = new ArrayList<>(r.state.campaigns);
        Collections.reverse(all);
        return SearchMethods.paged(r, all, 10, c -> c.json(r.state));
    }

    static JSONObject info(Req r) throws Exception {
        Campaign c = r.state.campaign(r.param("activity_id"));
        return c == null ? fail(-1, "活动不存在") : ok(c.json(r.state));
    }

    /** A like of user_id, or its withdrawal when there is one; answers the campaign. */
    static JSONObject support(Req r) throws Exception {
        Campaign c = r.state.campaign(r.param("activity_id"));
        User u = r.state.user(r.param("user_id"));
        if (c == null) return fail(-1, "活动不存在");
        if (u == null) return fail(-1, "请先登录");
        if (!c.supports.remove(u.id)) c.supports.add(u.id);
        return ok(c.json(r.state));
    }

    /** A new campaign of user_id (no id) or a change to one of theirs; organisers are sent by mobile and
     *  must be users. Only the first picture comes ("image"). Answers the campaign's id. */
    static JSONObject edit(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        Campaign c = r.param("id").isEmpty() ? new Campaign() : r.state.campaign(r.param("id"));
        if (c == null || c.id != null && !c.user_id.equals(u.id)) return fail(-1, "无权编辑该活动");
        List<String> organizers = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            String mobile = r.param("organizer_" + i);
            if (mobile.isEmpty()) continue;
            User o = r.state.userByMobile(mobile);
            if (o == null) return fail(-1, "负责人" + mobile + "未注册");
            organizers.add(o.id);
        }
        if (c.id == null) {
            c.id = r.state.newId();
            c.user_id = u.id;
            c.create_time = now();
            r.state.campaigns.add(c);
        }
        c.title = r.param("title");
        c.content = r.param("content");
        c.start_time = r.param("start_time");
        c.end_time = r.param("end_time");
        c.city = r.param("city");
        c.position = r.param("position");
        c.address = r.param("address");
        c.image1 = r.param("image");
        c.organizers = organizers;
        return ok(c.id);
    }

    /** One book (isbn) from the donor with this mobile, received by user_id: the campaign's owner or an organiser. */
    static JSONObject donate(Req r) throws Exception {
        Campaign c = r.state.campaign(r.param("activity_id"));
        String receiver = r.param("user_id");
        if (c == null) return fail(-1, "活动不存在");
        if (!c.user_id.equals(receiver) && !c.organizers.contains(receiver)) return fail(-1, "只有活动负责人可以接收图书");
        Donation d = new Donation();
        d.id = r.state.newId();
        d.activity_id = c.id;
        d.receiver = receiver;
        d.mobile = r.param("mobile");
        d.isbn = r.param("isbn");
        d.create_time = now();
        r.state.donations.add(d);
        return ok(d.json(r.state));
    }

    /** The campaign's received books, newest first, page p of 10. */
    static JSONObject donateList(Req r) throws Exception {
        Campaign c = r.state.campaign(r.param("activity_id"));
        if (c == null) return fail(-1, "活动不存在");
        return SearchMethods.paged(r, c.received(r.state), 10, d -> d.json(r.state));
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
