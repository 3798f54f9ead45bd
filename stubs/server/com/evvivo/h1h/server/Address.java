// Server stand-in: a delivery address of a user.
package com.evvivo.h1h.server;

import org.json.JSONObject;

public class Address {
    public String id, user_id, consignee, mobile, province, city, district, address;

    /** As address.addressList sends it (AddressInfo's names). */
    public JSONObject json() throws Exception {
        return new JSONObject().put("id", id).put("user_id", user_id).put("consignee", consignee).put("mobile", mobile)
                .put("province", province).put("city", city).put("district", district).put("address", address);
    }
}
