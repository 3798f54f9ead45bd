// Server stand-in: a withdrawal a user asked for; it stays pending (提现中) until paid out by hand.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class Withdrawal {
    public String id, userId, type = "1", accountNo, fullName, amount;
    /** "0" pending, "1" paid out. */
    public String status = "0";
    /** Unix seconds. */
    public long createTime;

    public JSONObject json() throws Exception {
        return new JSONObject().put("id", id).put("user_id", userId).put("account_no", accountNo)
                .put("full_name", fullName).put("amount", amount).put("account_type", type)
                .put("create_time", String.valueOf(createTime));
    }
}
