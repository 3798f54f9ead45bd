/*
 * Describes one order with its parties, shipping address, courier details and item lines, and
 * builds the parameter maps for order calls. Each builder returns a new HashMap with a "method"
 * entry and the order fields that call needs. None of them reads stored preferences, so every
 * value comes from this object or from status and now_page inherited from Base.
 */
package com.evvivo.h1h.model;

import java.util.HashMap;
import java.util.List;

public class OrderInfo extends Base {
    public String id;
    public String order_no;
    public String account;
    public String buyer;
    public String buyer_name;
    public String seller ;
    public String shop_name ;
    public String shipping_way ;
    public String create_time;
    public String pay_time;

    public String deliver_time ;
    public String province ;
    public String city ;
    public String district ;
    public String address ;
    public String mobile ;

    public String consignee ;

    public String express_company ;
    public String express_no ;
    /**
     * Unlike the String fields, item_num is an int and is 0 when never assigned.
     */
    public int item_num ;
    public String shipping_fee ;

    /**
     * Item lines of the order, typed as the same class used for cart lines.
     */
    public List<ShoppingCarBookInfo> goods ;

    public HashMap<String, String> toGetOrderCancel() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "buy.cancel_order");
        // Cancel, confirm and deliver send the order id under order_id, while toGetOrderDetail
        // sends the same id under id.
        params.put("order_id", id);
        return params;
    }
    public HashMap<String, String> toGetOrderConfirm() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "order.confirm");
        params.put("order_id", id);
        return params;
    }
    public HashMap<String, String> toGetOrderDeliver() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "order.deliver");
        params.put("order_id", id);
        // Set the courier number and company before this call; both are read as they stand.
        params.put("express_no", express_no);
        params.put("express_company", express_company);
        return params;
    }
    public HashMap<String, String> toGetOrderDetail() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "order.detail_new");
        params.put("id", id);
        return params;
    }

    public HashMap<String, String> toGetOrderList() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("method", "order.order_new");
        // Both buyer and seller are sent as they stand, and status is taken from the inherited
        // field and sent as order_status.
        params.put("buyer", buyer);
        params.put("seller", seller);
        params.put("order_status", status);
        params.put("p", now_page + "");
        return params;
    }

}
