// Server stand-in: the users' delivery addresses.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AddressMethods {
    static void register(StandInServer s) {
        s.gateway("address.addressList", AddressMethods::list);
        s.gateway("address.edit", AddressMethods::edit);
        s.gateway("address.del", AddressMethods::del);
    }

    /** user_id's addresses, oldest first (no "result" at all when there are none, which the app reads as
     *  none), and the user's default place in extend.poi_id. */
    static JSONObject list(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        List<Address> mine = new ArrayList<>();
        for (Address a : r.state.addresses) if (a.user_id.equals(u.id)) mine.add(a);
        return ok(mine.isEmpty() ? null : array(mine, Address::json), new JSONObject().put("poi_id", u.poi_id));
    }

    /** Adds (address_id "0") or changes one of user_id's addresses; answers its id. */
    static JSONObject edit(Req r) throws Exception {
        String userId = r.param("user_id");
        if (r.state.user(userId) == null) return fail(-1, "请先登录");
        Address a = r.state.address(r.param("address_id"));
        if ("0".equals(r.param("address_id"))) {
            a = new Address();
            a.id = r.state.newId();
            a.user_id = userId;
            r.state.addresses.add(a);
        } else if (a == null || !a.user_id.equals(userId)) {
            return fail(-1, "收货地址不存在");
        }
        a.consignee = r.param("consignee");
        a.mobile = r.param("mobile");
        a.province = r.param("province");
        a.city = r.param("city");
        a.district = r.param("district");
        a.address = r.param("address");
        return ok(a.id);
    }

    static JSONObject del(Req r) throws Exception {
        Address a = r.state.address(r.param("address_id"));
        if (a == null) return fail(-1, "收货地址不存在");
        r.state.addresses.remove(a);
        return ok(a.id);
    }
}
