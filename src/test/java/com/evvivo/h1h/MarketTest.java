/*
 * Walks the shops tab and the screens it leads to: nearby sellers, a shop page with follow
 * toggling and categories, title search inside a shop, and a book's sellers with add-to-cart and
 * buy-now. shopsTab logs in, stores a location, switches MainActivity to the shops tab and builds
 * StoreActivity from that tab's intent. open then builds each next screen after checking the
 * intent targets it. Rows are read through their adapters with row and text. Results are checked
 * against the intents started, the toasts shown and the server's cart and follower state.
 */
package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.model.ShoppingCarList;
import com.evvivo.h1h.server.CartItem;
import com.evvivo.h1h.server.Goods;
import com.evvivo.h1h.view.DetailMarketBookActivity;
import com.evvivo.h1h.view.LoginActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.SettleAccountActivity;
import com.evvivo.h1h.view.ShopCategoryActivity;
import com.evvivo.h1h.view.ShopSearchBookActivity;
import com.evvivo.h1h.view.StoreActivity;
import com.evvivo.h1h.view.UserCertainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookshops near me, a shop, a book's sellers. */
public class MarketTest extends AppTestBase {

    /** The location the home tab stores before the shops tab is opened. */
    static void storeLocation(String latitude, String longitude) {
        RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
                .putString("latitude", latitude).putString("longitude", longitude).commit();
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails at once if the started intent names another screen, so a wrong navigation shows as
        // a class mismatch rather than a later missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends View> T list(Activity a, int id) {
        // The cast is unchecked; T must match what the pull-to-refresh widget wraps, a ListView or
        // a grid in these tests.
        return ((PullToRefreshBase<T>) a.findViewById(id)).getRefreshableView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** MainActivity's 购书 tab (the tab host starts no child under Robolectric: its intent is built). */
    static StoreActivity shopsTab(String mobile, String latitude, String longitude) {
        login(mobile);
        storeLocation(latitude, longitude);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_tag).performClick();
        Intent tab = shadowOf(shadowOf(main.tabHost).getCurrentTabSpec()).getContentAsIntent();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, tab).setup().get();
        ListView shops = list(store, R.id.mylist);
        // A non-null adapter marks the arrival of the first page of shops.
        waitFor(() -> shops.getAdapter() != null);
        return store;
    }

    @Test
    public void shopsNearMeOpenAShopOrABook() {
        ListView shops = list(shopsTab("13800000002", "36.0671", "120.3826"), R.id.mylist);
        assertEquals(3, shops.getAdapter().getCount());
        View first = row(shops, 0);
        // The name carries a trailing comma and the count line reports three books; tapping nameRt
        // starts the shop page with uid "1".
        assertEquals("书虫小林，", text(first, R.id.nameTx));
        assertEquals("发布了3本书籍", text(first, R.id.numTx));
        assertEquals("贝壳与灯塔", text(first, R.id.book1Tx));
        first.findViewById(R.id.nameRt).performClick();
        assertEquals("1", next().getStringExtra("uid"));
        View second = row(shops, 1);
        assertEquals("海边读者", text(second, R.id.nameTx));
        assertEquals("￥18.00", text(second, R.id.newPriceTx));
        second.findViewById(R.id.bookImg).performClick();
        // The book image opens that book's seller list, keyed by ISBN.
        assertEquals("9787000000018", open(DetailMarketBookActivity.class, next()).getIntent().getStringExtra("isbn"));
    }

    @Test
    public void shopsAreNearestFirstAndPaged() {
        StoreActivity store = shopsTab("13800000001", "39.99", "116.33");
        ListView shops = list(store, R.id.mylist);
        assertEquals("北京老王", text(row(shops, 0), R.id.nameTx));
        // The refresh handlers are driven directly with a null view. From these coordinates there
        // is no second page, and pulling down reloads the same three shops.
        store.onPullUpToRefresh(null);
        waitFor(() -> "已无更多动态".equals(ShadowToast.getTextOfLatestToast()));
        store.onPullDownToRefresh(null);
        waitFor(() -> shops.getAdapter().getCount() == 3);
    }

    @Test
    public void aShopShowsItsBooksAndIsFollowed() {
        // The first shop's name in the list leads to its shop page.
        row(list(shopsTab("13800000002", "36.0671", "120.3826"), R.id.mylist), 0).findViewById(R.id.nameRt).performClick();
        UserCertainActivity shop = open(UserCertainActivity.class, next());
        TextView follow = shop.findViewById(R.id.followTx);
        AdapterView<?> books = shop.findViewById(R.id.bookGridView);
        waitFor(() -> books.getAdapter() != null);
        assertEquals("书虫小林", text(shop.getWindow().getDecorView(), R.id.nameTx));
        assertEquals("青岛市|香港中路 山东省青岛市市南区香港中路10号", text(shop.getWindow().getDecorView(), R.id.addressTx));
        assertEquals(3, books.getAdapter().getCount());
        assertEquals("+ 关注", follow.getText().toString());
        // Each tap flips the label and adds or removes user "2" in shop "1"'s followers on the
        // server.
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(server.state.shop("1").followers.contains("2"));
        follow.performClick();
        waitFor(() -> "+ 关注".equals(follow.getText().toString()));
        assertFalse(server.state.shop("1").followers.contains("2"));
        books.performItemClick(null, 0, 0);
        // Tapping the first book in the shop's grid starts its detail with that book's ISBN.
        assertEquals("9787000000032", next().getStringExtra("isbn"));
    }

    @Test
    public void aShopsCategoriesListTheirGoods() {
        login("13800000002");
        UserCertainActivity shop = open(UserCertainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserCertainActivity.class).putExtra("uid", "1"));
        shop.findViewById(R.id.categoryImg).performClick();
        ShopCategoryActivity categories = open(ShopCategoryActivity.class, next());
        ListView list = categories.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount()); // 全部图书, 小说, 散文: 未分类 is left out
        // Position 2 is the third entry in the order named above; its goods grid holds one book.
        list.performItemClick(null, 2, 2);
        ShopSearchBookActivity goods = open(ShopSearchBookActivity.class, next());
        AdapterView<?> grid = list(goods, R.id.bookGridView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("贝壳与灯塔", text(row(grid, 0), R.id.bookTx));
    }

    @Test
    public void aTitleTheShopLacksFindsNothing() {
        login("13800000002");
        ShopSearchBookActivity search = open(ShopSearchBookActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShopSearchBookActivity.class).putExtra("uid", "1"));
        EditText title = search.findViewById(R.id.searchEt);
        shadowOf(search).setCurrentFocus(title); // the user taps the field
        title.setText("漂流");
        // Enter in the focused field runs the search; a title the shop lacks ends in the not-found
        // toast instead of an empty grid.
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AdapterView<?> grid = list(search, R.id.bookGridView);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("漂流的书", text(row(grid, 0), R.id.bookTx));
        title.setText("红楼梦");
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "未找到相关图书".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens a book's sellers straight from an ISBN and waits for the first page, for tests that do
     * not start from the shops tab.
     */
    static DetailMarketBookActivity sellersOf(String isbn) {
        DetailMarketBookActivity book = open(DetailMarketBookActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DetailMarketBookActivity.class).putExtra("isbn", isbn));
        ListView sellers = list(book, R.id.mylist);
        waitFor(() -> sellers.getAdapter() != null);
        return book;
    }

    @Test
    public void aBooksSellersAddToCartAndBuyNow() {
        row(list(shopsTab("13800000002", "36.0671", "120.3826"), R.id.mylist), 0).findViewById(R.id.book3Img).performClick();
        DetailMarketBookActivity book = open(DetailMarketBookActivity.class, next());
        ListView sellers = list(book, R.id.mylist);
        waitFor(() -> sellers.getAdapter() != null);
        assertEquals("海边的小书店", text(row(sellers, 0), R.id.booknameTx));
        // The badge starts at 1 because user "2" already has one cart line. The line added below
        // is therefore index 1 in the server cart, with goods id "31" and number 1.
        assertEquals("1", text(book.getWindow().getDecorView(), R.id.carNumTx));
        assertEquals(3 + 1, sellers.getAdapter().getCount()); // the book header, then the sellers nearest first
        assertEquals("书虫小林", text(row(sellers, 1), R.id.nameTx));
        // Row 3 is the last of the three sellers, whose name opens shop uid "3".
        assertEquals("北京老王", text(row(sellers, 3), R.id.nameTx));
        row(sellers, 3).findViewById(R.id.nameTx).performClick();
        assertEquals("3", open(UserCertainActivity.class, next()).getIntent().getStringExtra("uid"));

        row(sellers, 1).findViewById(R.id.addCarRt).performClick();
        waitFor(() -> "2".equals(text(book.getWindow().getDecorView(), R.id.carNumTx)));
        assertEquals(View.VISIBLE, book.findViewById(R.id.payCarRt).getVisibility());
        CartItem line = server.state.cart("2").get(1);
        assertEquals("31", line.goods_id);
        assertEquals(1, line.number);

        row(sellers, 1).findViewById(R.id.buyRt).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // In the buy dialog, addRt raises the count from 1 to 2; the settlement intent then
        // carries type "single" and the one line priced above.
        dialog.findViewById(R.id.addRt).performClick();
        assertEquals("2", text(dialog, R.id.numTx));
        dialog.findViewById(R.id.buyBtn).performClick();
        Intent settle = next();
        assertEquals(SettleAccountActivity.class.getName(), settle.getComponent().getClassName());
        assertEquals("single", settle.getStringExtra("type"));
        ShoppingCarList order = (ShoppingCarList) settle.getSerializableExtra("settleAccount");
        assertEquals("31", order.validList.get(0).goods_id);
        assertEquals("38.00", order.validList.get(0).totalPrice); // 2 x 15.00 + freight 6 + 1 x 2
    }

    @Test
    public void noFreightWhenTheSellersBaseFeeIsZeroAndTheCountStaysWithinStock() {
        login("13800000001");
        ListView sellers = list(sellersOf("9787000000018"), R.id.mylist);
        assertEquals("海边读者", text(row(sellers, 2), R.id.nameTx));
        row(sellers, 2).findViewById(R.id.buyRt).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // This seller has one copy in stock, so addRt cannot raise the count above 1 and reduceRt
        // cannot lower it below 1. The total is 1 × 18.00 with no freight line.
        dialog.findViewById(R.id.addRt).performClick();
        assertEquals("1", text(dialog, R.id.numTx)); // one in stock
        dialog.findViewById(R.id.reduceRt).performClick();
        assertEquals("1", text(dialog, R.id.numTx));
        dialog.findViewById(R.id.buyBtn).performClick();
        ShoppingCarList order = (ShoppingCarList) next().getSerializableExtra("settleAccount");
        assertEquals("18.00", order.validList.get(0).totalPrice);
        assertNull(order.validList.get(0).totalFreight);
    }

    @Test
    public void moreThanTheStockCannotGoInTheCart() {
        login("13800000001");
        DetailMarketBookActivity book = sellersOf("9787000000018");
        ListView sellers = list(book, R.id.mylist);
        // The first add puts one copy in user "1"'s cart. The second would exceed the one in
        // stock, so the server refuses with a toast and the line stays at 1.
        row(sellers, 2).findViewById(R.id.addCarRt).performClick();
        waitFor(() -> "1".equals(text(book.getWindow().getDecorView(), R.id.carNumTx)));
        row(sellers, 2).findViewById(R.id.addCarRt).performClick();
        waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.state.cart("1").get(0).number);
    }

    @Test
    public void aSellerOnTheSecondPageIsTheOneBought() {
        // Ten more sellers of this ISBN from shop "3", ids "90" to "99", each one degree of
        // latitude north of the last. With the three existing sellers that makes 13, so one
        // pull-up fills the list to 13 plus the header, and row 13 is id "99".
        for (int i = 0; i < 10; i++) {
            Goods g = new Goods();
            g.id = "9" + i;
            g.shop_id = "3";
            g.isbn = "9787000000018";
            g.price = "20.00";
            g.latitude = 39.9 + i;
            g.longitude = 116.4;
            server.state.goods.add(g);
        }
        login("13800000001");
        DetailMarketBookActivity book = sellersOf("9787000000018");
        ListView sellers = list(book, R.id.mylist);
        book.onPullUpToRefresh(null);
        waitFor(() -> sellers.getAdapter().getCount() == 13 + 1);
        row(sellers, 13).findViewById(R.id.buyRt).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.buyBtn).performClick();
        ShoppingCarList order = (ShoppingCarList) next().getSerializableExtra("settleAccount");
        assertEquals("99", order.validList.get(0).goods_id); // the farthest seller, third on page 2
    }

    @Test
    public void buyingNeedsALogin() {
        // No login here, so buy-now starts LoginActivity instead of opening the quantity dialog.
        ListView sellers = list(sellersOf("9787000000018"), R.id.mylist);
        row(sellers, 1).findViewById(R.id.buyRt).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }
}
