/*
 * Sends order requests to the v3 gateway: each method posts a payload from OrderInfo or Payment
 * with HttpUtil.postSigned and returns null when ParsingJsonString.parsing rejects the reply,
 * otherwise decoding the reply or returning a marker. The listing and detail calls decode each
 * order with Gson and then replace its goods with a freshly built list of ShoppingCarBookInfo.
 * Payment returns either a status or the raw result JSON, depending on the channel. Cancel,
 * deliver and confirm return "success", and errors propagate as exceptions.
 */
package com.evvivo.h1h.dao;

import com.evvivo.h1h.model.OrderInfo;
import com.evvivo.h1h.model.OrderList;
import com.evvivo.h1h.model.Payment;
import com.evvivo.h1h.model.ShoppingCarBookInfo;
import com.evvivo.h1h.utils.HttpUtil;
import com.evvivo.h1h.utils.ParsingJsonString;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDao extends BaseDao {

    /**
     * 订单获取V3
     */
    public static OrderList listOrders(OrderInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetOrderList());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            OrderList list = new OrderList();
            list.list = new ArrayList<>();
            int length = json.getJSONArray("result").length();
            for (int i = 0; i < length; i++) {
                JSONObject orderObj = json.getJSONArray("result").getJSONObject(i);

                // Gson decodes the order first, but goods is overwritten just below, so whatever
                // Gson put there is discarded in favour of the hand-built list.
                OrderInfo order = new Gson().fromJson(orderObj.toString(), OrderInfo.class);
                int good_length = orderObj.getJSONArray("goods").length();
                order.goods = new ArrayList<>();

                // item_num flags a single-item order: exactly one good gives 1, while zero goods
                // or two or more give 0.
                if (good_length == 1) {
                    order.item_num = 1;
                } else {
                    order.item_num = 0;
                }

                for (int j1 = 0; j1 < good_length; j1++) {
                    JSONObject goodObj = orderObj.getJSONArray("goods").getJSONObject(j1);
                    ShoppingCarBookInfo goodInfo = new ShoppingCarBookInfo();
                    // The good's id is taken from its "order_id" key, not from an "id" key;
                    // missing keys become empty strings, and number and price stay strings.
                    goodInfo.id = goodObj.optString("order_id");
                    goodInfo.goods_id = goodObj.optString("goods_id");
                    goodInfo.goods_name = goodObj.optString("goods_name");
                    goodInfo.image = goodObj.optString("image");
                    goodInfo.number = goodObj.optString("number");
                    goodInfo.price = goodObj.optString("price");
                    order.goods.add(goodInfo);
                }
                list.list.add(order);
            }
            return list;
        }
    }

    /**
     * 订单支付 V3
     */
    public static String payOrder(Payment pay) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", pay.toGetOrderPay());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            // The "balance" channel yields the reply's status text, and any other channel yields
            // the whole result object serialized as JSON. channel must not be null, since equals
            // is called on it and would throw a NullPointerException.
            if (pay.channel.equals("balance")) {
                return json.optString("status");
            } else {
                return json.getJSONObject("result").toString();
            }
        }
    }

    /**
     * 订单详情 V3
     */
    public static OrderInfo getOrderDetail(OrderInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetOrderDetail());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            OrderInfo order = new Gson().fromJson(json.getJSONObject("result").toString(), OrderInfo.class);
            order.goods = new ArrayList<>();
            // Goods here are decoded wholesale with Gson, unlike listOrders, which copies six keys
            // by hand; getJSONArray throws when the order has no "goods" array.
            int goods_len = json.getJSONObject("result").getJSONArray("goods").length();
            JSONArray goods_array = json.getJSONObject("result").getJSONArray("goods");
            for (int i = 0; i < goods_len; i++) {
                ShoppingCarBookInfo shoppingCarBookInfo = new Gson().fromJson(goods_array.getJSONObject(i).toString(), ShoppingCarBookInfo.class);

                order.goods.add(shoppingCarBookInfo);
            }
            // account comes from the reply's "extend" object, which must be present or
            // getJSONObject throws.
            order.account = json.getJSONObject("extend").optString("account");
            return order;
        }
    }

    /**
     * 取消订单 V3
     */
    public static String cancelOrder(OrderInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetOrderCancel());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            // Cancel, deliver and confirm share this pattern: the reply body is not read after the
            // check, and null signals failure.
            return "success";
        }
    }

    /**
     * 订单发货 V3
     */
    public static String deliverOrder(OrderInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetOrderDeliver());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            return "success";
        }
    }

    /**
     * 确认订单 V3
     */
    public static String confirmOrder(OrderInfo info) throws Exception {
        String response = HttpUtil.postSigned("http://api.bookapp.example/v3/gateway.php", info.toGetOrderConfirm());
        JSONObject json = new JSONObject(response);

        if (!ParsingJsonString.parsing(json)) {
            return null;
        } else {
            return "success";
        }
    }
}
