package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.server.BookList;
import com.evvivo.h1h.view.BookListCreateActivity;
import com.evvivo.h1h.view.BookListMoreActivity;
import com.evvivo.h1h.view.BookListTagActivity;
import com.evvivo.h1h.view.DetailBookListActivity;
import com.evvivo.h1h.view.LocationSearchActivity;
import com.evvivo.h1h.view.MyBookListActivity;
import com.evvivo.h1h.view.TagActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Browse and manage book lists, create, edit and list my book lists. */
public class BookListTest extends AppTestBase {
    /**
     * The Robolectric application, used to reach the latest popup window and the app's files
     * directory.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void visitorFindsListByTagCollectsItAndOneOfItsBooks() {
        login("13800000002");
        // Tags come from the server, so the grid has no adapter until the reply is handled.
        AdapterView<?> subs = open(TagActivity.class, new Intent()).findViewById(R.id.subGridView);
        waitFor(() -> subs.getAdapter() != null);
        subs.performItemClick(null, 0, 0); // 小说
        BookListTagActivity tagged = open(BookListTagActivity.class, next());
        assertEquals("书单：小说", text(tagged, R.id.title));
        // PullToRefreshListView wraps the real ListView; `getRefreshableView` returns that inner
        // list, which holds the adapter.
        ListView lists = ((PullToRefreshListView) tagged.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> lists.getAdapter() != null);
        assertEquals("北京的书", text(row(lists, 0), R.id.titleTx));
        // Position 1 is the second tagged list. The assertions below show that it is list 161.
        lists.performItemClick(null, 1, 1);
        DetailBookListActivity detail = open(DetailBookListActivity.class, next());
        waitFor(() -> "海边读书单".equals(text(detail, R.id.nameTx)));
        assertEquals("书虫小林", text(detail, R.id.peopleTx));
        // A visitor sees neither edit nor delete, because the owner-only row stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.isUserRt).getVisibility()); // no edit or delete
        detail.findViewById(R.id.collectImg).performClick();
        waitFor(() -> detail.findViewById(R.id.collectImg).isSelected());
        // After the click, the only collector is user 2.
        assertEquals(List.of("2"), server.state.bookList("161").collectors);

        ListView books = detail.findViewById(R.id.mylist);
        assertEquals(2, books.getCount());
        row(books, 0).findViewById(R.id.moreRt).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.type2Tx).getVisibility()); // 删除: the creator's
        menu.findViewById(R.id.type1Tx).performClick(); // 收藏至书单
        // The picker of the user's own lists opens after a request. The test therefore waits until
        // the latest dialog is the one that holds `typeList`.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.typeList) != null);
        ListView mine = ShadowDialog.getLatestDialog().findViewById(R.id.typeList);
        // The user's own lists come first, then the 新建书单 entry last.
        assertEquals(Arrays.asList("读书会书单", "新建书单"), Arrays.asList(
                text(row(mine, 0), R.id.typeNameTx), text(row(mine, 1), R.id.typeNameTx)));
        mine.performItemClick(null, 0, 0);
        // Row 0 of the picker, 读书会书单, is list 163, so the book must now be in that list.
        waitFor(() -> server.state.bookList("163").books.contains("9787000000018"));

        detail.findViewById(R.id.share2Img).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.wxRt).performClick();
        assertFalse(share.isShowing());
    }

    @Test
    public void ownerOpensRecommendedListRemovesABookAndDeletesTheList() {
        login("13800000001");
        // The coordinates are stored before the screen opens, so the nearest-first order is
        // measured from the same point as AppTestBase.LOCATION.
        MyApplication.locationSharePre.edit().putString("latitude", "36.0671").putString("longitude", "120.3826").commit();
        BookListMoreActivity more = open(BookListMoreActivity.class, new Intent());
        ListView near = ((PullToRefreshListView) more.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> near.getAdapter() != null);
        assertEquals(4, near.getCount()); // the recommended header and three lists, nearest first
        assertEquals("读书会书单", text(row(near, 1), R.id.nameTx));
        // The recommended grid sits inside the header row, which `row` builds from the adapter at
        // position 0.
        AdapterView<?> recommended = row(near, 0).findViewById(R.id.recommendGv);
        assertEquals(2, recommended.getCount());
        // Position 1 of the recommended grid opens list 161, as the server check after the removal
        // shows.
        recommended.performItemClick(null, 1, 1);
        DetailBookListActivity detail = open(DetailBookListActivity.class, next());
        ListView books = detail.findViewById(R.id.mylist);
        waitFor(() -> books.getCount() == 2);
        assertEquals(View.GONE, detail.findViewById(R.id.notUserRt).getVisibility());

        row(books, 0).findViewById(R.id.moreRt).performClick();
        // This removes the first book. Of the list's two books, only 9787000000025 remains, and
        // the count label drops to "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.type2Tx).performClick(); // 删除
        waitFor(() -> books.getCount() == 1);
        assertEquals("1", text(detail, R.id.bookNumTx));
        assertEquals(List.of("9787000000025"), server.state.bookList("161").books);

        detail.findViewById(R.id.more).performClick();
        // The detail's menu is a PopupWindow rather than a dialog, so it is reached through the
        // application shadow.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.deleteRt).performClick();
        waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.state.bookList("161"));
    }

    @Test
    public void createsListWithCoverAndPlaceFromMyLists() throws Exception {
        login("13800000002");
        ExpandableListView groups = open(MyBookListActivity.class, new Intent()).findViewById(R.id.home_expandableListView);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        ExpandableListAdapter lists = groups.getExpandableListAdapter();
        // User 2 has no collected lists, so there is only the group of their own lists, holding
        // one list.
        assertEquals(1, lists.getGroupCount()); // none collected
        assertEquals(1, lists.getChildrenCount(0));
        // `getGroupView` builds the group header so that its create button can be clicked.
        lists.getGroupView(0, true, null, groups).findViewById(R.id.createTx).performClick();
        BookListCreateActivity create = open(BookListCreateActivity.class, next());
        assertEquals("创建书单", text(create, R.id.titleTx));
        ((TextView) create.findViewById(R.id.nameEv)).setText("海边的夏天");
        ((TextView) create.findViewById(R.id.noticeEt)).setText("一起读海。");
        // The remaining count is 85 here and 81 in the edit test. Each, added to its brief's
        // length (5 and 9 characters), makes 90.
        assertEquals("85", text(create, R.id.remainTx));

        create.findViewById(R.id.iconRt).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 从相册选择
        File picture = new File(app.getExternalFilesDir(null), "cover.jpg");
        // Three bytes stand in for the picture. The album result only carries its Uri, and the
        // image itself comes from the crop result below.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        Intent album = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
        // The crop result delivers a 300x300 bitmap in the "data" extra. The first result only
        // started the crop.
        shadowOf(create).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The private "avatar" field reads "0" until the cover has been handled. The test reads it
        // by reflection and treats any other value as the uploaded key.
        waitFor(() -> !"0".equals(ReflectionHelpers.getField(create, "avatar")));

        create.findViewById(R.id.locationRt).performClick();
        Intent request = shadowOf(create).getNextStartedActivityForResult().intent;
        LocationSearchActivity search = open(LocationSearchActivity.class, request);
        ((TextView) search.findViewById(R.id.searchEt)).setText("图书馆");
        search.findViewById(R.id.searchTx).performClick();
        ListView places = ((PullToRefreshListView) search.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> places.getCount() > 0);
        places.performItemClick(null, 0, 0);
        // The location search runs in its own activity, so its result is passed back to the create
        // screen by hand.
        shadowOf(create).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The label joins city and place name with " | ".
        assertEquals("青岛 | 青岛市图书馆", text(create, R.id.locationTx));

        create.findViewById(R.id.confirmBtn).performClick();
        waitFor(create::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        // Index 3: this is the first list after the three seed lists.
        BookList made = server.state.bookLists.get(3);
        assertEquals(Arrays.asList("2", "海边的夏天", "一起读海。", "青岛", "青岛市图书馆"),
                Arrays.asList(made.user_id, made.title, made.brief, made.city, made.poi_name));
        assertTrue(server.state.uploads.containsKey(made.avatar));
        // After saving, the screen starts the new list's detail with its id.
        assertEquals(made.id, shadowOf(create).getNextStartedActivity().getStringExtra("id")); // its detail
        // The adapter captured before creating is checked again. The still-open my-lists screen
        // must have refreshed it to two lists.
        waitFor(() -> lists.getChildrenCount(0) == 2); // my lists refreshed
    }

    @Test
    public void listNeedsAName() {
        // No one is logged in. The empty name is refused before any request, so the seed's three
        // lists stay.
        BookListCreateActivity create = open(BookListCreateActivity.class, new Intent().putExtra("type", "create"));
        create.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入书单名称", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.state.bookLists.size());
    }

    @Test
    public void ownerEditsListFromMyLists() {
        login("13800000001");
        ExpandableListView groups = open(MyBookListActivity.class, new Intent()).findViewById(R.id.home_expandableListView);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        // Group 1 is the collected lists, because user 1 has collected one (see the repeat-collect
        // test).
        assertEquals("我收藏的书单", text(groups.getExpandableListAdapter().getGroupView(1, true, null, groups), R.id.recommend));
        // Flat position 1 is the first child after the header of group 0, that is, the user's
        // first own list.
        groups.performItemClick(null, 1, 0); // my first list
        DetailBookListActivity detail = open(DetailBookListActivity.class, next());
        waitFor(() -> "海边读书单".equals(text(detail, R.id.nameTx)));
        detail.findViewById(R.id.more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.editRt).performClick();
        BookListCreateActivity edit = open(BookListCreateActivity.class, next());
        assertEquals("编辑书单", text(edit, R.id.titleTx));
        assertEquals("青岛 | 第一海水浴场", text(edit, R.id.locationTx));
        assertEquals("81", text(edit, R.id.remainTx));
        ((TextView) edit.findViewById(R.id.nameEv)).setText("海边读书单（夏）");
        edit.findViewById(R.id.confirmBtn).performClick();
        waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        BookList l = server.state.bookList("161");
        // Only the title was changed. The brief, the place and the latitude are sent back as they
        // were loaded.
        assertEquals(Arrays.asList("海边读书单（夏）", "夏天在海边读的书。", "第一海水浴场", "36.0535"),
                Arrays.asList(l.title, l.brief, l.poi_name, l.latitude));
    }

    @Test
    public void bookGoesIntoANewListMadeFromTheCollectDialog() {
        login("13900000003");
        // Opened straight from an id extra, without going through a list screen.
        DetailBookListActivity detail = open(DetailBookListActivity.class, new Intent().putExtra("id", "161"));
        ListView books = detail.findViewById(R.id.mylist);
        waitFor(() -> books.getCount() == 2);
        row(books, 1).findViewById(R.id.moreRt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.type1Tx).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.typeList) != null);
        ListView mine = ShadowDialog.getLatestDialog().findViewById(R.id.typeList);
        // User 3 has one own list, so 新建书单 follows it at position 1.
        mine.performItemClick(null, 1, 1); // 新建书单, after 北京的书
        Dialog name = ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.titleEv)).setText("漂流好书");
        name.findViewById(R.id.confirmBtn).performClick();
        // The test waits until the fourth list exists and also holds a book, not just until it
        // exists.
        waitFor(() -> server.state.bookLists.size() == 4 && !server.state.bookLists.get(3).books.isEmpty());
        BookList made = server.state.bookLists.get(3);
        // The book is the second row of list 161, and the new list belongs to user 3.
        assertEquals(Arrays.asList("3", "漂流好书", List.of("9787000000025")), Arrays.asList(made.user_id, made.title, made.books));
    }

    @Test
    public void collectingAListTwiceShowsTheServersAnswer() {
        login("13800000001");
        DetailBookListActivity detail = open(DetailBookListActivity.class, new Intent().putExtra("id", "162"));
        waitFor(() -> "北京的书".equals(text(detail, R.id.nameTx)));
        detail.findViewById(R.id.collectImg).performClick();
        // User 1 already collects list 162. The server's answer shows as a toast, the icon stays
        // unselected and the collectors are unchanged.
        waitFor(() -> "已收藏该书单".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.findViewById(R.id.collectImg).isSelected());
        assertEquals(List.of("1"), server.state.bookList("162").collectors);
    }

    static View row(AdapterView<?> list, int position) {
        // Passing a null convertView builds a fresh row that is not attached to the screen.
        // Clicking its views still runs the listeners the adapter set on them.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(Activity a, int view) {
        // This throws ClassCastException if the view is not a TextView.
        return ((TextView) a.findViewById(view)).getText().toString();
    }

    static String text(View row, int view) {
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    @Test
    public void missingListShowsTheErrorAndItsIntroStaysShut() {
        login("13900000003");
        DetailBookListActivity detail = open(DetailBookListActivity.class, new Intent().putExtra("id", "999"));
        // Id 999 is not in the seed, so the server's error text shows as a toast.
        waitFor(() -> "书单不存在".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.detailRt).performClick();
        // No dialog opens from the intro row when there is no loaded list.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
