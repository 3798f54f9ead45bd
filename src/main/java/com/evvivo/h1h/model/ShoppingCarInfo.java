/*
 * Represents one shop's group of cart lines and also carries the inputs for cart and order calls.
 * The shop fields and the valid list describe a cart group. The caller sets goods_id, address_id,
 * shipping_way and number before a submit. Each builder returns a new HashMap with a "method"
 * entry, and most add the stored user id, read at call time with an empty default. Set cart_id
 * before delete, update or submit.
 */
package com.evvivo.h1h.model;

import com.evvivo.h1h.base.MyApplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ShoppingCarInfo extends Base implements Serializable {

    // cart_id,shop_name,avatar,base_fee,step_fee,

    public String cart_id;

    public String shop_id;

    public String shop_name;

    public String avatar;

    public String base_fee;

    public String step_fee;

    /**
     * totalPrice and totalFreight are plain text; no method in this class computes them.
     */
    public String totalPrice;

    public String totalFreight;

    /**
     * isInvalid is false unless assigned; no method in this class reads it.
     */
    public boolean isInvalid;

    public List<ShoppingCarBookInfo> valid;

    // 下面为提交时的额定请求
    public String goods_id;
    public String address_id;
    public String shipping_way;
    public String number;

    public String address;

    public String city;

    public String poi_name;

    public String transType;

    public ShoppingCarInfo() {

    }

    public HashMap<String, String> toGetShoppingCarAdd() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "cart.add");

        // Adds number units of goods_id for the stored user; number stays text.
        params.put("goods_id", goods_id);
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        params.put("number", number);
        return params;
    }

    public HashMap<String, String> toGetShoppingCarBuy() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "order.buy");
        // Buys goods_id directly without a cart_id, unlike toGetShoppingCarOrder.
        params.put("goods_id", goods_id);
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        params.put("address_id", address_id);
        params.put("shipping_way", shipping_way);
        params.put("number", number);
        return params;
    }

    public HashMap<String, String> toGetShoppingCarClear() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "cart.clear_invalid");
        // Sends only the user id.
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    public HashMap<String, String> toGetShoppingCarDel() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "cart.delete");
        // cart_id is sent under the key id here and in toGetShoppingCarUpdate, but under cart_id
        // in toGetShoppingCarOrder.
        params.put("id", cart_id);
        return params;
    }

    public HashMap<String, String> toGetShoppingCarList() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "cart.cart");
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        return params;
    }

    public HashMap<String, String> toGetShoppingCarOrder() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "order.submit");
        // Submits the cart entry with the chosen address and shipping way; no number or goods_id
        // is sent.
        params.put("cart_id", cart_id);
        params.put("user_id", MyApplication.userSharePre.getString("userId", ""));
        params.put("address_id", address_id);
        params.put("shipping_way", shipping_way);
        return params;
    }

    public HashMap<String, String> toGetShoppingCarUpdate() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "cart.update");
        params.put("id", cart_id);
        // number is the new quantity for the cart entry, sent as text.
        params.put("number", number);
        return params;
    }


}
