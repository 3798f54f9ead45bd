/*
 * Holds a payment request and turns it into parameters for either a recharge or an order payment.
 * A recharge needs only a channel and an amount; paying an order also needs a type and an order
 * id. Unlike the model classes, it does not extend Base and has no paging.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.HashMap;

public class Payment {

    public String channel;

    /**
     * Converted with amount + "", so 12.5 is sent as "12.5" and 10 as "10.0".
     */
    double amount;

    String type;

    String orderId;

    /**
     * Neither builder reads uid.
     */
    public String uid ;

    // 充值
    public Payment(String channel, double amount) {
        // type and orderId stay null here; toGetRechage reads neither.
        this.channel = channel;
        this.amount = amount;
    }

    // 支付
    public Payment(String channel, double amount, String type, String orderId) {
        this.channel = channel;
        this.amount = amount;
        this.type = type;
        this.orderId = orderId;
    }

    public HashMap<String, String> toGetOrderPay() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "order.pay");
        params.put("channel", channel);
        params.put("amount", amount + "");
        params.put("type", type);
        params.put("order_id", orderId);
        // The paying user is the stored user id; the uid field is not used.
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    public HashMap<String, String> toGetRechage() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "charge.get_charge");
        params.put("channel", channel);
        params.put("amount", amount + "");
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }
}
