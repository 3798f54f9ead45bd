// Server stand-in: what the home screen asks besides groups: the city's banner and the version check.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HomeMethods {
    static void register(StandInServer s) {
        s.gateway("activity.recommend", HomeMethods::recommend);
        s.gateway("version.check_version", HomeMethods::checkVersion);
    }

    /** The banner ads of the sent city ("青岛" and "青岛市" are one city) in extend.index_ad. */
    static JSONObject recommend(Req r) throws Exception {
        List<Ad> ads = new ArrayList<>();
        for (Ad ad : r.state.ads) if (city(ad.city).equals(city(r.param("city")))) ads.add(ad);
        return ok(null, new JSONObject().put("index_ad", array(ads, Ad::json)));
    }

    /** The newest version when it is newer than the sent one, else an empty result (no update). */
    static JSONObject checkVersion(Req r) throws Exception {
        Version v = r.state.version;
        if (compare(v.version, r.param("version")) <= 0) return ok(new JSONObject());
        return ok(new JSONObject().put("version", v.version).put("download_url", v.download_url).put("content", v.content));
    }

    static String city(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    /** Compares dotted version numbers ("1.10" > "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
