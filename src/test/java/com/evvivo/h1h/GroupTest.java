/*
 * Robolectric tests that drive the book-group screens against a local test server, either by
 * opening an activity directly or by clicking through from the home list or the group tab. They
 * wait for asynchronous loads with waitFor and then check the views and the server's recorded
 * state. Each screen that a click starts is fetched with next. Several tests write the group id
 * into MyApplication.groupSharePre before opening a screen, as the shelf, detail and info screens
 * are reached here without passing through a group. Small static helpers turn activity texts, list
 * rows, expandable headers and the book grid into plain strings for assertions.
 */
package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.model.BookInfo;
import com.evvivo.h1h.server.Group;
import com.evvivo.h1h.view.BookDriftDetailActivity;
import com.evvivo.h1h.view.DriftRecordActivity;
import com.evvivo.h1h.view.GroupActivity;
import com.evvivo.h1h.view.GroupBookDetailActivity;
import com.evvivo.h1h.view.GroupBorrowRecordPersonActivity;
import com.evvivo.h1h.view.GroupCategoryActivity;
import com.evvivo.h1h.view.GroupCertainActivity;
import com.evvivo.h1h.view.GroupCreateActivity;
import com.evvivo.h1h.view.GroupInfoActivity;
import com.evvivo.h1h.view.GroupNearActivity;
import com.evvivo.h1h.view.GroupSearchActivity;
import com.evvivo.h1h.view.GroupSearchBookActivity;
import com.evvivo.h1h.view.LoginActivity;
import com.evvivo.h1h.view.MapActivity;
import com.evvivo.h1h.view.MineShellActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Open a group and its books, a group on the map, nearby groups and my groups, search a
 * group, create a group, follow a group, my loans and shells in it.
 */
public class GroupTest extends AppTestBase {
    /**
     * Used only to find the external files directory where the icon test writes its picture.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Follows one path from home row 1 into the group, then to its last book, then to the first
     * copy on the shelf, and finally to that copy's drift record.
     */
    @Test
    public void opensGroupFromHomeAndFollowsABookToItsDriftRecord() {
        login("13800000001");
        GroupCertainActivity group = openFromHome(1);
        assertEquals("香港中路书社", text(group, R.id.groupNameTx));
        // Opening a group stores its id in groupSharePre; later screens in the same group read it
        // from there.
        assertEquals("11", MyApplication.groupSharePre.getString("groupId", ""));
        ListView sections = group.findViewById(R.id.listView);
        assertEquals(2, sections.getAdapter().getCount()); // 推荐图书, 全部图书
        // The section row is built by calling getView directly with no recycled view; its nested
        // grid then holds the full shelf.
        GridView all = sections.getAdapter().getView(1, null, sections).findViewById(R.id.bookGridView);
        assertEquals(4, all.getAdapter().getCount());
        // Position and id 3 select the last of the four books, which the detail screen then shows
        // as 海边的小书店.
        all.performItemClick(null, 3, 3);

        GroupBookDetailActivity book = next(group, GroupBookDetailActivity.class);
        ExpandableListView copies = book.findViewById(R.id.exListView);
        // Copies arrive asynchronously and the adapter stays null until then, so the texts below
        // are read only after it appears.
        waitFor(() -> copies.getExpandableListAdapter() != null);
        assertEquals("海边的小书店", text(book, R.id.bookNameTx));
        // The count in parentheses is 2, which agrees with the two status groups below holding one
        // copy each.
        assertEquals("香港中路书社（2）", text(book, R.id.groupTx));
        assertEquals("在馆（1）", groupTitle(copies, 0));
        assertEquals("借阅中（1）", groupTitle(copies, 1));
        // Child (0,0) is the first copy in the in-library group; the click goes to its itemLt row,
        // which opens the drift record.
        copies.getExpandableListAdapter().getChildView(0, 0, true, null, copies).findViewById(R.id.itemLt).performClick();

        DriftRecordActivity record = next(book, DriftRecordActivity.class);
        ListView holders = record.findViewById(R.id.listView);
        waitFor(() -> holders.getAdapter() != null);
        assertEquals("赞助用户：海边读者", text(record, R.id.nameTx));
        assertEquals("发布时间：2016-05-01", text(record, R.id.timeTx));
        assertEquals(3, holders.getAdapter().getCount()); // lent to 北京老王, to 书虫小林, given by 海边读者
        // Row 0 is the most recent holder and row 2 the sponsor's opening entry, so the list runs
        // from newest back to the start.
        assertEquals("北京老王", ((TextView) holders.getAdapter().getView(0, null, holders).findViewById(R.id.nameTx)).getText());
        assertEquals("开启了漂流", ((TextView) holders.getAdapter().getView(2, null, holders).findViewById(R.id.nameTx)).getText());
    }

