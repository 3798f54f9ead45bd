/*
 * Exercises the wallet screens against the fake server. It covers the balance, the account log
 * with paging and type filter, and a WeChat recharge that is cancelled and leaves its charge
 * unpaid. For withdrawals it covers binding a bank card, the form's amount limits, the server's
 * own balance check, a missing phone number and a double tap. Each test reaches the wallet of a
 * seeded user through the 我的 screen and waits for the balance the server holds. The withdraw tests
 * start from withdrawForm, which seeds a bound card for user 1 and waits for the 52.00 balance.
 * Asserts read both the screens and the server state.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.MineTest.openMine;
import static com.evvivo.h1h.MineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.dao.BaseDao;
import com.evvivo.h1h.server.AccountLog;
import com.evvivo.h1h.server.BankAccount;
import com.evvivo.h1h.server.Charge;
import com.evvivo.h1h.server.User;
import com.evvivo.h1h.server.Withdrawal;
import com.evvivo.h1h.view.BindMobileActivity;
import com.evvivo.h1h.view.MineActivity;
import com.evvivo.h1h.view.RechargeActivity;
import com.evvivo.h1h.view.WalletActivity;
import com.evvivo.h1h.view.WalletBankActivity;
import com.evvivo.h1h.view.WalletDetailActivity;
import com.evvivo.h1h.view.WalletWithdrawActivity;
import com.evvivo.h1h.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Wallet and its account details, recharge, withdraw. */
public class WalletTest extends AppTestBase {

    @Test
    public void walletShowsBalanceAndDetailsByType() {
        WalletActivity wallet = openWallet("13800000001");
        wallet.findViewById(R.id.detailRt).performClick();
        WalletDetailActivity detail = next(wallet, WalletDetailActivity.class);
        ListView list = list(detail);
        // User 1 starts with three log entries: the top one is spending of 10.00 on a purchase and
        // the last is a recharge.
        waitFor(() -> list.getCount() == 3);
        assertEquals("支出", row(list, 0, R.id.typeTx));
        assertEquals("购买《山海经》", row(list, 0, R.id.nameTx));
        assertEquals("10.00", row(list, 0, R.id.priceTx));
        assertEquals("充值", row(list, 2, R.id.typeTx));
        // With entries present, the empty-state view stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.noShellRt).getVisibility());

        detail.findViewById(R.id.more).performClick();
        // The filter menu opens as a popup window, so its item is reached through the
        // application's latest popup rather than the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.incomeTx).performClick();
        // The income filter leaves one of the three entries, the sale.
        waitFor(() -> list(detail).getCount() == 1);
        assertEquals("售出《海边的小书店》", row(list(detail), 0, R.id.nameTx));
    }

    @Test
    public void detailsPageUpAndBackToFirstPage() throws Exception {
        // Adds nine income entries for user 1 with ids 60 to 68, bringing the log to twelve; log()
        // makes createTime grow with the id.
        for (int i = 0; i < 9; i++) server.state.accountLogs.add(log("6" + i, "3", "1.00", "收入" + i));
        WalletActivity wallet = openWallet("13800000001");
        wallet.findViewById(R.id.detailRt).performClick();
        WalletDetailActivity detail = next(wallet, WalletDetailActivity.class);
        PullToRefreshListView pull = detail.findViewById(R.id.mylist);
        // The first page holds ten rows, and the newest entry, id 68, comes first.
        waitFor(() -> list(detail).getCount() == 10);
        assertEquals("收入8", row(list(detail), 0, R.id.nameTx));
        detail.onPullUpToRefresh(pull);
        // The second page appends the remaining two, with the oldest seeded entry last at index
        // 11.
        waitFor(() -> list(detail).getCount() == 12);
        assertEquals("支付宝充值", row(list(detail), 11, R.id.nameTx));
        detail.onPullUpToRefresh(pull); // past the last page: the rows stay
        settle(); // page 3's reply handled
        // Three requests in all: two pages and an empty third, which leaves the twelve rows as
        // they were.
        assertEquals(3, served("user.account_detail"));
        assertEquals(12, list(detail).getCount());
        // Pulling down reloads from page one, replacing the twelve rows with the first ten instead
        // of appending.
        detail.onPullDownToRefresh(pull);
        waitFor(() -> list(detail).getCount() == 10);
    }

