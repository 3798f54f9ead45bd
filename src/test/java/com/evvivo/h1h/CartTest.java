/*
 * Robolectric tests that drive the cart tab, the checkout screen and the payment dialog against a
 * fake server whose state (server.state) the assertions read back. The helpers build screens in
 * the order the app reaches them: cartTab logs in and opens the cart tab, settle waits until
 * checkout has loaded, and pay taps through the payment dialog. Requests answer asynchronously, so
 * each click is followed by waitFor or settle before anything is asserted. serverDown makes the
 * requests after it fail, which is how the failure cases are reached.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.MarketTest.list;
import static com.evvivo.h1h.MarketTest.open;
import static com.evvivo.h1h.MarketTest.row;
import static com.evvivo.h1h.MarketTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.evvivo.h1h.dao.BaseDao;
import com.evvivo.h1h.model.ShoppingCarList;
import com.evvivo.h1h.server.CartItem;
import com.evvivo.h1h.server.Order;
import com.evvivo.h1h.view.AddressEditActivity;
import com.evvivo.h1h.view.BuyOrSaleBookActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.SettleAccountActivity;
import com.evvivo.h1h.view.ShoppingCarActivity;
import com.evvivo.h1h.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The shopping cart, check out and pay. */
public class CartTest extends AppTestBase {

