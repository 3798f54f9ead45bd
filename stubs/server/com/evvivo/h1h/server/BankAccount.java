// Server stand-in: a bank account a user has bound for withdrawals (one per type; type "1" 储蓄卡).
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class BankAccount {
    public String id, userId, type = "1", accountNo, fullName;

    public JSONObject json() throws Exception {
        return new JSONObject().put("id", id).put("user_id", userId).put("type", type)
                .put("account_no", accountNo).put("full_name", fullName);
    }
}
