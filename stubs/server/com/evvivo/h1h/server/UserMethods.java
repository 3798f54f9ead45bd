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

    /** Stores the push registration_id for user_id. */
    static JSONObject bindDevice(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        u.registration_id = r.param("registration_id");
        return ok(u.registration_id);
    }
}