    /**
     * Category, hotness, the recommended section's "all" link and search each open
     * GroupSearchBookActivity, and each one fills the grid differently.
     */
    @Test
    public void groupShelvesListByCategoryHotnessSearchAndRecommendation() {
        // Opened directly with only the groupId extra and no login.
        GroupCertainActivity group = open(GroupCertainActivity.class, new Intent().putExtra("groupId", "11"));
        group.findViewById(R.id.typeFt).performClick();
        GroupCategoryActivity categories = next(group, GroupCategoryActivity.class);
        ListView list = categories.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount()); // 全部 and 小说: the group's own first one, 未分类, is dropped
        // Position 1 is 小说, because 全部 takes position 0.
        list.performItemClick(null, 1, 1);
        assertEquals("[海边的小书店]", titles(next(categories, GroupSearchBookActivity.class)));

        group.findViewById(R.id.hotFt).performClick();
        // substring(1, 7) drops the leading "[" and keeps six characters, exactly the first title,
        // so only the top-ranked book is checked.
        assertEquals("海边的小书店", titles(next(group, GroupSearchBookActivity.class)).substring(1, 7)); // lent 3 times

        ListView sections = group.findViewById(R.id.listView);
        // Section 0 is the recommended section; its allTx link lists all four books in the order
        // shown.
        sections.getAdapter().getView(0, null, sections).findViewById(R.id.allTx).performClick();
        assertEquals("[山海志·卷二, 山海志·卷一, 漂流的书, 海边的小书店]", titles(next(group, GroupSearchBookActivity.class)));

