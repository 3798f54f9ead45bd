// Server stand-in: the wallet (零钱): account details, recharge charges, bank accounts and withdrawals.
package com.evvivo.h1h.server;

import static com.evvivo.h1h.server.StandInServer.array;
import static com.evvivo.h1h.server.StandInServer.fail;
import static com.evvivo.h1h.server.StandInServer.ok;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class WalletMethods {
    static final int PAGE = 10;

    static void register(StandInServer s) {
        s.gateway("user.account_detail", WalletMethods::accountDetail);
        s.gateway("charge.get_charge", WalletMethods::getCharge);
        s.gateway("user.user_account", WalletMethods::userAccount);
        s.gateway("user.bind_account", WalletMethods::bindAccount);
        s.gateway("user.withdrawalsing", WalletMethods::withdrawing);
        s.gateway("user.withdrawals", WalletMethods::withdraw);
    }

    /** The user's account details of type ("" all), newest first, page p of PAGE, with the balance. */
    static JSONObject accountDetail(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        List<AccountLog> rows = new ArrayList<>();
        for (AccountLog l : r.state.accountLogs)
            if (l.userId.equals(u.id) && (r.param("type").isEmpty() || l.type.equals(r.param("type")))) rows.add(0, l);
        int page = Math.max(r.intParam("p", 1), 1);
        List<AccountLog> shown = rows.subList(Math.min((page - 1) * PAGE, rows.size()), Math.min(page * PAGE, rows.size()));
        return ok(array(shown, AccountLog::json), new JSONObject().put("account", u.account)).put("pager", new JSONObject()
                .put("total_pages", String.valueOf((rows.size() + PAGE - 1) / PAGE)).put("now_page", String.valueOf(page)));
    }

    /** A Ping++ charge for a recharge of amount yuan by channel; unpaid, so the balance stays. */
    static JSONObject getCharge(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        BigDecimal amount = money(r.param("amount"));
        if (amount == null || amount.signum() <= 0) return fail(-1, "充值金额错误");
        Charge c = new Charge();
        c.id = "ch_" + r.state.newId();
        c.orderNo = "R" + r.state.newId();
        c.userId = u.id;
        c.channel = r.param("channel");
        c.amount = amount.movePointRight(2).longValue();
        r.state.charges.add(c);
        return ok(c.json());
    }

    /** The user's bound bank accounts and balance; an error when none is bound. */
    static JSONObject userAccount(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        List<BankAccount> list = new ArrayList<>();
        for (BankAccount b : r.state.bankAccounts) if (b.userId.equals(u.id)) list.add(b);
        if (list.isEmpty()) return fail(-1, "未设置收款账户");
        return ok(array(list, BankAccount::json), new JSONObject().put("account", u.account));
    }

    /** Binds account_no / full_name as the user's account of type, replacing the one bound before. */
    static JSONObject bindAccount(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        r.state.bankAccounts.removeIf(b -> b.userId.equals(u.id) && b.type.equals(r.param("type")));
        BankAccount b = new BankAccount();
        b.id = r.state.newId();
        b.userId = u.id;
        b.type = r.param("type");
        b.accountNo = r.param("account_no");
        b.fullName = r.param("full_name");
        r.state.bankAccounts.add(b);
        return ok(b.json());
    }

    /** The user's latest pending withdrawal; an error when none is pending. */
    static JSONObject withdrawing(Req r) throws Exception {
        Withdrawal pending = null;
        for (Withdrawal w : r.state.withdrawals)
            if (w.userId.equals(r.param("user_id")) && w.status.equals("0")) pending = w;
        if (pending == null) return fail(-1, "暂无提现记录");
        return ok(pending.json());
    }

    /** Takes amount off the balance into a pending withdrawal to account_no; refused above the balance. */
    static JSONObject withdraw(Req r) throws Exception {
        User u = r.state.user(r.param("user_id"));
        if (u == null) return fail(-1, "请先登录");
        BigDecimal amount = money(r.param("amount")), balance = money(u.account);
        if (amount == null || amount.signum() <= 0) return fail(-1, "提现金额错误");
        if (amount.compareTo(balance) > 0) return fail(-1, "余额不足");
        u.account = balance.subtract(amount).toPlainString();
        Withdrawal w = new Withdrawal();
        w.id = r.state.newId();
        w.userId = u.id;
        w.type = r.param("type");
        w.accountNo = r.param("account_no");
        w.fullName = r.param("full_name");
        w.amount = amount.toPlainString();
        w.createTime = System.currentTimeMillis() / 1000;
        r.state.withdrawals.add(w);
        AccountLog l = new AccountLog();
        l.id = r.state.newId();
        l.userId = u.id;
        l.type = "2";
        l.amount = w.amount;
        l.remark = "提现";
        l.createTime = w.createTime;
        r.state.accountLogs.add(l);
        return ok(w.json());
    }

    /** Yuan with two decimals, or null when not a number. */
    static BigDecimal money(String text) {
        try {
            return new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