    /** MainActivity's 购物车 tab, loaded. */
    static ShoppingCarActivity cartTab(String mobile) {
        login(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_cart).performClick();
        // The tab's content is only an intent on the TabHost shadow, so the cart activity is built
        // separately from that intent rather than found inside MainActivity.
        Intent tab = shadowOf(shadowOf(main.tabHost).getCurrentTabSpec()).getContentAsIntent();
        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class, tab).setup().get();
        // The adapter stays null until the cart has loaded, so this returns only once there are
        // rows to read.
        waitFor(() -> shops(cart) != null);
        return cart;
    }

    static ExpandableListAdapter shops(ShoppingCarActivity cart) {
        return ((ExpandableListView) cart.findViewById(R.id.exListView)).getExpandableListAdapter();
    }

    static View child(ShoppingCarActivity cart, int group, int child) {
        ExpandableListAdapter shops = shops(cart);
        // isLastChild is true only for the group's final row, as the list itself would pass it;
        // convertView is null, so each call inflates a fresh view bound to the adapter's current
        // data.
        return shops.getChildView(group, child, child == shops.getChildrenCount(group) - 1, null,
                cart.findViewById(R.id.exListView));
    }

    static List<String> cartIds(String userId) {
        List<String> ids = new ArrayList<>();
        // Ids keep the server's cart order, so callers can compare them with an ordered List.of.
        for (CartItem c : server.state.cart(userId)) ids.add(c.id);
        return ids;
    }

    /** The checkout screen, once it shows the address (or none) and knows the balance. */
    static SettleAccountActivity settle(Intent intent) {
        SettleAccountActivity settle = open(SettleAccountActivity.class, intent);
        // Either condition ends the wait: nameTx filled means an address loaded, and detailRt GONE
        // means the user has none.
        waitFor(() -> !"".equals(text(settle.getWindow().getDecorView(), R.id.nameTx))
                || settle.findViewById(R.id.detailRt).getVisibility() == View.GONE);
        // The private balance field holds the string "0" until the balance arrives, so it is read
        // by reflection and polled.
        waitFor(() -> !"0".equals(ReflectionHelpers.getField(settle, "balance")));
        return settle;
    }

    /** The next screen the activity started for a result that is the given one (earlier starts are skipped). */
    static ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> screen) {
        // A one-element array lets the lambda hand back the intent it found.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            // Each poll takes one intent off the queue, so starts for other screens are dropped on
            // the way.
            found[0] = shadowOf(a).getNextStartedActivityForResult();
            return found[0] != null && screen.getName().equals(found[0].intent.getComponent().getClassName());
        });
        return found[0];
    }

    /** 确认 in the payment dialog after choosing the row; answers the dialog. */
    static Dialog pay(SettleAccountActivity settle, int way) {
        // completeBtn opens the payment dialog, which is then the latest dialog; the row is chosen
        // by its view id before confirming.
        settle.findViewById(R.id.completeBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(way).performClick();
        dialog.findViewById(R.id.confirmBtn).performClick();
        // The dialog is returned so callers can tell a later alert apart from it.
        return dialog;
    }

    @Test
    public void cartChangesCountsDeletesClearsAndSettles() {
        ShoppingCarActivity cart = cartTab("13900000003");
        ExpandableListView list = cart.findViewById(R.id.exListView);
        assertEquals(3, shops(cart).getGroupCount()); // two shops, then the goods off sale
        assertEquals("书虫小林", text(shops(cart).getGroupView(0, true, null, list), R.id.peopleTx));
        assertEquals("海边的小书店", text(child(cart, 0, 0), R.id.nameTx));
        assertEquals("已售出", text(child(cart, 2, 0), R.id.priceTx));

        // addRt sends one increment; the row shows 2 only after the reply re-renders it.
        child(cart, 0, 0).findViewById(R.id.addRt).performClick();
        waitFor(() -> "2".equals(text(child(cart, 0, 0), R.id.numTx)));
        assertEquals(2, server.state.cart("3").get(0).number);

        // Each reload installs a new adapter, so a change of identity from this one marks the
        // reload.
        ExpandableListAdapter before = shops(cart);
        child(cart, 1, 0).findViewById(R.id.deleteImg).performClick();
        waitFor(() -> shops(cart) != before);
        assertEquals(List.of("62", "64"), cartIds("3"));
        // With one shop gone, group 1 is now the off-sale goods, whose row carries the clear
        // button.
        assertEquals(View.VISIBLE, child(cart, 1, 0).findViewById(R.id.clearRt).getVisibility());
        ExpandableListAdapter cleared = shops(cart);
        child(cart, 1, 0).findViewById(R.id.clearRt).performClick();
        waitFor(() -> shops(cart) != cleared);
        assertEquals(1, shops(cart).getGroupCount());
        assertEquals(List.of("62"), cartIds("3"));

        // Selecting all leaves only the one remaining item, whose goods come to 30.00.
        cart.findViewById(R.id.allCb).performClick();
        assertEquals("￥30.00", text(cart.getWindow().getDecorView(), R.id.totalPriceTx));
        cart.findViewById(R.id.completeBtn).performClick();
        Intent intent = next();
        assertEquals(SettleAccountActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("car", intent.getStringExtra("type"));
        ShoppingCarList chosen = (ShoppingCarList) intent.getSerializableExtra("settleAccount");
        assertEquals("8.00", chosen.validList.get(0).totalFreight); // 6 + 1 x 2 for the second copy
        // 30.00 for the goods plus 8.00 freight gives 38.00.
        assertEquals("38.00", chosen.validList.get(0).totalPrice);
    }

    @Test
    public void countsStayWithinOneAndTheStockAndNothingChosenIsNotSettled() {
        ShoppingCarActivity cart = cartTab("13900000003");
        child(cart, 1, 0).findViewById(R.id.reduceRt).performClick(); // at 1: nothing is sent
        child(cart, 1, 0).findViewById(R.id.addRt).performClick(); // one in stock
        waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays 1: reducing at 1 sent nothing and the add did not raise it past the
        // stock.
        assertEquals(1, server.state.cart("3").get(1).number);
        // served counts requests the fake server answered, so exactly one update left the app.
        assertEquals(1, served("cart.update"));
        // Nothing was ticked, so checkout stops with a toast and starts no screen.
        cart.findViewById(R.id.completeBtn).performClick();
        assertEquals("请选择要支付的商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkoutByWeChatLeavesTheOrdersUnpaid() throws Exception {
        ShoppingCarActivity cart = cartTab("13900000003");
        cart.findViewById(R.id.allCb).performClick();
        cart.findViewById(R.id.completeBtn).performClick();
        SettleAccountActivity settle = settle(next());
        View screen = settle.getWindow().getDecorView();
        assertEquals("王大山  13900000003", text(screen, R.id.nameTx));
        assertEquals("北京市北京市海淀区成府路1号", text(screen, R.id.addressTx));
        assertEquals("￥39.00", text(screen, R.id.totalPriceTx)); // 15.00 + freight 6, 18.00 post-free

        settle.findViewById(R.id.completeBtn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog shows a balance of 8.50, below the 39.00 due, so choosing balance only
        // toasts.
        assertEquals("￥8.50", text(dialog, R.id.remainTx));
        dialog.findViewById(R.id.moneyRt).performClick();
        assertEquals("余额不足，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.wechatRt).performClick();
        dialog.findViewById(R.id.confirmBtn).performClick();
        // Confirming with the wx row starts the payment screen for a result; the charge travels as
        // JSON in the extra read below.
        ShadowActivity.IntentForResult payment = startedForResult(settle, WXPayEntryActivity.class);
        JSONObject charge = new JSONObject(payment.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        assertEquals("wx", charge.getString("channel"));
        // The amount is in cents: 39.00 becomes 3900.
        assertEquals(3900, charge.getInt("amount"));
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, payment.intent).setup().get();
        // The payment screen's result is handed back to the checkout screen by hand, since the two
        // activities are built apart.
        shadowOf(settle).receiveResult(payment.intent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());

        // After the result, checkout opens the buyer's order list, which loads two unpaid orders.
        BuyOrSaleBookActivity orders = open(BuyOrSaleBookActivity.class, next());
        ListView list = list(orders, R.id.mylist);
        waitFor(() -> list.getAdapter() != null && "2".equals(text(orders.getWindow().getDecorView(), R.id.unpayNumTx)));
        assertEquals("我买入的", text(orders.getWindow().getDecorView(), R.id.title));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("待支付", text(row(list, 0), R.id.statusTx));
        // Every order stays at status "0", unpaid, and the balance is untouched.
        for (Order o : server.state.orders) assertEquals("0", o.status);
        assertEquals("8.50", server.state.user("3").account);
        assertEquals(List.of("64"), cartIds("3")); // the goods off sale stay
        // The stock of goods 31 is not lowered while its order is unpaid.
        assertEquals(2, server.state.goods("31").number);
    }

    /** 海边读者's copy (18.00, post-free) bought at once by 书虫小林 (52.00). */
    static SettleAccountActivity buyNow() {
        login("13800000001");
        ListView sellers = list(MarketTest.sellersOf("9787000000018"), R.id.mylist);
        // Row 2 of the sellers list is the seller whose copy is bought.
        row(sellers, 2).findViewById(R.id.buyRt).performClick();
        // buyBtn in the dialog confirms buying at once and opens checkout.
        ShadowDialog.getLatestDialog().findViewById(R.id.buyBtn).performClick();
        return settle(next());
    }

    @Test
    public void buyNowByBalanceMovesTheMoney() {
        SettleAccountActivity settle = buyNow();
        assertEquals("林小书  13800000001", text(settle.getWindow().getDecorView(), R.id.nameTx));
        // Balance covers the 18.00, so paying finishes the checkout screen and opens the
        // bought-orders list.
        pay(settle, R.id.moneyRt);
        waitFor(settle::isFinishing);
        Intent orders = next();
        assertEquals(BuyOrSaleBookActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("buy", orders.getStringExtra("type"));
        Order o = server.state.orders.get(0);
        assertEquals("1", o.status);
        assertEquals("2", o.seller);
        assertEquals("林小书", o.consignee);
        // 52.00 less 18.00 leaves 34.00 on the buyer's account.
        assertEquals("34.00", server.state.user("1").account);
        // The single copy is sold, so the stock drops to 0, and the newest account log records the
        // 18.00.
        assertEquals(0, server.state.goods("34").number);
        assertEquals("18.00", server.state.accountLogs.get(server.state.accountLogs.size() - 1).amount);
    }

    @Test
    public void theServerRefusesABalanceTooShort() {
        SettleAccountActivity settle = buyNow();
        server.state.user("1").account = "10.00"; // spent elsewhere since the screen showed 52.00
        Dialog payment = pay(settle, R.id.moneyRt);
        // Waits until an alert other than the payment dialog appears, which is the error message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != payment);
        assertEquals("请求出错\n请检查URL\nURL无法获取charge", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("10.00", server.state.user("1").account);
        // The refused payment moves no money and leaves the order at status "0".
        assertEquals("0", server.state.orders.get(0).status);
    }

    @Test
    public void noAddressNoPayment() {
        ShoppingCarActivity cart = cartTab("13800000002");
        cart.findViewById(R.id.allCb).performClick();
        cart.findViewById(R.id.completeBtn).performClick();
        SettleAccountActivity settle = settle(next());
        // The user has no address, so paying stops with a toast.
        settle.findViewById(R.id.completeBtn).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());
        settle.findViewById(R.id.addressRt).performClick();
        // Tapping the address area opens the editor with flg "create" rather than editing an
        // existing one.
        assertEquals("create", open(AddressEditActivity.class, next()).getIntent().getStringExtra("flg"));
    }

    @Test
    public void aSecondTapBeforeTheReplyOrAFailedChangeKeepsTheServersCount() {
        ShoppingCarActivity cart = cartTab("13900000003");
        child(cart, 0, 0).findViewById(R.id.addRt).performClick();
        child(cart, 0, 0).findViewById(R.id.addRt).performClick(); // before the first reply
        // settle lets the pending requests and their replies finish before the count is read.
        settle();
        // Two quick taps raise the count by one only, matching the server's 2.
        assertEquals("2", text(child(cart, 0, 0), R.id.numTx));
        assertEquals(2, server.state.cart("3").get(0).number);
        serverDown();
        child(cart, 0, 0).findViewById(R.id.addRt).performClick();
        settle();
        // With the server down the add fails and the row still shows the server's 2.
        assertEquals("2", text(child(cart, 0, 0), R.id.numTx));
    }

    @Test
    public void aCartThatCannotLoadShowsTheError() {
        login("13900000003");
        serverDown();
        // Built directly, without MainActivity, after the server went down, so the first load
        // fails.
        ShoppingCarActivity cart = Robolectric.buildActivity(ShoppingCarActivity.class).setup().get();
        settle();
        assertEquals(BaseDao.strError, ShadowToast.getTextOfLatestToast());
        // The failed load shows BaseDao.strError and the empty-cart view.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.notHavaRt).getVisibility());
    }

    @Test
    public void aDeletedRowLeavesTheListBeforeTheReload() {
        ShoppingCarActivity cart = cartTab("13900000003");
        ExpandableListView list = cart.findViewById(R.id.exListView);
        child(cart, 1, 0).findViewById(R.id.deleteImg).performClick();
        // The delete has reached the server; only its reply is still queued.
        awaitWorkers(); // deleted; the answer waits on the main looper
        serverDown(); // and the reload fails
        settle();
        // The list is empty even though the reload failed, so the row left it on the delete's
        // reply alone.
        assertEquals(0, list.getCount());
        assertEquals(List.of("62", "64"), cartIds("3"));
    }
}
