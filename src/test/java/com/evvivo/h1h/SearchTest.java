/*
 * Exercises keyword search for books, groups and shops, the new-book search, and the tag screen.
 * searchFromShopsTab opens SearchActivity from MarketTest's shops tab, and search() fills in the
 * keyword, taps a result tab and waits for the list's adapter. The tests check row counts, row
 * text, the intents that clicks start, the empty view and end-of-list toasts. served() counts the
 * requests the server answered, which shows that an empty keyword sends nothing.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.MarketTest.list;
import static com.evvivo.h1h.MarketTest.open;
import static com.evvivo.h1h.MarketTest.row;
import static com.evvivo.h1h.MarketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evvivo.h1h.view.DetailMarketBookActivity;
import com.evvivo.h1h.view.GroupCertainActivity;
import com.evvivo.h1h.view.SearchActivity;
import com.evvivo.h1h.view.SearchNewActivity;
import com.evvivo.h1h.view.StoreActivity;
import com.evvivo.h1h.view.TagActivity;
import com.evvivo.h1h.view.UserCertainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search, new book search and tags. */
public class SearchTest extends AppTestBase {

    static SearchActivity searchFromShopsTab() {
        // The shops tab is opened for this user at the given latitude and longitude.
        StoreActivity store = MarketTest.shopsTab("13800000001", "36.0671", "120.3826");
        store.findViewById(R.id.searchRt).performClick();
        return open(SearchActivity.class, next());
    }

    static ListView search(SearchActivity search, String keyword, int tab) {
        ((EditText) search.findViewById(R.id.searchEt)).setText(keyword);
        ListView results = list(search, R.id.mylist);
        search.findViewById(tab).performClick();
        // The wait only checks that an adapter is set.
        waitFor(() -> results.getAdapter() != null);
        return results;
    }

    @Test
    public void searchesBooksGroupsAndShops() {
        SearchActivity search = searchFromShopsTab();
        ListView results = search(search, "书", R.id.searchTx);
        // The keyword matches three books, and row 0 opens the book detail with that book's ISBN.
        assertEquals(3, results.getAdapter().getCount());
        assertTrue("the rows get room on the screen", results.getHeight() > 0);
        assertEquals("海边的小书店", text(row(results, 0), R.id.pressTx));
        results.performItemClick(null, 0, 0);
        assertEquals("9787000000018", open(DetailMarketBookActivity.class, next()).getIntent().getStringExtra("isbn"));

        results = search(search, "书", R.id.groupFt);
        // The keyword matches four groups, and row 1 opens the group with groupId "12".
        assertEquals(4, results.getAdapter().getCount());
        results.performItemClick(null, 1, 1);
        Intent group = next();
        assertEquals(GroupCertainActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("12", group.getStringExtra("groupId"));

        results = search(search, "书", R.id.storeFt);
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(results.getHeight() > 0);
        assertEquals("书虫小林", text(row(results, 0), R.id.pressTx));
        results.performItemClick(null, 0, 0);
        assertEquals("1", open(UserCertainActivity.class, next()).getIntent().getStringExtra("uid"));
    }

    @Test
    public void anEmptyKeywordSearchesNothing() {
        SearchActivity search = searchFromShopsTab();
        search.findViewById(R.id.searchTx).performClick();
        search(search, "书", R.id.searchTx);
        awaitWorkers();
        // Only the search with "书" reached the server, so the tap with an empty keyword sent no
        // request.
        assertEquals(1, served("book.search"));
    }

    @Test
    public void noResultShowsTheEmptyViewAndTheLastPageSaysSo() {
        SearchActivity search = searchFromShopsTab();
        ((EditText) search.findViewById(R.id.searchEt)).setText("红楼梦");
        search.findViewById(R.id.searchTx).performClick();
        waitFor(() -> search.findViewById(R.id.noBookRt).getVisibility() == View.VISIBLE);
        // With no hits, the empty view replaces the result list.
        assertEquals(View.GONE, search.findViewById(R.id.mylist).getVisibility());
        ListView results = search(search, "书社", R.id.groupFt);
        search.onPullUpToRefresh(null);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        // Pulling up on the last page of groups adds nothing, and the four rows stay.
        assertEquals(4, results.getAdapter().getCount());
    }

    @Test
    public void tagsLeadToBookListsAndTheBookSearch() {
        login("13800000001");
        TagActivity tags = Robolectric.buildActivity(TagActivity.class).setup().get();
        ListView roots = tags.findViewById(R.id.rootListView);
        AdapterView<?> subs = tags.findViewById(R.id.subGridView);
        waitFor(() -> subs.getAdapter() != null);
        assertEquals("文学", text(row(roots, 0), R.id.nameTx));
        // Root tag 0 starts with two sub-tags. Choosing root 1 reloads the grid with one.
        assertEquals(2, subs.getAdapter().getCount());
        roots.performItemClick(null, 1, 1);
        waitFor(() -> subs.getAdapter().getCount() == 1);
        assertEquals("读书会", text(row(subs, 0), R.id.nameTx));
        subs.performItemClick(null, 0, 0);
        Intent bookLists = next();
        assertEquals("com.evvivo.h1h.view.BookListTagActivity", bookLists.getComponent().getClassName());
        assertEquals("读书会", bookLists.getStringExtra("flg"));

        EditText keyword = tags.findViewById(R.id.searchEt);
        keyword.setText("海边");
        // Pressing Enter in the keyword field opens the new-book search with that keyword.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        SearchNewActivity books = open(SearchNewActivity.class, next());
        ListView results = list(books, R.id.mylist);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("林青", text(row(results, 0), R.id.authorTx));
        results.performItemClick(null, 0, 0);
        assertEquals("9787000000018", open(DetailMarketBookActivity.class, next()).getIntent().getStringExtra("isbn"));
    }

    @Test
    public void theBookSearchPagesAndShowsWhenNothingIsFound() {
        login("13800000001");
        SearchNewActivity books = open(SearchNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchNewActivity.class).putExtra("search", "书"));
        ListView results = list(books, R.id.mylist);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(3, results.getAdapter().getCount());
        books.onPullUpToRefresh(null);
        waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
        books.findViewById(R.id.searchTx).performClick(); // an empty keyword asks nothing
        EditText keyword = books.findViewById(R.id.searchEt);
        keyword.setText("红楼梦");
        books.findViewById(R.id.searchTx).performClick();
        waitFor(() -> books.findViewById(R.id.noBookRt).getVisibility() == View.VISIBLE);
        // The failed search empties the previous three rows.
        assertEquals(0, results.getAdapter().getCount());
        awaitWorkers();
        // The three requests are the first load with "书", its next page, and "红楼梦". The empty tap
        // added none.
        assertEquals(3, served("book.search"));
    }
}
