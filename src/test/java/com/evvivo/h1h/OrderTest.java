/*
 * Follows orders from the buyer's side and the seller's side. order() creates an order directly
 * through ShoppingCarDao and, if asked, OrderDao, and returns server.state's Order, whose fields
 * the tests read again after acting in the UI. orders() opens the buy or sale list from the mine
 * tab and can switch to another tab. detail() opens the first row's transaction detail and waits
 * until the partner info is loaded. The tests observe status "0" after ordering, "1" once paid,
 * "2" once shipped, "3" once receipt is confirmed, and "-1" once cancelled.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.MarketTest.list;
import static com.evvivo.h1h.MarketTest.open;
import static com.evvivo.h1h.MarketTest.row;
import static com.evvivo.h1h.MarketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvivo.h1h.dao.OrderDao;
import com.evvivo.h1h.dao.ShoppingCarDao;
import com.evvivo.h1h.model.Payment;
import com.evvivo.h1h.model.ShoppingCarInfo;
import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.server.Order;
import com.evvivo.h1h.view.BuyOrSaleBookActivity;
import com.evvivo.h1h.view.ExpressActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.MineActivity;
import com.evvivo.h1h.view.TranscationDetailActivity;
import com.evvivo.h1h.wxapi.WXPayEntryActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Handle an order: list, pay, cancel, ship, track, chat, confirm. */
public class OrderTest extends AppTestBase {

    /** 书虫小林 buys 海边读者's copy of 海边的小书店 (18.00) through the app's own calls, paid by balance or not. */
    static Order order(boolean paid) throws Exception {
        return order("34", paid);
    }

    static Order order(String goodsId, boolean paid) throws Exception {
        // Orders are always placed as this buyer, so each test logs in again as whichever side it
        // then drives.
        login("13800000001");
        ShoppingCarInfo buy = new ShoppingCarInfo();
        buy.goods_id = goodsId;
        buy.number = "1";
        buy.address_id = "71";
        buy.shipping_way = "1";
        String id = ShoppingCarDao.buyFromCart(buy).id;
        // This pays 18 from the buyer's balance. The balance payment in the UI test below takes
        // the same user from 52.00 to 34.00.
        if (paid) OrderDao.payOrder(new Payment("balance", 18, "2", id));
        // The same Order object in server.state is returned, so later status changes show through
        // it.
        return server.state.order(id);
    }