    @Test
    public void noDetailsShowsEmptyState() {
        WalletActivity wallet = openWallet("13800000002");
        // User 2 has a balance of 0.00 and no log entries.
        assertEquals("0.00", text(wallet, R.id.balanceTx));
        wallet.findViewById(R.id.detailRt).performClick();
        WalletDetailActivity detail = next(wallet, WalletDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.noShellRt).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rechargeIsLeftUnpaidAndBalanceStays() {
        WalletActivity wallet = openWallet("13800000001");
        wallet.findViewById(R.id.rechargeRt).performClick();
        RechargeActivity recharge = next(wallet, RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.rechargeEt)).setText("20");
        recharge.findViewById(R.id.wechatRt).performClick();
        recharge.findViewById(R.id.rechargeBtn).performClick();
        // The one-element array lets the lambda keep the result it fetched, since a lambda can
        // only write to a local through such a holder.
        ShadowActivity.IntentForResult[] pay = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (pay[0] = shadowOf(recharge).getNextStartedActivityForResult()) != null
                && WXPayEntryActivity.class.getName().equals(pay[0].intent.getComponent().getClassName()));
        // Builds the payment screen from the started intent and hands its result code and intent
        // back to the recharge screen, as a return from it would; here that result is a cancel,
        // which the recharge screen reports in an alert.
        WXPayEntryActivity ping = Robolectric.buildActivity(WXPayEntryActivity.class, pay[0].intent).setup().get();
        shadowOf(recharge).receiveResult(pay[0].intent, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        assertEquals("取消充值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // 20 yuan is stored as 2000, in cents, on the wx channel. The charge id travels in the
        // intent's charge extra, and the balance stays 52.00 because nothing was paid.
        Charge charge = server.state.charges.get(0);
        assertTrue(pay[0].intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains(charge.id));
        assertEquals(2000, charge.amount);
        assertEquals("wx", charge.channel);
        assertFalse(charge.paid);
        assertEquals("52.00", server.state.user("1").account);
    }

    @Test
    public void rechargeAmountMustBeGiven() {
        WalletActivity wallet = openWallet("13800000001");
        wallet.findViewById(R.id.rechargeRt).performClick();
        RechargeActivity recharge = next(wallet, RechargeActivity.class);
        EditText amount = recharge.findViewById(R.id.rechargeEt);
        // An empty field, then 0, then 10000: each tap is refused with its own toast and no charge
        // is created, so 10000 is already over the limit.
        recharge.findViewById(R.id.rechargeBtn).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        amount.setText("0");
        recharge.findViewById(R.id.rechargeBtn).performClick();
        assertEquals("充值金额最小为0.01", ShadowToast.getTextOfLatestToast());
        amount.setText("10000");
        recharge.findViewById(R.id.rechargeBtn).performClick();
        assertEquals("最多可充值10000元", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.charges.isEmpty());
    }

    @Test
    public void withdrawToNewBankAccountTakesAmountOffBalance() {
        WalletActivity wallet = openWallet("13800000001");
        // The withdraw tap waits on the binding state; bindMobileTx going GONE shows it has loaded
        // for a user with a phone.
        waitFor(() -> wallet.findViewById(R.id.bindMobileTx).getVisibility() == View.GONE);
        wallet.findViewById(R.id.withdrawRt).performClick();
        Intent withdrawIntent = shadowOf(wallet).getNextStartedActivity();
        // Kept as a controller so the test can later run the form's lifecycle as on a return from
        // the bank screen.
        ActivityController<WalletWithdrawActivity> form = Robolectric.buildActivity(WalletWithdrawActivity.class, withdrawIntent).setup();
        WalletWithdrawActivity withdraw = form.get();
        // With no card bound, the bank row asks for one.
        waitFor(() -> "设置收款账户".equals(text(withdraw, R.id.bankTx)));

        withdraw.findViewById(R.id.bankTx).performClick();
        WalletBankActivity bank = next(withdraw, WalletBankActivity.class);
        ((EditText) bank.findViewById(R.id.nameEv)).setText("林小书");
        ((EditText) bank.findViewById(R.id.codeEv)).setText("6222020200112233445");
        bank.findViewById(R.id.saveBtn).performClick();
        waitFor(bank::isFinishing);
        assertEquals("林小书", server.state.bankAccounts.get(0).fullName);

        // The pause-to-resume sequence is what makes the form reload and pick up the card just
        // saved.
        form.pause().stop().restart().start().resume(); // back from the bank screen
        // The card 6222020200112233445 shows its first six and last four digits with four stars
        // between.
        waitFor(() -> "622202****3445".equals(text(withdraw, R.id.bankTx)));
        assertEquals("余额￥52.00", text(withdraw, R.id.remainTx));
        ((EditText) withdraw.findViewById(R.id.moneyEv)).setText("40");
        withdraw.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "申请提现成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(withdraw.isFinishing());

        User me = server.state.user("1");
        // 52.00 minus 40 leaves 12.00 on the server. The server also records the withdrawal with
        // the full card number and adds a log entry.
        assertEquals("12.00", me.account);
        Withdrawal w = server.state.withdrawals.get(0);
        assertEquals("40.00", w.amount);
        assertEquals("6222020200112233445", w.accountNo);
        AccountLog last = server.state.accountLogs.get(server.state.accountLogs.size() - 1);
        assertEquals("提现", last.remark);

        // A new form from the same intent shows the pending 40.00 request with the holder's name
        // and hides the priceLt row.
        WalletWithdrawActivity pending = Robolectric.buildActivity(WalletWithdrawActivity.class, withdrawIntent).setup().get();
        waitFor(() -> "40.00".equals(text(pending, R.id.priceTx)));
        assertEquals(View.GONE, pending.findViewById(R.id.priceLt).getVisibility());
        assertEquals("林小书", text(pending, R.id.nameTx));
    }

    @Test
    public void withdrawWithoutMobileBindsOneFirst() {
        MineActivity mine = openMine("13800000002").get();
        // Cleared after openMine, so only the wallet's own load sees user 2 without a phone.
        server.state.user("2").mobile = ""; // signed up through WeChat, no phone bound
        mine.findViewById(R.id.walletTx).performClick();
        WalletActivity wallet = next(mine, WalletActivity.class);
        Intent[] bind = new Intent[1];
        waitFor(() -> { // a tap does nothing until the binding state has come in
            wallet.findViewById(R.id.withdrawRt).performClick();
            return (bind[0] = shadowOf(wallet).getNextStartedActivity()) != null;
        });
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.bindMobileTx).getVisibility());
        assertEquals(BindMobileActivity.class.getName(), bind[0].getComponent().getClassName());
        // The bind screen gets type "withdraw", telling it what the binding is for.
        assertEquals("withdraw", bind[0].getStringExtra("type"));
    }

    @Test
    public void withdrawOutsideTheLimitsIsRefused() {
        WalletWithdrawActivity withdraw = withdrawForm();
        EditText money = withdraw.findViewById(R.id.moneyEv);
        // 60 exceeds the 52.00 balance, and the form shows the shortfall as soon as the text
        // changes, before any tap.
        money.setText("60");
        assertEquals("提现金额不足", text(withdraw, R.id.remainTx));
        withdraw.findViewById(R.id.saveBtn).performClick();
        assertEquals("提现金额不足", ShadowToast.getTextOfLatestToast());
        // 20 is under the 30 minimum. Neither refused tap reaches the server.
        money.setText("20");
        withdraw.findViewById(R.id.saveBtn).performClick();
        assertEquals("单次提现最少为30元", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.withdrawals.isEmpty());
    }

    @Test
    public void serverRefusesMoreThanTheBalanceItHolds() throws Exception {
        WalletWithdrawActivity withdraw = withdrawForm();
        server.state.user("1").account = "35.00"; // spent elsewhere since the form loaded
        // Clearing the shared error first makes the later assert see only this request's error.
        BaseDao.strError = "";
        ((EditText) withdraw.findViewById(R.id.moneyEv)).setText("40");
        // 40 passes the form's check against the 52.00 it loaded but exceeds the 35.00 the server
        // now holds.
        withdraw.findViewById(R.id.saveBtn).performClick();
        settle();
        assertEquals("余额不足", BaseDao.strError); // the server's refusal, which the screen doesn't show
        assertFalse(withdraw.isFinishing());
        assertEquals("35.00", server.state.user("1").account);
        assertTrue(server.state.withdrawals.isEmpty());
    }

    @Test
    public void bankAccountNeedsChineseNameAndFullCardNumber() {
        WalletWithdrawActivity withdraw = withdrawForm();
        withdraw.findViewById(R.id.bankTx).performClick();
        WalletBankActivity bank = next(withdraw, WalletBankActivity.class);
        // The bank screen is pre-filled with the card withdrawForm seeded.
        assertEquals("6222020200112233445", ((EditText) bank.findViewById(R.id.codeEv)).getText().toString());
        ((EditText) bank.findViewById(R.id.nameEv)).setText("Lin");
        bank.findViewById(R.id.saveBtn).performClick();
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.nameEv)).setText("林小书");
        ((EditText) bank.findViewById(R.id.codeEv)).setText("62220202");
        bank.findViewById(R.id.saveBtn).performClick();
        assertEquals("请输入合理的银行卡号", ShadowToast.getTextOfLatestToast());
        // Both refusals happen before saving, so the seeded holder name is unchanged.
        assertEquals("王小书", server.state.bankAccounts.get(0).fullName);
    }

    /** 我的 → 钱包, with the balance shown. */
    static WalletActivity openWallet(String mobile) {
        // Waits until the screen shows exactly the balance string the server holds for this
        // mobile, such as 52.00, so callers start with loaded data.
        MineActivity mine = openMine(mobile).get();
        mine.findViewById(R.id.walletTx).performClick();
        WalletActivity wallet = next(mine, WalletActivity.class);
        String balance = server.state.userByMobile(mobile).account;
        waitFor(() -> balance.equals(text(wallet, R.id.balanceTx)));
        return wallet;
    }

    /** The withdraw form of user 1, who has a bank account bound already. */
    static WalletWithdrawActivity withdrawForm() {
        // Seeds a card for user 1 before the wallet opens, so the form loads it.
        BankAccount b = new BankAccount();
        b.id = "71";
        b.userId = "1";
        b.accountNo = "6222020200112233445";
        b.fullName = "王小书";
        server.state.bankAccounts.add(b);
        WalletActivity wallet = openWallet("13800000001");
        waitFor(() -> wallet.findViewById(R.id.bindMobileTx).getVisibility() == View.GONE);
        wallet.findViewById(R.id.withdrawRt).performClick();
        WalletWithdrawActivity withdraw = next(wallet, WalletWithdrawActivity.class);
        // 52.00 is user 1's seeded balance; tests that change it do so after this returns.
        waitFor(() -> "余额￥52.00".equals(text(withdraw, R.id.remainTx)));
        return withdraw;
    }

    static ListView list(WalletDetailActivity a) {
        // The pull-to-refresh wrapper holds the ListView that carries the rows and the adapter.
        return ((PullToRefreshListView) a.findViewById(R.id.mylist)).getRefreshableView();
    }

    static String row(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter with no view to reuse, so rows off screen can
        // be read too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    static AccountLog log(String id, String type, String amount, String remark) {
        AccountLog l = new AccountLog();
        l.id = id;
        l.userId = "1";
        l.type = type;
        l.amount = amount;
        l.remark = remark;
        // createTime is a fixed base plus the numeric id, so larger ids are newer; a non-numeric
        // id throws NumberFormatException.
        l.createTime = 1463000000L + Integer.parseInt(id);
        return l;
    }

    @Test
    public void aDoubleTapOnWithdrawSendsOneWithdrawal() {
        WalletWithdrawActivity withdraw = withdrawForm();
        server.state.user("1").account = "100.00"; // enough for two, so only the screen can stop the second
        ((EditText) withdraw.findViewById(R.id.moneyEv)).setText("40");
        View save = withdraw.findViewById(R.id.saveBtn);
        // The first tap sends the request.
        save.performClick();
        long t = SystemClock.uptimeMillis(); // a second, real tap before the reply (performClick skips a disabled button)
        save.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        save.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        // After both taps are handled there is one withdrawal, and 100.00 minus 40 leaves 60.00.
        assertEquals(1, server.state.withdrawals.size());
        assertEquals("60.00", server.state.user("1").account);
    }
}
