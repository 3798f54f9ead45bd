// Server stand-in: a shell package (贝壳包) a group's leader issued as a QR code: number copies of score
// shells each, free or at price + deposit yuan; each copy drawn or bought becomes a status-"1" ShellLog.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class ShellPackage {
    /** sn: the code's text ("rgqr." ...); userId: the leader who issued it; expired: months the shells last. */
    public String id, sn, userId, readGroupId, price = "0", deposit = "0", expired = "0";
    public int score, number, useNumber;
    public long createTime;

    /** As DriftScoreInfo reads it. */
    public JSONObject json(State s) throws Exception {
        return new JSONObject().put("id", id).put("sn", sn).put("userId", userId).put("readGroupId", readGroupId)
                .put("readGroupName", s.group(readGroupId).name).put("score", String.valueOf(score))
                .put("number", String.valueOf(number)).put("useNumber", String.valueOf(useNumber))
                .put("price", price).put("deposit", deposit).put("expired", expired)
                .put("createTime", String.valueOf(createTime));
    }

    boolean free() {
        return Double.parseDouble(price) + Double.parseDouble(deposit) == 0;
    }
}
