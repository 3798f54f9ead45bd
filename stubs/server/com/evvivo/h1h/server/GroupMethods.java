// Server stand-in: the readgroup.* gateway methods.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GroupMethods {
    static final int PAGE = 10;

    static void register(StandInServer s) {
        s.gateway("readgroup.recommend_read_group", GroupMethods::recommend);
    }

    /** Page p of all groups, nearest to latitude/longitude first; an empty page is an error. */
    static JSONObject recommend(Req r) throws Exception {
        List<Group> groups = new ArrayList<>(r.state.groups);
        try {
            double lat = Double.parseDouble(r.param("latitude")), lng = Double.parseDouble(r.param("longitude"));
            groups.sort(Comparator.comparingDouble(g -> distance(lat, lng, g.latitude, g.longitude)));
        } catch (NumberFormatException noLocation) {
            // no position sent: seed order
        }
        int from = (Math.max(r.intParam("p", 1), 1) - 1) * PAGE;
        if (from >= groups.size()) return fail(-1, "暂无数据");
        String userId = r.param("user_id");
        return ok(array(groups.subList(from, Math.min(from + PAGE, groups.size())), g -> g.json(userId)));
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
