// Server stand-in: a Ping++ charge made for a wallet recharge; nothing is paid through the stand-in.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class Charge {
    public String id, userId, orderNo, channel;
    /** In fen, as Ping++ counts. */
    public long amount;
    public boolean paid;

    public JSONObject json() throws Exception {
        return new JSONObject().put("id", id).put("object", "charge").put("order_no", orderNo)
                .put("amount", amount).put("channel", channel).put("currency", "cny").put("paid", paid);
    }
}
