// Server stand-in: a user account.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class User {
    public String id, mobile, password, nickname, avatar = "", sex = "", birthday = "", city = "", brief = "",
            address = "", base_fee = "0.00", step_fee = "0.00";
    /** Wallet balance, as the app shows it ("12.50"). */
    public String account = "0.00";
    /** JPush registration id stored by user.bind_device. */
    public String registration_id = "";
    /** Bound QQ and WeChat open ids ("" when none), set by user.bind / user.bind_sync_user. */
    public String qq = "", wx = "";
    /** The default place set in the settings (user.edit): its POI id, name and coordinates. */
    public String poi_id = "", poi_name = "", latitude = "", longitude = "";

    /** The profile as user.info / user.auto_login send it in "result" (UserData's names). */
    public JSONObject json() throws Exception {
        return new JSONObject().put("id", id).put("mobile", mobile).put("nickname", nickname)
                .put("avatar", avatar).put("sex", sex).put("birthday", birthday).put("city", city)
                .put("brief", brief).put("address", address).put("base_fee", base_fee).put("step_fee", step_fee)
                .put("poi_id", poi_id).put("poi_name", poi_name);
    }
}
