// Server stand-in: shell packages. A group's leader issues one as a QR code (/drift/qr/set, whose image
// /drift/qr/image draws); a member scans it (/drift/readgroup/qr/scan) and draws a free copy
// (/drift/score/draw) or orders a paid one (order.submit_qr_order, paid through order.pay); the leader
// sees the group's shells and packages (/drift/score/readgroup/detail).
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.failV1;
import static com.evvivo.h1h.server.StandInServer.ok;
import static com.evvivo.h1h.server.StandInServer.okV1;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public class ShellMethods {
    static void register(StandInServer s) {
        s.path("/drift/qr/set", ShellMethods::set);
        s.image("/drift/qr/image", ShellMethods::image);
        s.path("/drift/readgroup/qr/scan", ShellMethods::scan);
        s.path("/drift/score/draw", ShellMethods::draw);
        s.gateway("order.submit_qr_order", ShellMethods::submit);
        s.path("/drift/score/readgroup/detail", ShellMethods::groupDetail);
    }

    static ShellPackage pack(State s, String sn) {
        for (ShellPackage p : s.shellPackages) if (p.sn.equals(sn)) return p;
        return null;
    }

    /** The leader (userId) of readGroupId issues number copies of score shells at price + deposit, lasting expired months. */
    static JSONObject set(Req r) throws Exception {
        Group g = r.state.group(r.param("readGroupId"));
        if (g == null || !g.leader.equals(r.param("userId"))) return failV1("只有社长可以发放贝壳");
        ShellPackage p = new ShellPackage();
        p.score = r.intParam("score", 0);
        p.number = r.intParam("number", 0);
        if (p.score <= 0 || p.number <= 0) return failV1("请先将信息填写完整");
        p.id = r.state.newId();
        p.sn = "rgqr." + UUID.randomUUID().toString().substring(0, 8);
        p.userId = g.leader;
        p.readGroupId = g.id;
        p.price = r.param("price");
        p.deposit = r.param("deposit");
        p.expired = r.param("expired");
        p.createTime = System.currentTimeMillis();
        r.state.shellPackages.add(p);
        return okV1(p.json(r.state));
    }

    /** The code qr as a PNG QR image. */
    static byte[] image(Req r) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(r.param("qr"), BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** The package whose code qr is. */
    static JSONObject scan(Req r) throws Exception {
        ShellPackage p = pack(r.state, r.param("qr"));
        return p == null ? failV1("二维码无效") : okV1(p.json(r.state));
    }

    /** userId draws a copy of the free package qr. */
    static JSONObject draw(Req r) throws Exception {
        ShellPackage p = pack(r.state, r.param("qr"));
        if (p == null || r.state.user(r.param("userId")) == null) return failV1("二维码无效");
        if (p.useNumber >= p.number) return failV1("贝壳已领完");
        if (!p.free()) return failV1("该贝壳需付费购买");
        give(r.state, p, r.param("userId"), "领取贝壳");
        return okV1(null);
    }

    /** A copy of the package goes to the user: the package's shells join the user's balance in its group. */
    static void give(State s, ShellPackage p, String userId, String remark) {
        p.useNumber++;
        ShellLog l = new ShellLog();
        l.id = s.newId();
        l.userId = userId;
        l.readGroupId = p.readGroupId;
        l.score = p.score;
        l.remark = remark;
        l.createTime = System.currentTimeMillis();
        l.status = "1";
        l.price = p.price;
        l.deposit = p.deposit;
        l.expired = p.expired;
        s.shellLogs.add(l);
    }

    /** An unpaid order of user_id for a copy of the paid package qr; order.pay hands the copy over once paid. */
    static JSONObject submit(Req r) throws Exception {
        ShellPackage p = pack(r.state, r.param("qr"));
        if (p == null || r.state.user(r.param("user_id")) == null) return fail(-1, "二维码无效");
        if (p.useNumber >= p.number) return fail(-1, "贝壳已领完");
        Order o = new Order();
        o.id = r.state.newId();
        o.create_time = OrderMethods.now();
        o.order_no = o.create_time + o.id;
        o.buyer = r.param("user_id");
        o.seller = r.state.group(p.readGroupId).leader;
        o.qr = p.sn;
        o.total = Double.parseDouble(p.price) + Double.parseDouble(p.deposit);
        r.state.orders.add(o);
        return ok(new JSONObject().put("id", o.id).put("order_no", o.order_no).put("total", Order.money(o.total)));
    }

    /** The shells the group's members hold, and page p of its shell changes and issued packages, newest first. */
    static JSONObject groupDetail(Req r) throws Exception {
        String groupId = r.param("readGroupId");
        int score = 0;
        List<JSONObject> lines = new ArrayList<>();
        for (ShellLog l : r.state.shellLogs) {
            if (!l.readGroupId.equals(groupId)) continue;
            score += l.score;
            lines.add(line(r.state, l.remark, l.score, l.createTime, l.userId));
        }
        for (ShellPackage p : r.state.shellPackages) {
            if (p.readGroupId.equals(groupId)) lines.add(line(r.state, "发放贝壳包（已领" + p.useNumber + "/" + p.number + "份）",
                    p.score, p.createTime, p.userId));
        }
        lines.sort(Comparator.comparingLong(l -> -l.optLong("createTime")));
        JSONArray page = SearchMethods.page(r, lines, DriftMethods.PAGE, l -> l);
        return okV1(new JSONObject().put("score", score).put("list", page == null ? new JSONArray() : page));
    }

    static JSONObject line(State s, String remark, int score, long time, String userId) throws Exception {
        return new JSONObject().put("remark", remark).put("score", String.valueOf(score))
                .put("createTime", String.valueOf(time)).put("userNick", s.user(userId).nickname);
    }
}