    /** The Mine tab's 我买入的 (R.id.buyRt) or 我卖出的 (R.id.saleRt), once the first tab (待支付) has loaded;
     *  then the given tab (0: stay), showing its orders. */
    static BuyOrSaleBookActivity orders(String mobile, int entry, int tab) {
        login(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        Intent mineTab = shadowOf(shadowOf(main.tabHost).getCurrentTabSpec()).getContentAsIntent();
        Robolectric.buildActivity(MineActivity.class, mineTab).setup().get().findViewById(entry).performClick();
        BuyOrSaleBookActivity orders = open(BuyOrSaleBookActivity.class, next());
        // Before the first tab loads, the list frame and the empty view share a visibility. Once
        // one of them differs, the tab has settled.
        waitFor(() -> orders.findViewById(R.id.listFt).getVisibility() != orders.findViewById(R.id.noOrderRt).getVisibility());
        if (tab != 0) orders.findViewById(tab).performClick();
        ListView list = list(orders, R.id.mylist);
        // The wait requires at least one row, so the chosen tab must hold an order the caller
        // created.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return orders;
    }

    /** The first order's detail, loaded. */
    static TranscationDetailActivity detail(BuyOrSaleBookActivity orders) {
        row(list(orders, R.id.mylist), 0).findViewById(R.id.detailRt).performClick();
        TranscationDetailActivity detail = open(TranscationDetailActivity.class, next());
        // partnerInfo is private and is read by reflection. Its id must be set before the chat
        // entry can build its target.
        waitFor(() -> ReflectionHelpers.<UserData>getField(detail, "partnerInfo") != null
                && ReflectionHelpers.<UserData>getField(detail, "partnerInfo").id != null); // the other side, for the chat
        return detail;
    }

    static String shown(TranscationDetailActivity detail, int id) {
        // The shared text helper takes a View, so the detail's decor view is passed.
        return text(detail.getWindow().getDecorView(), id);
    }

    static void confirm() {
        // This acts on whatever dialog was shown last, so it must directly follow the click that
        // opens the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTx).performClick();
    }

    @Test
    public void sellerShipsBuyerTracksChatsAndConfirms() throws Exception {
        Order o = order(true);
        BuyOrSaleBookActivity sales = orders("13800000002", R.id.saleRt, R.id.unsendTx);
        // The unsent tab's badge counts the one paid order.
        waitFor(() -> "1".equals(text(sales.getWindow().getDecorView(), R.id.unsendNumTx)));
        assertEquals("书虫小林", text(row(list(sales, R.id.mylist), 0), R.id.peopleTx));
        TranscationDetailActivity detail = detail(sales);
        assertEquals("买家已付款，请及时发货", shown(detail, R.id.statusTx));
        assertEquals("林小书 13800000001", shown(detail, R.id.consigneeTx));
        // For a paid order seen by the seller, payBtn opens the shipping dialog.
        detail.findViewById(R.id.payBtn).performClick(); // 确认发货
        Dialog ship = ShadowDialog.getLatestDialog();
        ((EditText) ship.findViewById(R.id.titleEv)).setText("SF1234567890");
        ship.findViewById(R.id.confirmBtn).performClick();
        // A successful shipment closes the detail screen.
        waitFor(detail::isFinishing);
        assertEquals("2", o.status);
        assertEquals("SF1234567890", o.express_no);

        detail = detail(orders("13800000001", R.id.buyRt, R.id.untakeTx));
        assertEquals("卖家已发货", shown(detail, R.id.statusTx));
        assertEquals("SF1234567890", shown(detail, R.id.expressCodeTx));
        detail.findViewById(R.id.expressRt).performClick();
        WebView tracking = open(ExpressActivity.class, next()).findViewById(R.id.webView);
        // The tracking page is loaded with the express number as its postid parameter.
        assertEquals("http://m.kuaidi100.com/index_all.html?type=&postid=SF1234567890", shadowOf(tracking).getLastLoadedUrl());
        detail.findViewById(R.id.talkRt).performClick();
        Intent chat = next();
        // The chat intent's URI names the seller's user id "2" as the target and the seller's
        // nickname as the title.
        assertEquals("2", chat.getData().getQueryParameter("targetId"));
        assertEquals("海边读者", chat.getData().getQueryParameter("title"));
        detail.findViewById(R.id.payBtn).performClick(); // 确认收货
        confirm();
        waitFor(detail::isFinishing);
        assertEquals("3", o.status);
        // Confirming receipt credits the seller with the 18.00 price.
        assertEquals("18.00", server.state.user("2").account);
    }

    @Test
    public void buyerCancelsAnUnpaidOrderAndItsCopyGoesBackOnSale() throws Exception {
        Order o = order(false);
        BuyOrSaleBookActivity orders = orders("13800000001", R.id.buyRt, 0);
        ListView list = list(orders, R.id.mylist);
        waitFor(() -> "1".equals(text(orders.getWindow().getDecorView(), R.id.unpayNumTx)));
        row(list, 0).findViewById(R.id.cancelRt).performClick();
        confirm();
        // Cancelling the only unpaid order empties the list and hides its badge entirely.
        waitFor(() -> list.getAdapter().getCount() == 0
                && orders.findViewById(R.id.unpayNumTx).getVisibility() == View.GONE);
        assertEquals("-1", o.status);
        // Cancelling puts goods "34" back on sale.
        assertTrue(server.state.goods("34").onSale());
    }

    @Test
    public void buyerPaysFromTheDetailByWeChatThenByBalance() throws Exception {
        Order o = order(false);
        TranscationDetailActivity detail = detail(orders("13800000001", R.id.buyRt, 0));
        assertEquals("等待付款", shown(detail, R.id.statusTx));
        detail.findViewById(R.id.payBtn).performClick(); // 付款
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The payment dialog shows the buyer's current balance of 52.00.
        assertEquals("￥52.00", text(dialog, R.id.remainTx));
        dialog.findViewById(R.id.wechatRt).performClick();
        dialog.findViewById(R.id.confirmBtn).performClick();
        // The charge request is found among the activities the detail started for a result.
        ShadowActivity.IntentForResult payment = CartTest.startedForResult(detail, WXPayEntryActivity.class);
        JSONObject charge = new JSONObject(payment.intent.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
        assertEquals("wx", charge.getString("channel"));
        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, payment.intent).setup().get();
        // The WeChat screen's own result is fed back to the detail. The order stays unpaid with
        // status "0", and the detail still says it is waiting for payment.
        shadowOf(detail).receiveResult(payment.intent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
        assertEquals("等待付款", shown(detail, R.id.statusTx));
        assertEquals("0", o.status);

        detail.findViewById(R.id.payBtn).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // moneyRt chooses payment from the balance.
        dialog.findViewById(R.id.moneyRt).performClick();
        dialog.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "请等待卖家发货".equals(shown(detail, R.id.statusTx)));
        assertEquals("1", o.status);
        // 52.00 - 18.00 = 34.00 is left on the buyer's balance.
        assertEquals("34.00", server.state.user("1").account);
        ShadowDialog.getLatestDialog().findViewById(R.id.tellImg).performClick(); // 告诉朋友
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.wxRt) != null);
        // The share text is private and is read by reflection. It names the price and the title.
        assertTrue(ReflectionHelpers.<String>getField(detail, "shareText").contains("18.00元就买到了《海边的小书店》"));
    }

    @Test
    public void shippingFromTheListNeedsAnExpressNumber() throws Exception {
        Order o = order(true);
        BuyOrSaleBookActivity sales = orders("13800000002", R.id.saleRt, R.id.unsendTx);
        ListView list = list(sales, R.id.mylist);
        row(list, 0).findViewById(R.id.confirmRt).performClick(); // 确认发货
        Dialog ship = ShadowDialog.getLatestDialog();
        ship.findViewById(R.id.confirmBtn).performClick();
        // Confirming with an empty express number keeps the dialog open.
        assertTrue(ship.isShowing());
        ((EditText) ship.findViewById(R.id.titleEv)).setText("YT0001");
        ship.findViewById(R.id.confirmBtn).performClick();
        // A shipped order leaves the unsent tab.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals("2", o.status);
        sales.findViewById(R.id.untakeTx).performClick(); // still the seller's orders
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("待收货", text(row(list, 0), R.id.statusTx));
    }

    @Test
    public void aCancelThatFailsAfterOneThatWorkedKeepsItsRow() throws Exception {
        order(false);
        order("35", false); // 北京老王's copy
        BuyOrSaleBookActivity orders = orders("13800000001", R.id.buyRt, 0);
        ListView list = list(orders, R.id.mylist);
        waitFor(() -> list.getAdapter().getCount() == 2);
        row(list, 0).findViewById(R.id.cancelRt).performClick();
        confirm();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The first cancel took the list from 2 rows to 1. With the server down, the second cancel
        // fails.
        serverDown();
        row(list, 0).findViewById(R.id.cancelRt).performClick();
        confirm();
        settle();
        // The failed cancel must not remove the remaining row.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void switchingTabsWhileAShipmentIsAnsweredShowsTheNewTab() throws Exception {
        order(true);
        BuyOrSaleBookActivity sales = orders("13800000002", R.id.saleRt, R.id.unsendTx);
        ListView list = list(sales, R.id.mylist);
        row(list, 0).findViewById(R.id.confirmRt).performClick(); // 确认发货
        Dialog ship = ShadowDialog.getLatestDialog();
        ((EditText) ship.findViewById(R.id.titleEv)).setText("YT0001");
        ship.findViewById(R.id.confirmBtn).performClick();
        awaitWorkers(); // shipped; the answer waits on the main looper
        // Switching tabs happens while the shipment's answer is still queued.
        sales.findViewById(R.id.untakeTx).performClick();
        assertEquals(0, list.getCount()); // the old tab's rows leave the list at once
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The late answer must not bring back the old tab's row, so the new tab ends with only the
        // shipped order.
        assertEquals("待收货", text(row(list, 0), R.id.statusTx));
    }

    @Test
    public void pullingDownOfflineStopsTheSpinner() throws Exception {
        order(false);
        BuyOrSaleBookActivity orders = orders("13800000001", R.id.buyRt, 0);
        PullToRefreshListView pull = orders.findViewById(R.id.mylist);
        // Removing the active network makes the refresh run offline.
        shadowOf(orders.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The touch goes down at y 10 and up at y 100, a downward pull that starts a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0)); // pulled down
        View spinner = pull.getChildAt(0); // the label shown while it refreshes
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Offline, the refresh ends and its label hides again.
        waitFor(() -> spinner.getVisibility() == View.GONE);
    }
}