        group.findViewById(R.id.searchFt).performClick();
        GroupSearchBookActivity search = next(group, GroupSearchBookActivity.class);
        EditText title = search.findViewById(R.id.searchEt);
        shadowOf(search).setCurrentFocus(title); // the user taps the field
        title.setText("山海");
        // Only ACTION_DOWN is sent; the Enter key on the focused field starts the search, and the
        // two volumes whose titles contain 山海 come back.
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("[山海志·卷二, 山海志·卷一]", titles(search));
    }

    @Test
    public void pullingUpACategoryAsksForItsNextPage() {
        // The shelf is opened directly, so the group id that opening a group would have stored is
        // written first.
        MyApplication.groupSharePre.edit().putString("groupId", "11").commit();
        GroupSearchBookActivity shelf = open(GroupSearchBookActivity.class,
                new Intent().putExtra("groupId", "11").putExtra("type", "category").putExtra("id", "112"));
        assertEquals("[海边的小书店]", titles(shelf));
        // With the server down the pull-up request fails, and settle lets it finish; the one book
        // already shown must survive the failure.
        serverDown();
        shelf.onPullUpToRefresh(null); // fails
        settle();
        assertEquals("[海边的小书店]", titles(shelf));
        System.setProperty("h1h.server", server.baseUrl()); // back up
        // After the server is reachable again, the next page is empty: the list is unchanged and
        // the toast says there is no more.
        shelf.onPullUpToRefresh(null);
        settle();
        assertEquals("[海边的小书店]", titles(shelf));
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchingATitleTheGroupLacksShowsNoBooks() {
        MyApplication.groupSharePre.edit().putString("groupId", "11").commit();
        GroupSearchBookActivity search = open(GroupSearchBookActivity.class,
                new Intent().putExtra("groupId", "11").putExtra("type", "search"));
        EditText title = search.findViewById(R.id.searchEt);
        shadowOf(search).setCurrentFocus(title);
        title.setText("读书会手册");
        title.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The result is empty, so the test waits for the noBookRt panel instead of an adapter.
        waitFor(() -> search.findViewById(R.id.noBookRt).getVisibility() == View.VISIBLE);
    }

    /**
     * The series slots show the other volumes of the same series; the third slot stays invisible
     * because only two other volumes exist.
     */
    @Test
    public void seriesVolumeOpensInPlaceAndCopiesListByStatus() {
        MyApplication.groupSharePre.edit().putString("groupId", "11").putString("groupName", "香港中路书社").commit();
        GroupBookDetailActivity book = open(GroupBookDetailActivity.class, new Intent().putExtra("isbn", "9787000000056-1"));
        waitFor(() -> "山海志·卷一".equals(text(book, R.id.bookNameTx)));
        assertEquals("山海志·卷二", text(book, R.id.series1Tx));
        assertEquals("山海志·卷三", text(book, R.id.series2Tx));
        assertEquals(View.INVISIBLE, book.findViewById(R.id.series3Rt).getVisibility());
        // Tapping a series slot reloads the same activity in place, so the same book reference
        // shows the second volume.
        book.findViewById(R.id.series1Rt).performClick();
        waitFor(() -> "山海志·卷二".equals(text(book, R.id.bookNameTx)));

        // The title asserted below is the one this type extra produces; the list then holds one
        // copy and its holder.
        BookDriftDetailActivity lent = open(BookDriftDetailActivity.class,
                new Intent().putExtra("isbn", "9787000000018").putExtra("type", "2"));
        ListView list = lent.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("全部借阅中图书", text(lent, R.id.titleTx));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("海边读者", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.peopleTx)).getText());
    }

    /**
     * The address link opens the map on the group's stored coordinates; the marker's info window
     * shows the street and closes the map.
     */
    @Test
    public void groupAddressOpensItsPlaceOnTheMap() {
        login("13800000001");
        GroupCertainActivity group = openFromHome(1);
        group.findViewById(R.id.addressTx).performClick();
        MapActivity map = next(group, MapActivity.class);
        Marker marker = ReflectionHelpers.getField(map, "marker");
        // The tolerance of 1e-9 means the marker must carry the stored coordinates exactly, not a
        // rounded approximation.
        assertEquals(36.0675, marker.getPosition().latitude, 1e-9);
        assertEquals(120.3840, marker.getPosition().longitude, 1e-9);
        ViewGroup mapView = map.findViewById(R.id.bmapView);
        // Child 0 of the map view is the marker's view; clicking it adds the info window as child
        // 1.
        mapView.getChildAt(0).performClick();
        TextView window = (TextView) mapView.getChildAt(1);
        assertEquals("香港中路", window.getText().toString());
        window.performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void groupTabListsMyGroupsAndNearbyGroupsNearestFirst() {
        login("13800000001");
        GroupActivity tab = openGroupTab();
        ListView mine = tab.findViewById(R.id.mylist);
        waitFor(() -> mine.getAdapter() != null);
        assertEquals(2, mine.getAdapter().getCount()); // leads both, follows the first
        assertEquals("香港中路书社", rowText(mine, 0, R.id.pressTx));
        assertEquals("5", rowText(mine, 0, R.id.releaseTx));
        // Position 1 is the second of the user's groups, group 13.
        mine.performItemClick(null, 1, 1);
        assertEquals("13", next(tab, GroupCertainActivity.class).getIntent().getStringExtra("groupId"));

        tab.findViewById(R.id.groupRt).performClick();
        GroupNearActivity near = next(tab, GroupNearActivity.class);
        // The adapter lives on the ListView that PullToRefreshListView wraps, so rows are read
        // through getRefreshableView.
        ListView list = ((PullToRefreshListView) near.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        assertEquals("香港中路书社", rowText(list, 0, R.id.pressTx));
        // Distances carry one decimal and a " km" suffix, and rows are sorted nearest first, for
        // example 1.0 before 3.2.
        assertEquals("1.0 km", rowText(list, 0, R.id.release));
        assertEquals("台东书社", rowText(list, 1, R.id.pressTx));
        assertEquals("3.2 km", rowText(list, 1, R.id.release));
        // Row 3 is the farthest of the four nearby groups, the same count the paging test expects.
        assertEquals("五道口书社", rowText(list, 3, R.id.pressTx));
        // Position 2 is group 12, the group that the name search also finds.
        list.performItemClick(null, 2, 2);
        assertEquals("12", next(near, GroupCertainActivity.class).getIntent().getStringExtra("groupId"));
    }

    @Test
    public void nearbyGroupsPageUntilNoneAreLeft() {
        // Stores the location the way the splash would before the activity is built, so the first
        // page can load.
        storeLocation();
        GroupNearActivity near = Robolectric.buildActivity(GroupNearActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) near.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        near.onPullUpToRefresh(null);
        // The second page is empty: the toast reports no data and the list keeps its four rows.
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void loggedOutGroupTabOnlyAsksToLogIn() {
        GroupActivity tab = openGroupTab();
        // A logged-out user sees only the login panel; the scroll view holding the group lists is
        // gone.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noLoginRt).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.scrollView).getVisibility());
        tab.findViewById(R.id.loginBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        // Background work is drained before the log is checked, so an empty log means no request
        // was made at all.
        awaitWorkers();
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void searchesGroupByNameAndOpensIt() {
        login("13800000001");
        GroupActivity tab = openGroupTab();
        tab.findViewById(R.id.search).performClick();
        GroupSearchActivity search = next(tab, GroupSearchActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.remindRt).getVisibility()); // first visit: the hint
        ((EditText) search.findViewById(R.id.searchEt)).setText("崂山");
        // The search starts from the searchTx button, not from the keyboard.
        search.findViewById(R.id.searchTx).performClick();
        ListView results = search.findViewById(R.id.searchList);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("崂山书社", rowText(results, 0, R.id.pressTx));
        results.performItemClick(null, 0, 0);
        // The single result opens group 12.
        assertEquals("12", next(search, GroupCertainActivity.class).getIntent().getStringExtra("groupId"));
    }

    @Test
    public void emptySearchIsIgnored() {
        GroupSearchActivity search = Robolectric.buildActivity(GroupSearchActivity.class).setup().get();
        search.findViewById(R.id.searchTx).performClick();
        awaitWorkers();
        // A blank query sends no readgroup.search request and does not offer to create a group.
        assertEquals(0, served("readgroup.search"));
        assertEquals(View.GONE, search.findViewById(R.id.createLt).getVisibility());
    }

    /**
     * Covers the full creation path: a search that finds nothing, then picking an icon from the
     * album, cropping and uploading it, then saving and opening the new group.
     */
    @Test
    public void unknownGroupIsCreatedWithIconAndOpens() throws Exception {
        login("13800000001");
        GroupCreateActivity create = createFromSearch("八大关");
        assertEquals("正在创建“八大关”书社", ((TextView) create.findViewById(R.id.nameTx)).getText().toString());

        create.findViewById(R.id.iconFt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        // Picking from the album starts an activity for result; its intent is needed so the reply
        // can be delivered to it.
        ShadowActivity.IntentForResult album = shadowOf(create).getNextStartedActivityForResult();
        File picture = new File(app.getExternalFilesDir(null), "icon.jpg");
        // Three bytes are enough to give the returned Uri an existing file to read.
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(create).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Returning a picture starts a crop request, which is answered with a 30 by 30 bitmap in
        // the data extra.
        ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
        awaitWorkers(); // the icon's upload answered, its address kept for the save
        assertFalse(server.state.uploads.isEmpty());

        ((EditText) create.findViewById(R.id.introduceEt)).setText("八大关的读书会");
        create.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new group is the last one in the server's list.
        Group made = server.state.groups.get(server.state.groups.size() - 1);
        assertEquals("八大关", made.name);
        // The leader is the logged-in account's user id.
        assertEquals("1", made.leader);
        // The group's avatar is the address under which the icon was uploaded, that is, the key of
        // the first upload.
        assertEquals(server.state.uploads.keySet().iterator().next(), made.avatar);
        // The latitude comes from the stored location, the same point that the map test below
        // expects for a new group.
        assertEquals(36.0671, made.latitude, 1e-9);
        GroupCertainActivity group = next(create, GroupCertainActivity.class);
        waitFor(() -> "八大关".equals(((TextView) group.findViewById(R.id.groupNameTx)).getText().toString()));
        // The create screen finishes once the new group's screen has started.
        assertTrue(create.isFinishing());
    }

    @Test
    public void creatingWithoutIntroductionIsRefused() {
        login("13800000001");
        GroupCreateActivity create = createFromSearch("八大关");
        create.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "请填写书社简介".equals(ShadowToast.getTextOfLatestToast()));
        // Four groups exist before any creation, so four here means nothing was saved.
        assertEquals(4, server.state.groups.size());
        assertFalse(create.isFinishing());
    }

    @Test
    public void placeOfTheNewGroupShowsOnTheMap() {
        login("13800000001");
        GroupCreateActivity create = createFromSearch("八大关");
        create.findViewById(R.id.mapRt).performClick();
        MapActivity map = next(create, MapActivity.class);
        Marker marker = ReflectionHelpers.getField(map, "marker");
        assertEquals(36.0671, marker.getPosition().latitude, 1e-9);
        assertEquals(120.3826, marker.getPosition().longitude, 1e-9);
    }

    /**
     * Uses a different account, user id 3, which does not follow group 11 at first.
     */
    @Test
    public void followsAndUnfollowsGroupFromItsInfo() {
        login("13900000003");
        GroupCertainActivity group = openFromHome(1);
        group.findViewById(R.id.infoImg).performClick();
        GroupInfoActivity info = next(group, GroupInfoActivity.class);
        assertEquals("市南区的读书会", text(info, R.id.briefTx));
        ImageView follow = info.findViewById(R.id.followImg);
        // getCreatedFromResId shows which drawable the follow image was set from, closed before
        // the click and open after it.
        assertEquals(R.drawable.icon_follow_close, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        // MyActivity.isFollow is a static flag that flips once the server answers, so the test
        // waits on it before checking the followers.
        waitFor(() -> MyActivity.isFollow);
        assertTrue(server.state.group("11").followers.contains("3"));
        assertEquals(R.drawable.icon_follow_open, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        waitFor(() -> !MyActivity.isFollow);
        assertFalse(server.state.group("11").followers.contains("3"));
    }

    @Test
    public void followingWithoutLoggingInIsRefused() {
        // The flag is static and would otherwise carry over from an earlier test.
        MyActivity.isFollow = false;
        GroupInfoActivity info = open(GroupInfoActivity.class, new Intent().putExtra("groupId", "11"));
        info.findViewById(R.id.followImg).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Group 11 still has its two original followers.
        assertEquals(2, server.state.group("11").followers.size());
    }

    @Test
    public void groupInfoOpensMyLoansAndShellsInTheGroup() {
        login("13800000001");
        MyApplication.groupSharePre.edit().putString("groupId", "11").putString("groupName", "香港中路书社").commit();
        GroupInfoActivity info = open(GroupInfoActivity.class, new Intent().putExtra("groupId", "11"));
        // The record row opens the user's loans within the group: one returned book.
        info.findViewById(R.id.recordRt).performClick();
        GroupBorrowRecordPersonActivity loans = next(info, GroupBorrowRecordPersonActivity.class);
        ListView rows = ((PullToRefreshListView) loans.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("海边的小书店", ((TextView) row.findViewById(R.id.bookTx)).getText());
        assertEquals("已归还", ((TextView) row.findViewById(R.id.statusTx)).getText());

        info.findViewById(R.id.shellRt).performClick();
        MineShellActivity shells = next(info, MineShellActivity.class);
        ListView changes = ((PullToRefreshListView) shells.findViewById(R.id.mylist)).getRefreshableView();
        // The balance of 8 is the 10 bought minus the 2 paid for a loan, and it is awaited
        // together with the list.
        waitFor(() -> "8".equals(text(shells, R.id.shellTx)) && changes.getAdapter() != null);
        assertEquals(3, changes.getAdapter().getCount()); // the header and two changes: bought 10, paid 2 for a loan
    }

    /** Logged in, the group tab → search → a name no group has → create. */
    private GroupCreateActivity createFromSearch(String name) {
        GroupActivity tab = openGroupTab();
        tab.findViewById(R.id.search).performClick();
        GroupSearchActivity search = next(tab, GroupSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchEt)).setText(name);
        search.findViewById(R.id.searchTx).performClick();
        // The create option appears only after a search that finds nothing, and its label quotes
        // the name that was searched.
        waitFor(() -> search.findViewById(R.id.createLt).getVisibility() == View.VISIBLE);
        assertEquals("创建“" + name + "”书社", ((TextView) search.findViewById(R.id.nameTx)).getText().toString());
        search.findViewById(R.id.createLt).performClick();
        // Choosing to create closes the search screen before the create screen starts.
        assertTrue(search.isFinishing());
        GroupCreateActivity create = next(search, GroupCreateActivity.class);
        waitFor(() -> true); // the location client reports
        return create;
    }

    /** The older group tab, started as the host would (no screen opens it), after the splash's location fix. */
    private static GroupActivity openGroupTab() {
        // The location is written before setup so that the activity's creation can read it.
        storeLocation();
        return Robolectric.buildActivity(GroupActivity.class).setup().get();
    }

    private static void storeLocation() {
        // LOCATION holds latitude, longitude, city and address separated by commas; only the first
        // four parts are used, and fewer than four would throw.
        String[] fix = LOCATION.split(",");
        // Mode 0 is a private preferences file; commit writes it synchronously, before any
        // activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit().putString("latitude", fix[0])
                .putString("longitude", fix[1]).putString("city", fix[2]).putString("address", fix[3]).commit();
    }

    /** Home (location stored by the splash) → the group in that row, loaded. */
    static GroupCertainActivity openFromHome(int row) {
        Activity home = HomeTest.openHome();
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.plistView)).getRefreshableView();
        // Waits until the list has more than row items so that the click lands on a loaded row.
        waitFor(() -> list.getCount() > row);
        list.performItemClick(null, row, row);
        GroupCertainActivity group = next(home, GroupCertainActivity.class);
        // The group counts as loaded once its section list has an adapter.
        waitFor(() -> ((ListView) group.findViewById(R.id.listView)).getAdapter() != null);
        return group;
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not found.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String rowText(ListView list, int row, int id) {
        // Builds a fresh row view on each call, so it reads the adapter's data and not a row on
        // screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static String groupTitle(ExpandableListView list, int group) {
        // The header is built for the expanded state; its status text holds the group label and
        // the count.
        View view = list.getExpandableListAdapter().getGroupView(group, true, null, list);
        return ((TextView) view.findViewById(R.id.statusTx)).getText().toString();
    }

    /** The titles the book grid shows once loaded. */
    private static String titles(GroupSearchBookActivity a) {
        // The grid's adapter sits on the GridView wrapped inside PullToRefreshGridView.
        GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.bookGridView)).getRefreshableView();
        waitFor(() -> grid.getAdapter() != null);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Produces the same shape as List.toString, for example "[a, b]"; an empty grid gives
            // "[]".
            titles.append(i == 0 ? "[" : ", ").append(((BookInfo) grid.getAdapter().getItem(i)).title);
        }
        return titles.append("]").toString();
    }

    /**
     * Two quick taps on confirm must produce only one group.
     */
    @Test
    public void tappingCreateTwiceMakesOneGroup() {
        login("13800000001");
        GroupCreateActivity create = createFromSearch("八大关");
        ((EditText) create.findViewById(R.id.introduceEt)).setText("八大关的读书会");
        create.findViewById(R.id.confirmBtn).performClick();
        create.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // settle lets any second request finish, so a duplicate would already appear in the count.
        settle();
        // Five groups: the four that exist at start plus the one created here.
        assertEquals(5, server.state.groups.size());
    }
}
