/*
 * Drives the seller's listing screen through Robolectric and checks both what it shows and what
 * server.state stores. myBooks builds MainActivity, switches to its mine tab, builds MineActivity
 * from that tab's intent, and opens MineBookActivity from the releaseRt click, waiting until its
 * list has an adapter. Each test then works on rows: it edits one, takes one off sale, puts one
 * back, or pages past the end. It waits for the list to reload before checking rows, toasts and
 * the stored goods. offSale tells an off-sale row by whether its onlineRt view is visible.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.MarketTest.list;
import static com.evvivo.h1h.MarketTest.open;
import static com.evvivo.h1h.MarketTest.row;
import static com.evvivo.h1h.MarketTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.MineActivity;
import com.evvivo.h1h.view.MineBookActivity;
import com.evvivo.h1h.view.ReleaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Manage my listings: edit one, take one off sale, put one back. */
public class MineBookTest extends AppTestBase {

    /** 我的 tab (built from MainActivity's tab intent) → 在售 → my listings, loaded. */
    static ListView myBooks(String mobile) {
        login(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // The tab's content is only an intent and is not a running activity, so it is read from
        // the current tab spec and MineActivity is built from it by hand.
        Intent tab = shadowOf(shadowOf(main.tabHost).getCurrentTabSpec()).getContentAsIntent();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, tab).setup().get();
        mine.findViewById(R.id.releaseRt).performClick();
        ListView books = list(open(MineBookActivity.class, next()), R.id.mylist);
        // The adapter stays null until the first page has loaded, and callers call
        // getAdapter().getCount() straight away, so returning earlier would fail on null.
        waitFor(() -> books.getAdapter() != null);
        return books;
    }

    /** Whether the row (once the list is loaded again) shows 上架 rather than 下架. */
    static boolean offSale(ListView books, int position) {
        // The count check comes first so that a list still reloading with fewer rows yields false
        // instead of failing in row(). For example, with 1 row and position 1, 1 > 1 is false, and
        // waitFor just polls again.
        return books.getAdapter().getCount() > position
                && row(books, position).findViewById(R.id.onlineRt).getVisibility() == View.VISIBLE;
    }

    @Test
    public void editAListing() {
        ListView books = myBooks("13800000002");
        // Row 1 of this seller's two listings is goods "34", the one whose stored price and place
        // are checked below.
        assertEquals(2, books.getAdapter().getCount());
        assertEquals("海边的小书店", text(row(books, 1), R.id.nameTx));
        row(books, 1).findViewById(R.id.editBtn).performClick();
        ReleaseActivity edit = open(ReleaseActivity.class, next());
        EditText price = edit.findViewById(R.id.shellEt);
        // Waiting for the loaded price of 18.00 makes sure the edit screen has filled in the
        // listing before the test overwrites the price.
        waitFor(() -> "18.00".equals(price.getText().toString()));
        assertEquals("崂山区政府", text(edit.getWindow().getDecorView(), R.id.addressTx));
        price.setText("16.50");
        edit.findViewById(R.id.saveTx).performClick();
        // The list shows the price with a ￥ prefix, while server.state keeps the bare "16.50".
        waitFor(() -> books.getAdapter().getCount() == 2 && "￥16.50".equals(text(row(books, 1), R.id.priceTx)));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("16.50", server.state.goods("34").price);
        // The place name was not touched on the edit screen, and saving keeps it.
        assertEquals("崂山区政府", server.state.goods("34").poi_name);
    }

    @Test
    public void takeOneOffSaleAndPutAnotherBack() {
        ListView books = myBooks("13800000002");
        // Row 0 starts already off sale, and row 1 starts on sale.
        assertEquals(true, offSale(books, 0));
        row(books, 1).findViewById(R.id.deleteBtn).performClick();
        assertEquals("下架后将无法继续交易", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.detailTx));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTx).performClick();
        waitFor(() -> offSale(books, 1));
        // Taking a listing off sale leaves status "-1" in server.state. Putting one back, below,
        // leaves "1".
        assertEquals("-1", server.state.goods("34").status);

        row(books, 0).findViewById(R.id.onlineBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTx).performClick();
        // The count guard keeps row 0 from being read while the list is still empty during its
        // reload.
        waitFor(() -> books.getAdapter().getCount() == 2 && !offSale(books, 0));
        assertEquals("1", server.state.goods("36").status);
    }

    @Test
    public void takeOffFromTheEditScreen() {
        ListView books = myBooks("13800000001");
        row(books, 0).findViewById(R.id.editBtn).performClick();
        ReleaseActivity edit = open(ReleaseActivity.class, next());
        waitFor(() -> "20.00".equals(((EditText) edit.findViewById(R.id.shellEt)).getText().toString()));
        // deleteTx on the edit screen takes the listing off sale through the same confirm dialog
        // used in the list.
        edit.findViewById(R.id.deleteTx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTx).performClick();
        waitFor(() -> offSale(books, 0));
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", server.state.goods("33").status);
    }

    @Test
    public void pullingUpPastTheLastPageTellsThereIsNoMore() {
        ListView books = myBooks("13900000003");
        assertEquals(1, books.getAdapter().getCount());
        ((MineBookActivity) books.getContext()).onPullUpToRefresh(null);
        waitFor(() -> "已无更多图书".equals(ShadowToast.getTextOfLatestToast()));
        // This seller has a single listing, so the extra page adds no rows.
        assertEquals(1, books.getAdapter().getCount());
    }
}
