// Server stand-in: an order of one buyer at one shop, with the delivery address copied in.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Order {
    /** status: "-1" cancelled, "0" unpaid, "1" paid (to ship), "2" shipped, "3" received. */
    public String id, order_no, buyer, seller, status = "0", shipping_way = "1", express_no = "", express_company = "";
    public String consignee, mobile, province, city, district, address;
    public double shipping_fee, total;
    /** Unix seconds; 0 until it happens. */
    public long create_time, pay_time, deliver_time;
    public List<Line> goods = new ArrayList<>();
    /** A shell order (order.submit_qr_order): the package's code, null for goods; no order list shows it. */
    public String qr;

    /** A goods as bought: its book's title and cover, the price then, the copies. */
    public static class Line {
        public String goods_id, goods_name, image, price;
        public int number;
    }

    static String money(double amount) {
        return String.format("%.2f", amount);
    }

    /** As order.order_new and order.detail_new send it (OrderInfo's names; goods as ShoppingCarBookInfo). */
    public JSONObject json(State s) throws Exception {
        return new JSONObject().put("id", id).put("order_no", order_no).put("status", status)
                .put("buyer", buyer).put("buyer_name", s.user(buyer).nickname)
                .put("seller", seller).put("shop_name", s.user(seller).nickname)
                .put("shipping_way", shipping_way).put("shipping_fee", money(shipping_fee)).put("total", money(total))
                .put("create_time", "" + create_time).put("pay_time", "" + pay_time).put("deliver_time", "" + deliver_time)
                .put("consignee", consignee).put("mobile", mobile).put("province", province).put("city", city)
                .put("district", district).put("address", address)
                .put("express_no", express_no).put("express_company", express_company)
                .put("goods", array(goods, l -> new JSONObject().put("order_id", id).put("goods_id", l.goods_id)
                        .put("goods_name", l.goods_name).put("image", l.image).put("price", l.price).put("number", "" + l.number)));
    }
}
