// Server stand-in: one line of a user's wallet account details (零钱明细): a recharge, an expense or an income.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class AccountLog {
    /** type "1" 充值, "2" 支出, "3" 收入 (the filters of WalletDetailActivity); amount as shown ("12.50"). */
    public String id, userId, type, amount, remark = "";
    /** Unix seconds. */
    public long createTime;

    /** As user.account_detail lists it (ShellInfo's names). */
    public JSONObject json() throws Exception {
        return new JSONObject().put("id", id).put("uid", userId).put("type", type)
                .put("type_text", type.equals("1") ? "充值" : type.equals("2") ? "支出" : "收入")
                .put("amount", amount).put("remark", remark).put("create_time", String.valueOf(createTime));
    }
}
