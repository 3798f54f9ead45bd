// Server stand-in: placing, paying and handling orders. Paying by balance moves the buyer's money at
// once; the seller is credited when the buyer confirms receipt; a cancel refunds a paid order.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.SearchMethods.paged;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderMethods {
    static void register(StandInServer s) {
        s.gateway("order.submit", OrderMethods::submit);
        s.gateway("order.buy", OrderMethods::buy);
        s.gateway("order.pay", OrderMethods::pay);
        s.gateway("order.order_new", OrderMethods::list);
        s.gateway("user.get_order_count", OrderMethods::count);
        s.gateway("order.detail_new", OrderMethods::detail);
        s.gateway("buy.cancel_order", OrderMethods::cancel);
        s.gateway("order.deliver", OrderMethods::deliver);
        s.gateway("order.confirm", OrderMethods::confirm);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The cart lines cart_id ("61,62,") of user_id become one order per shop and leave the cart. */
    static JSONObject submit(Req r) throws Exception {
        Map<String, List<CartItem>> byShop = new LinkedHashMap<>();
        for (String id : r.param("cart_id").split(",")) {
            for (CartItem c : r.state.cart(r.param("user_id"))) {
                if (c.id.equals(id)) byShop.computeIfAbsent(r.state.goods(c.goods_id).shop_id, k -> new ArrayList<>()).add(c);
            }
        }
        Address a = r.state.address(r.param("address_id"));
        String refused = refuse(r, a, byShop.values());
        if (refused != null) return fail(-1, refused);
        JSONArray list = new JSONArray();
        double total = 0, fee = 0;
        for (List<CartItem> lines : byShop.values()) {
            Order o = place(r.state, a, lines, r.param("shipping_way"));
            r.state.carts.removeAll(lines);
            list.put(new JSONObject().put("id", o.id).put("order_no", o.order_no));
            total += o.total;
            fee += o.shipping_fee;
        }
        return ok(new JSONObject().put("order", list).put("total", Order.money(total))
                .put("shipping_fee", Order.money(fee)).put("amount", Order.money(total - fee)));
    }

    /** Buy now: number copies of goods_id for user_id, one order. */
    static JSONObject buy(Req r) throws Exception {
        CartItem line = new CartItem();
        line.user_id = r.param("user_id");
        line.goods_id = r.param("goods_id");
        line.number = r.intParam("number", 1);
        Address a = r.state.address(r.param("address_id"));
        String refused = refuse(r, a, List.of(List.of(line)));
        if (refused != null) return fail(-1, refused);
        Order o = place(r.state, a, List.of(line), r.param("shipping_way"));
        return ok(new JSONObject().put("id", o.id).put("order_no", o.order_no));
    }

    /** Why the lines can't be ordered to the address by user_id, or null. */
    static String refuse(Req r, Address a, Iterable<List<CartItem>> shops) {
        if (a == null || !a.user_id.equals(r.param("user_id"))) return "请添加收货地址";
        boolean any = false;
        for (List<CartItem> lines : shops) {
            for (CartItem c : lines) {
                Goods g = r.state.goods(c.goods_id);
                if (g == null || !g.onSale()) return "该商品已下架";
                if (c.number > g.number) return "库存不足";
                any = true;
            }
        }
        return any ? null : "请选择要支付的商品";
    }

    /** An unpaid order of the lines (one shop's goods); the copies leave the stock. Freight as the app
     *  reckons it: none when the seller's base_fee is 0, else base_fee + (copies - 1) x step_fee. */
    static Order place(State s, Address a, List<CartItem> lines, String shippingWay) {
        Order o = new Order();
        o.id = s.newId();
        o.create_time = now();
        o.order_no = o.create_time + o.id;
        o.buyer = a.user_id;
        o.seller = s.goods(lines.get(0).goods_id).shop_id;
        o.shipping_way = shippingWay;
        o.consignee = a.consignee;
        o.mobile = a.mobile;
        o.province = a.province;
        o.city = a.city;
        o.district = a.district;
        o.address = a.address;
        int copies = 0;
        for (CartItem c : lines) {
            Goods g = s.goods(c.goods_id);
            Order.Line l = new Order.Line();
            l.goods_id = g.id;
            l.goods_name = s.book(g.isbn).title;
            l.image = s.book(g.isbn).image;
            l.price = g.price;
            l.number = c.number;
            o.goods.add(l);
            o.total += Double.parseDouble(g.price) * c.number;
            copies += c.number;
            g.number -= c.number;
        }
        User seller = s.user(o.seller);
        if (Double.parseDouble(seller.base_fee) != 0) {
            o.shipping_fee = Double.parseDouble(seller.base_fee) + (copies - 1) * Double.parseDouble(seller.step_fee);
        }
        o.total += o.shipping_fee;
        s.orders.add(o);
        return o;
    }

    /** Pays user_id's unpaid orders order_id ("a,b,"): by "balance" at once (a shell order's copy goes to
     *  the buyer), or any other channel through a Ping++ charge (result), which leaves them unpaid. */
    static JSONObject pay(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        List<Order> orders = new ArrayList<>();
        double sum = 0;
        for (String id : r.param("order_id").split(",")) {
            Order o = r.state.order(id);
            if (o == null || u == null || !o.buyer.equals(u.id) || !o.status.equals("0")) return fail(-1, "订单状态已改变");
            orders.add(o);
            sum += o.total;
        }
        if (!r.param("channel").equals("balance")) {
            return ok(new JSONObject().put("id", "ch_" + r.state.newId()).put("object", "charge")
                    .put("channel", r.param("channel")).put("amount", Math.round(sum * 100))
                    .put("order_no", r.param("order_id")).put("paid", false));
        }
        if (Math.round(Double.parseDouble(u.account) * 100) < Math.round(sum * 100)) return fail(-1, "余额不足");
        for (Order o : orders) {
            credit(r.state, u, -o.total, o.qr == null ? "购书支付" : "购买贝壳");
            o.status = "1";
            o.pay_time = now();
            if (o.qr != null) ShellMethods.give(r.state, ShellMethods.pack(r.state, o.qr), u.id, "购买贝壳");
        }
        return ok(u.account);
    }

    /** The orders of buyer (or else seller) in order_status, newest first, page p. */
    static JSONObject list(Req r) throws Exception {
        List<Order> found = new ArrayList<>();
        for (Order o : mine(r)) if (o.status.equals(r.param("order_status"))) found.add(0, o);
        return paged(r, found, 10, o -> o.json(r.state));
    }

    static List<Order> mine(Req r) {
        boolean asBuyer = !r.param("buyer").isEmpty();
        List<Order> list = new ArrayList<>();
        for (Order o : r.state.orders) {
            if (o.qr == null && (asBuyer ? o.buyer.equals(r.param("buyer")) : o.seller.equals(r.param("seller")))) list.add(o);
        }
        return list;
    }

    /** How many of buyer's (or else seller's) orders wait for payment, shipping and receipt. */
    static JSONObject count(Req r) throws Exception {
        int[] counts = new int[3];
        for (Order o : mine(r)) if (o.status.matches("[012]")) counts[Integer.parseInt(o.status)]++;
        return ok(new JSONObject().put("wait_pay_count", "" + counts[0]).put("wait_deliver_count", "" + counts[1])
                .put("wait_confirm_count", "" + counts[2]));
    }

    /** Order id, with the buyer's balance in extend.account. */
    static JSONObject detail(Req r) throws Exception {
        Order o = r.state.order(r.param("id"));
        if (o == null) return fail(-1, "订单不存在");
        return ok(o.json(r.state), new JSONObject().put("account", r.state.user(o.buyer).account));
    }

    /** Cancels an order not yet received: the copies go back to stock, a paid total back to the buyer. */
    static JSONObject cancel(Req r) throws Exception {
        Order o = r.state.order(r.param("order_id"));
        if (o == null || !o.status.matches("[012]")) return fail(-1, "订单状态已改变");
        if (!o.status.equals("0")) credit(r.state, r.state.user(o.buyer), o.total, "订单取消退款");
        for (Order.Line l : o.goods) r.state.goods(l.goods_id).number += l.number;
        o.status = "-1";
        return ok(o.id);
    }

    /** The seller ships a paid order with express_no. */
    static JSONObject deliver(Req r) throws Exception {
        Order o = r.state.order(r.param("order_id"));
        if (o == null || !o.status.equals("1")) return fail(-1, "订单状态已改变");
        o.status = "2";
        o.express_no = r.param("express_no");
        o.express_company = r.param("express_company");
        o.deliver_time = now();
        return ok(o.id);
    }

    /** The buyer confirms receipt of a shipped order; the seller gets the total. */
    static JSONObject confirm(Req r) throws Exception {
        Order o = r.state.order(r.param("order_id"));
        if (o == null || !o.status.equals("2")) return fail(-1, "订单状态已改变");
        credit(r.state, r.state.user(o.seller), o.total, "售书收入");
        o.status = "3";
        return ok(o.id);
    }

    /** Adds amount (taken when negative) to the user's balance, with a line in the account details. */
    static void credit(State s, User u, double amount, String remark) {
        u.account = Order.money(Double.parseDouble(u.account) + amount);
        AccountLog l = new AccountLog();
        l.id = s.newId();
        l.userId = u.id;
        l.type = amount < 0 ? "2" : "3";
        l.amount = Order.money(Math.abs(amount));
        l.remark = remark;
        l.createTime = now();
        s.accountLogs.add(l);
    }
}
