// Server stand-in: the user.* gateway methods.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

public class UserMethods {
    static void register(StandInServer s) {
        s.gateway("user.auto_login", UserMethods::autoLogin);
        s.gateway("user.info", UserMethods::info);
        s.gateway("user.bind_device", UserMethods::bindDevice);
        s.gateway("user.edit", UserMethods::edit);
    }

    /** user_id (the stored login) -> profile, a fresh token and the wallet balance. */
    static JSONObject autoLogin(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "用户不存在");
        return ok(u.json(), new JSONObject().put("token", r.state.newToken(u.id)).put("account", u.account));
    }

    /** user_id (any user) -> profile and wallet balance. */
    static JSONObject info(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "用户不存在");
        return ok(u.json(), new JSONObject().put("account", u.account));
    }

    /** Changes the profile fields the request carries non-empty (avatar, nickname, brief, the default place). */
    static JSONObject edit(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        if (!r.param("avatar").isEmpty()) u.avatar = r.param("avatar");
        if (!r.param("nickname").isEmpty()) u.nickname = r.param("nickname");
        if (!r.param("brief").isEmpty()) u.brief = r.param("brief");
        if (!r.param("city").isEmpty()) u.city = r.param("city");
        if (!r.param("address").isEmpty()) u.address = r.param("address");
        if (!r.param("poi_id").isEmpty()) u.poi_id = r.param("poi_id");
        if (!r.param("poi_name").isEmpty()) u.poi_name = r.param("poi_name");
        if (!r.param("latitude").isEmpty()) u.latitude = r.param("latitude");
        if (!r.param("longitude").isEmpty()) u.longitude = r.param("longitude");
        return ok(u.json());
    }

    /** Stores the push registration_id for user_id. */
    static JSONObject bindDevice(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        u.registration_id = r.param("registration_id");
        return ok(u.registration_id);
    }
}
