/*
 * Holds a shop's shipping fee settings and builds the shop.set_shipping_fee request from base_fee,
 * step_fee and shop_type.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.util.LinkedList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShippingFeeInfo extends Base{

    public String base_fee;
    public String shop_id;
    public String shop_type;
    public String step_fee;


    public LinkedList<NameValuePair> toGetShippingFee() throws Exception {

        LinkedList<NameValuePair> params = new LinkedList<>();
        params.add(new BasicNameValuePair("method", "shop.set_shipping_fee"));
        params.add(new BasicNameValuePair("base_fee", base_fee));
        params.add(new BasicNameValuePair("step_fee", step_fee));
        // shop_id is filled from the stored userId, so the shop_id field's own value is never
        // sent.
        params.add(new BasicNameValuePair("shop_id", MyApplication.userSharePre.getString("userId", "")));//用户ID
        params.add(new BasicNameValuePair("shop_type", shop_type));
        return params;
    }
}
