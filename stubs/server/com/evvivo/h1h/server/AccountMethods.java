// Server stand-in: sign-in and account methods (sms.*, login, WeChat/QQ sync login and binding,
// register, reset and change password, bind info).
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

public class AccountMethods {
    static void register(StandInServer s) {
        s.gateway("sms.send_verifycode", AccountMethods::smsRegister);
        s.gateway("sms.send_get_pwd_verifycode", AccountMethods::smsKnown);
        s.gateway("sms.send_bind_verify_code", AccountMethods::smsBind);
        s.gateway("user.login", AccountMethods::login);
        s.gateway("user.sync_login", AccountMethods::syncLogin);
        s.gateway("user.bind", AccountMethods::bind);
        s.gateway("user.register", AccountMethods::register);
        s.gateway("user.reset_password", AccountMethods::resetPassword);
        s.gateway("user.modify_password", AccountMethods::modifyPassword);
        s.gateway("user.bind_info", AccountMethods::bindInfo);
        s.gateway("user.bind_sync_user", AccountMethods::bindSyncUser);
    }

    /** A code for registering: only for a mobile not yet registered. */
    static JSONObject smsRegister(Req r) throws Exception {
        if (r.state.userByMobile(r.param("mobile")) != null) return fail(-1, "该手机号已注册");
        r.server.sendSms(r.param("mobile"));
        return ok("");
    }

    /** A code for logging in or resetting the password: only for a registered mobile. */
    static JSONObject smsKnown(Req r) throws Exception {
        if (r.state.userByMobile(r.param("mobile")) == null) return fail(-1, "该手机号未注册");
        r.server.sendSms(r.param("mobile"));
        return ok("");
    }

    static JSONObject smsBind(Req r) throws Exception {
        r.server.sendSms(r.param("mobile"));
        return ok("");
    }

    /** mobile + the last code sent to it -> profile, account, token and im_token. */
    static JSONObject login(Req r) throws Exception {
        User u = r.state.userByMobile(r.param("mobile"));
        if (u == null) return fail(-1, "该手机号未注册");
        if (!codeOk(r)) return fail(-1, "验证码错误");
        return session(r, u);
    }

    /** openid -> the user it is bound to, or a success envelope with error -994 when none is. */
    static JSONObject syncLogin(Req r) throws Exception {
        User u = byOpenId(r.state, r.param("openid"));
        if (u == null) return ok(null).put("error", -994).put("info", "未找到该用户！");
        return session(r, u);
    }

    /**
     * Binds a mobile (checked by its code) to the third-party identity: to the identity's user, else
     * to the mobile's user, else to a new user. An empty mobile (skip) makes a user of the identity alone.
     */
    static JSONObject bind(Req r) throws Exception {
        String mobile = r.param("mobile");
        if (!mobile.isEmpty() && !codeOk(r)) return fail(-1, "验证码错误");
        User u = byOpenId(r.state, r.param("openid"));
        User owner = mobile.isEmpty() ? null : r.state.userByMobile(mobile);
        if (u != null && owner != null && owner != u) return fail(-1, "该手机号已绑定其他账号");
        if (u == null) u = owner;
        if (u == null) {
            u = new User();
            u.id = r.state.newId();
            u.nickname = r.param("nick");
            u.avatar = r.param("avatar");
            u.mobile = "";
            r.state.users.add(u);
        }
        if (!mobile.isEmpty()) u.mobile = mobile;
        setOpenId(u, r.param("from"), r.param("openid"));
        return ok(u.json(), new JSONObject().put("token", r.state.newToken(u.id)).put("im_token", r.state.newToken(u.id)));
    }

    /** A new user with mobile, password and nickname; the code must be the last one sent. */
    static JSONObject register(Req r) throws Exception {
        if (r.state.userByMobile(r.param("mobile")) != null) return fail(-1, "该手机号已注册");
        if (!codeOk(r)) return fail(-1, "验证码错误");
        User u = new User();
        u.id = r.state.newId();
        u.mobile = r.param("mobile");
        u.password = r.param("password");
        u.nickname = r.param("nickname");
        r.state.users.add(u);
        JSONObject result = u.json().put("uid", u.id);
        return ok(result, new JSONObject().put("token", r.state.newToken(u.id)).put("im_token", r.state.newToken(u.id)));
    }

    static JSONObject resetPassword(Req r) throws Exception {
        User u = r.state.userByMobile(r.param("mobile"));
        if (u == null) return fail(-1, "该手机号未注册");
        if (!codeOk(r)) return fail(-1, "验证码错误");
        u.password = r.param("password");
        return ok("");
    }

    static JSONObject modifyPassword(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        if (!r.param("old_password").equals(u.password)) return fail(-1, "原密码错误");
        u.password = r.param("password");
        return ok("");
    }

    /** The bound mobile (or "false") and whether QQ and WeChat are bound ("true"/"false"). */
    static JSONObject bindInfo(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        return ok(new JSONObject().put("mobile", u.mobile.isEmpty() ? "false" : u.mobile)
                .put("qq", String.valueOf(!u.qq.isEmpty())).put("wx", String.valueOf(!u.wx.isEmpty())));
    }

    /** Binds a QQ ("qq") or WeChat (any other from) identity to user_id, unless another user has it. */
    static JSONObject bindSyncUser(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        User other = byOpenId(r.state, r.param("openid"));
        if (other != null && other != u) return fail(-1, "该账号已绑定其他用户");
        setOpenId(u, r.param("from"), r.param("openid"));
        return session(r, u);
    }

    static boolean codeOk(Req r) {
        return r.param("verify_code").equals(r.server.smsCode(r.param("mobile")));
    }

    static JSONObject session(Req r, User u) throws Exception {
        return ok(u.json(), new JSONObject().put("account", u.account).put("token", r.state.newToken(u.id))
                .put("im_token", r.state.newToken(u.id)));
    }

    static User byOpenId(State state, String openId) {
        if (openId.isEmpty()) return null;
        for (User u : state.users) if (openId.equals(u.qq) || openId.equals(u.wx)) return u;
        return null;
    }

    static void setOpenId(User u, String from, String openId) {
        if (openId.isEmpty()) return;
        if ("qq".equals(from)) u.qq = openId;
        else u.wx = openId;
    }
}
