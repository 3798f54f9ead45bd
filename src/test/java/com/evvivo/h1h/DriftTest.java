/*
 * Robolectric tests that drive the drift-book screens against the fake server whose data sits in
 * `server.state`: borrowing a copy, putting a book onto a group's label, returning copies, borrow
 * histories, donations and picking a group. Each test logs in by mobile number and then opens or
 * follows activities with `open` and `next`. It taps views, uses `waitFor` to wait out work that
 * finishes later, and checks both the views and the server's data. Scanning is simulated end to
 * end. `qr` or `ean` encodes a code, `show` paints it into an NV21 preview frame and hands the
 * frame to the camera's preview callback, and `scan` waits for the activity that the scanner
 * starts. The `@Before` method grants camera permission and sets the ringer to silent before every
 * test.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.GroupTest.open;
import static com.evvivo.h1h.GroupTest.rowText;
import static com.evvivo.h1h.GroupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvivo.h1h.camera.CameraManager;
import com.evvivo.h1h.model.BorrowInfo;
import com.evvivo.h1h.server.DriftBook;
import com.evvivo.h1h.view.AddBookActivity;
import com.evvivo.h1h.view.BookSeriesAddActivity;
import com.evvivo.h1h.view.BookSeriesSelectActivity;
import com.evvivo.h1h.view.BorrowRecordActivity;
import com.evvivo.h1h.view.CaptureBackActivity;
import com.evvivo.h1h.view.CaptureBaseActivity;
import com.evvivo.h1h.view.CaptureBookActivity;
import com.evvivo.h1h.view.DetailDriftBookActivity;
import com.evvivo.h1h.view.DetailGroupBookActivity;
import com.evvivo.h1h.view.DetailMarketBookActivity;
import com.evvivo.h1h.view.DriftBookActivity;
import com.evvivo.h1h.view.DriftBookInfoActivity;
import com.evvivo.h1h.view.DriftRecordActivity;
import com.evvivo.h1h.view.GroupBookDetailActivity;
import com.evvivo.h1h.view.GroupBorrowRecordGroupActivity;
import com.evvivo.h1h.view.GroupCertainActivity;
import com.evvivo.h1h.view.GroupDriftBookActivity;
import com.evvivo.h1h.view.GroupDriftGroupActivity;
import com.evvivo.h1h.view.GroupSelectActivity;
import com.evvivo.h1h.view.LocationBookActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.MineActivity;
import com.evvivo.h1h.view.MineBorrowRecordActivity;
import com.evvivo.h1h.view.SameSeriesBookActivity;
import com.evvivo.h1h.view.ShareBookActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Borrow by scanning, donate to a group's shelf, mark returned, my borrow history,
 * books I donated, my drift books, another volume, a donation of N copies, groups to pick
 * and the books at a place. DriftBookActivity, DetailGroupBookActivity, BorrowRecordActivity,
 * GroupSelectActivity and LocationBookActivity are opened by no screen; they are started as the host would.
 */
public class DriftTest extends AppTestBase {
    /**
     * The Robolectric application is shared by every test here. It is used to grant permissions,
     * to look up the latest popup window and to write shared preferences.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void camera() {
        // The permission is granted before each test, so no capture screen starts without it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    @Test
    public void borrowsAScannedCopyAfterRegisteringAsReader() throws Exception {
        // The mobile number logs in a user, and the QR code of copy QDS0003 is then read by the
        // scanner that MainActivity opens. Reaching the borrow screen means the scan found a copy
        // on a group's shelf.
        GroupDriftBookActivity borrow = scanFromMain("13800000001", "QDS0003");
        assertEquals("漂流的书", text(borrow, R.id.bookNameTx));
        assertEquals("香港中路书社", text(borrow, R.id.groupTx));
        borrow.findViewById(R.id.saveBtn).performClick();
        // Tapping save opens a dialog instead of borrowing at once. The test waits for that dialog
        // and then fills in the reader form.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog reader = (AlertDialog) ShadowDialog.getLatestDialog();
        type(reader, R.id.nameEt, "林小书");
        type(reader, R.id.telphoneEt, "13800000001");
        type(reader, R.id.otherEt, "周末来取");
        reader.findViewById(R.id.confirmBtn).performClick();
        // The next button only reads 继续借阅 once the borrow has gone through. Waiting on it keeps
        // the toast and server checks below from running before the request ends.
        waitFor(() -> "继续借阅".equals(text(borrow, R.id.nextBtn)));
        assertEquals("借阅成功", ShadowToast.getTextOfLatestToast());
        // The open loan on the copy now belongs to user 1, the shell balance of user 1 in group 11
        // reads 6 and a reader record has been saved with the typed name.
        assertEquals("1", server.state.driftBook("QDS0003").loan(server.state).user);
        assertEquals(6, server.state.shells("1", "11"));
        assertEquals("林小书", server.state.reader("1").name);
    }

    @Test
    public void readerFormWithAnEmptyFieldShowsItsReminder() throws Exception {
        GroupDriftBookActivity borrow = scanFromMain("13800000001", "QDS0003");
        borrow.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog reader = (AlertDialog) ShadowDialog.getLatestDialog();
        type(reader, R.id.nameEt, "林小书");
        // Only the name is filled in, so the phone and other fields are still empty when confirm
        // is tapped.
        reader.findViewById(R.id.confirmBtn).performClick();
        // The reminder shows, the dialog stays open and no reader record exists. The incomplete
        // form is stopped before anything is saved.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.remindTx).getVisibility());
        assertTrue(reader.isShowing());
        assertNull(server.state.reader("1"));
    }

    @Test
    public void readerShortOfShellsIsToldSo() throws Exception {
        GroupDriftBookActivity borrow = scanFromMain("13900000003", "QDS0006"); // a reader with no shells in 崂山书社
        borrow.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog's title says the reader has too few shells, and the copy is left without a
        // loan.
        assertEquals("贝壳不足", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTx)).getText());
        assertNull(server.state.driftBook("QDS0006").loan(server.state));
    }

    @Test
    public void leaderPublishesAVolumeOntoTheGroupsLabel() throws Exception {
        // The leader's release scanner reads the group's label QR and opens the screen for putting
        // a book onto that label.
        GroupDriftGroupActivity entry = scanLabel("QDL0001");
        assertEquals("香港中路书社", text(entry, R.id.groupNameTx));
        entry.findViewById(R.id.saveBtn).performClick();
        // The EAN of a book that belongs to a series leads to the volume picker rather than
        // straight to the confirm screen.
        BookSeriesSelectActivity volumes = scan(next(entry, CaptureBookActivity.class), ean("9787000000056"),
                BookSeriesSelectActivity.class);
        ListView list = volumes.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third of the three volumes listed.
        list.performItemClick(null, 2, 2);
        GroupDriftBookActivity confirm = next(volumes, GroupDriftBookActivity.class);
        assertEquals("山海志·卷三", text(confirm, R.id.bookNameTx));
        confirm.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "发布成功".equals(text(confirm, R.id.titleTx)));
        DriftBook copy = server.state.driftBook("QDL0001");
        // The copy's ISBN is the scanned one with the volume number added, so volume 3 of
        // 9787000000056 becomes 9787000000056-3.
        assertEquals("9787000000056-3", copy.isbn);
        assertEquals("111", copy.category); // the group's 未分类
        assertEquals("1", server.state.logs("QDL0001").get(0).user);
        // Once the label is bound to a copy it is gone from the server's label map, so it can't be
        // used a second time.
        assertFalse(server.state.labels.containsKey("QDL0001"));
    }

    @Test
    public void aVolumeTheSeriesLacksIsAddedOnceItHasATitle() throws Exception {
        GroupDriftGroupActivity entry = scanLabel("QDL0001");
        entry.findViewById(R.id.saveBtn).performClick();
        // This ISBN goes straight to the confirm screen without a volume picker, and the confirm
        // screen offers to add a volume.
        GroupDriftBookActivity confirm = scan(next(entry, CaptureBookActivity.class), ean("9787000000049"),
                GroupDriftBookActivity.class);
        confirm.findViewById(R.id.addSeriesBookRt).performClick();
        BookSeriesAddActivity add = next(confirm, BookSeriesAddActivity.class);
        ((EditText) add.findViewById(R.id.nameEv)).setText("");
        add.findViewById(R.id.completeTx).performClick();
        assertEquals("请输入书名", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.nameEv)).setText("读书会手册·下");
        add.findViewById(R.id.completeTx).performClick();
        // The add screen finishes only after the new volume is saved. The confirm screen is tapped
        // after that, so the copy is published with the new volume.
        waitFor(add::isFinishing);
        confirm.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> server.state.driftBook("QDL0001") != null);
        // The title is read from the book record that the published copy's ISBN points to. This
        // shows the copy was linked to the newly added volume.
        assertEquals("读书会手册·下", server.state.book(server.state.driftBook("QDL0001").isbn).title);
    }

    @Test
    public void aMemberScanningTheGroupsLabelGivesTheBookHimself() throws Exception {
        // User 2 is a member, not the leader, but scanning the group's label from the main screen
        // still reaches the label screen.
        GroupDriftGroupActivity entry = scanFromMain("13800000002", "QDL0001", GroupDriftGroupActivity.class);
        entry.findViewById(R.id.saveBtn).performClick();
        GroupDriftBookActivity confirm = scan(next(entry, CaptureBookActivity.class), ean("9787000000032"),
                GroupDriftBookActivity.class);
        assertEquals("香港中路书社", text(confirm, R.id.groupTx));
        confirm.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "发布成功".equals(text(confirm, R.id.titleTx)));
        assertEquals("9787000000032", server.state.driftBook("QDL0001").isbn);
        // The drift log names user 2, the member who scanned. In the leader's flow the log names
        // user 1.
        assertEquals("2", server.state.logs("QDL0001").get(0).user);
    }

    @Test
    public void adminScansALentCopyBack() throws Exception {
        // The release button on the leader's group screen starts the back-scanning activity.
        GroupCertainActivity group = leadersGroup();
        CaptureBackActivity scanner = next(group, CaptureBackActivity.class);
        show(scanner, qr("QDS0002"));
        // The scanner finishes itself once it has handled the code. The toast and log are checked
        // after that.
        waitFor(scanner::isFinishing);
        assertEquals("归还成功！", ShadowToast.getTextOfLatestToast());
        // The newest log entry of the lent copy QDS0002 now has status "1", the returned state.
        assertEquals("1", server.state.logs("QDS0002").get(0).status);
    }

    @Test
    public void scanningACopyThatIsInTheLibraryReturnsNothing() throws Exception {
        CaptureBackActivity scanner = next(leadersGroup(), CaptureBackActivity.class);
        show(scanner, qr("QDS0003"));
        waitFor(scanner::isFinishing);
        // QDS0003 has no open loan, so the scan only shows a toast and changes nothing.
        assertEquals("该图书未被借出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adminConfirmsAReturnInTheGroupsBorrowList() {
        login("13800000001");
        // The group borrow list is opened directly with the group ID and a leader extra, and the
        // leader is logged in first.
        GroupBorrowRecordGroupActivity records = open(GroupBorrowRecordGroupActivity.class,
                new Intent().putExtra("id", "11").putExtra("leader", "1"));
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // A fresh row view is built from the adapter and its return button is clicked. The click
        // works because the adapter sets the listener while it builds the row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.backRt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTx).performClick();
        // The status is re-read through `rowText`, which builds the row again. It reads 已归还 only
        // after the server confirms and the list reloads.
        waitFor(() -> "已归还".equals(rowText(list, 0, R.id.statusTx)));
        assertEquals("1", server.state.logs("QDS0002").get(0).status);
    }

    @Test
    public void myBorrowHistoryFiltersByStatus() {
        MineActivity mine = MineTest.openMine("13800000001").get();
        mine.findViewById(R.id.borrowRt).performClick();
        MineBorrowRecordActivity history = next(mine, MineBorrowRecordActivity.class);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.mylist)).getRefreshableView();
        // The popup's content view is set only once the history and its groups have loaded, so the
        // test waits on that field before reading rows.
        waitFor(() -> ReflectionHelpers.getField(history, "popupContentView") != null); // and its groups
        // The default filter shows the one record of user 1, a returned loan.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("海边的小书店", rowText(list, 0, R.id.bookTx));
        assertEquals("已归还", rowText(list, 0, R.id.statusTx));
        assertEquals("香港中路书社", rowText(list, 0, R.id.groupTx));
        history.findViewById(R.id.statusRt).performClick();
        // Choosing the 借阅中 filter leaves no rows for this user, so the empty-state text appears
        // and the filter label changes.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.borrowTx).performClick();
        waitFor(() -> history.findViewById(R.id.noText).getVisibility() == View.VISIBLE);
        assertEquals("借阅中", text(history, R.id.statusTx));
    }

    @Test
    public void groupBorrowRecordsListNewestFirst() {
        BorrowRecordActivity records = open(BorrowRecordActivity.class, new Intent().putExtra("id", "11"));
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // There are three loans and the newest comes first: row 0 is still borrowed, and row 2,
        // the oldest, has been returned.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("海边读者", rowText(list, 0, R.id.holderTx));
        assertEquals("借阅中", rowText(list, 0, R.id.statusTx));
        assertEquals("书虫小林", rowText(list, 2, R.id.holderTx));
        assertEquals("已归还", rowText(list, 2, R.id.statusTx));
    }

    @Test
    public void returnButtonInTheGroupBorrowRecordsMarksTheBookBack() {
        BorrowRecordActivity records = open(BorrowRecordActivity.class, new Intent().putExtra("id", "11"));
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // Here the row's return button acts without a confirmation dialog, unlike in the leader's
        // borrow list above.
        list.getAdapter().getView(0, null, list).findViewById(R.id.backRt).performClick();
        waitFor(() -> "已归还".equals(rowText(list, 0, R.id.statusTx)));
        // After the return, the copy QDS0002 has no open loan.
        assertNull(server.state.driftBook("QDS0002").loan(server.state));
    }

    @Test
    public void booksIDonatedOpenTheirDrift() {
        MineActivity mine = MineTest.openMine("13800000001").get();
        mine.findViewById(R.id.shareRt).performClick();
        ShareBookActivity shared = next(mine, ShareBookActivity.class);
        ListView list = ((PullToRefreshListView) shared.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null);
        // The donation counter shows 2, the number of copies user 1 gave.
        assertEquals("2", text(shared, R.id.numTx));
        list.performItemClick(null, 0, 0);
        DriftRecordActivity drift = next(shared, DriftRecordActivity.class);
        // Tapping the first donated copy opens its drift record, keyed by the copy's serial passed
        // as the "sn" extra.
        assertEquals("QDS0003", drift.getIntent().getStringExtra("sn"));
        assertEquals("赞助用户：书虫小林", text(drift, R.id.nameTx));
    }

    @Test
    public void myDriftBooksShowABorrowAndTheBorrowersOfMyGift() {
        login("13800000001");
        // This activity is built directly, because no screen opens it, after logging in as user 1.
        DriftBookActivity mine = Robolectric.buildActivity(DriftBookActivity.class).setup().get();
        // Tab 0 lists the books the user borrowed. Its first item opens the detail that shows who
        // handed the book over and who received it.
        GridView borrowed = grid(mine, 0);
        borrowed.performItemClick(null, 0, 0);
        DetailDriftBookActivity borrow = next(mine, DetailDriftBookActivity.class);
        waitFor(() -> "海边的小书店".equals(text(borrow, R.id.nameTx)));
        assertEquals("已归还", text(borrow, R.id.statusTx));
        assertEquals("海边读者", text(borrow, R.id.fromUserTx));
        assertEquals("书虫小林", text(borrow, R.id.toUserTx));

        ((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
        // Tab 1 lists the user's donated books, two of them. The second opens the info screen with
        // that book's borrowers.
        GridView given = grid(mine, 1);
        assertEquals(2, given.getAdapter().getCount());
        given.performItemClick(null, 1, 1);
        DriftBookInfoActivity gift = next(mine, DriftBookInfoActivity.class);
        ListView borrowers = gift.findViewById(R.id.listView);
        waitFor(() -> borrowers.getAdapter() != null);
        assertEquals("海边的小书店", text(gift, R.id.nameTx));
        assertEquals("海边读者", rowText(borrowers, 0, R.id.nameTx));
        // The chat icon on the first borrower row starts a conversation, which
        // `ChatTest.conversation` builds from the started intent.
        borrowers.getAdapter().getView(0, null, borrowers).findViewById(R.id.talkImg).performClick();
        waitFor(() -> shadowOf(gift).peekNextStartedActivity() != null);
        assertEquals("海边读者", text(ChatTest.conversation(shadowOf(gift).getNextStartedActivity()), R.id.nameTx));
    }

    @Test
    public void anotherVolumeShowsBackOnTheBookPage() {
        login("13800000001");
        // `openFromHome(1)` opens the second group on the home screen as the logged-in user.
        GroupCertainActivity group = GroupTest.openFromHome(1);
        ListView sections = group.findViewById(R.id.listView);
        // Section 1 of the group screen holds the grid of all books, and grid position 1 is volume
        // one of the series.
        GridView all = sections.getAdapter().getView(1, null, sections).findViewById(R.id.bookGridView);
        all.performItemClick(null, 1, 1);
        GroupBookDetailActivity book = next(group, GroupBookDetailActivity.class);
        waitFor(() -> "山海志·卷一".equals(text(book, R.id.bookNameTx)));
        book.findViewById(R.id.allSeriesTx).performClick();
        SameSeriesBookActivity volumes = next(book, SameSeriesBookActivity.class);
        ListView list = volumes.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null);
        // The series screen lists two volumes, and position 1 is volume three.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        // Picking a volume finishes the series screen at once. The book page underneath then
        // reloads to show the chosen volume.
        assertTrue(volumes.isFinishing());
        waitFor(() -> "山海志·卷三".equals(text(book, R.id.bookNameTx)));
    }

    @Test
    public void leaderRecordsADonationOfTwoCopies() {
        // The leader's list of group 11's copies of ISBN 9787000000018 starts with two rows.
        DetailGroupBookActivity copies = groupCopies();
        ListView list = copies.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        copies.findViewById(R.id.addTx).performClick();
        // The add button starts AddBookActivity for a result. The test builds that activity from
        // the recorded intent, so the result can be handed back by hand later.
        Intent request = shadowOf(copies).getNextStartedActivityForResult().intent;
        AddBookActivity add = open(AddBookActivity.class, request);
        assertEquals("海边的小书店", text(add, R.id.nameTx));
        // The popup view is set only after the categories load. The selector is tapped only after
        // that, so the popup is not empty.
        waitFor(() -> ReflectionHelpers.getField(add, "popupView") != null);
        add.findViewById(R.id.selectRt).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((GridView) popup.getContentView().findViewById(R.id.typeGt)).performItemClick(null, 1, 1);
        // Item 1 of the category grid is 小说, which later shows up on the new copy as category 112.
        assertEquals("小说", text(add, R.id.typeTx));
        type(add, R.id.numEv, "2");
        type(add, R.id.mobileEv, "13900000003");
        add.findViewById(R.id.saveBtn).performClick();
        waitFor(add::isFinishing);
        // Robolectric does not return results between separately built activities, so the add
        // screen's result is handed to the list screen by hand.
        shadowOf(copies).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // Two copies were entered, so the list grows from 2 to 4 rows after it reloads.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // The newly added copies are taken to be at the end of the server's drift book list.
        DriftBook added = server.state.driftBooks.get(server.state.driftBooks.size() - 1);
        assertEquals("112", added.category);
        // The donor is found from the typed mobile number, so the log names user 3 and not the
        // leader who entered it.
        assertEquals("3", server.state.logs(added.sn).get(0).user); // given by 北京老王
    }

    @Test
    public void donationFormNeedsAQuantityAndAWellFormedMobile() {
        DetailGroupBookActivity copies = groupCopies();
        copies.findViewById(R.id.addTx).performClick();
        AddBookActivity add = open(AddBookActivity.class, shadowOf(copies).getNextStartedActivityForResult().intent);
        type(add, R.id.numEv, "");
        add.findViewById(R.id.saveBtn).performClick();
        // With the quantity empty, saving is refused with a toast asking for the form to be
        // completed.
        assertEquals("请先将信息填写完整", ShadowToast.getTextOfLatestToast());
        type(add, R.id.numEv, "1");
        type(add, R.id.mobileEv, "12345");
        add.findViewById(R.id.saveBtn).performClick();
        // A mobile number that is not a valid phone number is refused, the field is cleared and
        // the activity stays open.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(add, R.id.mobileEv));
        assertFalse(add.isFinishing());
    }

    @Test
    public void leaderConfirmsALentCopyBackFromItsRow() {
        DetailGroupBookActivity copies = groupCopies();
        ListView list = copies.findViewById(R.id.listView);
        // Row 1 is the lent copy QDS0002. Its menu's first choice is to confirm the return, not to
        // take the copy off the shelf.
        list.getAdapter().getView(1, null, list).findViewById(R.id.moreRt).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认还书", ((TextView) menu.findViewById(R.id.type1Tx)).getText());
        menu.findViewById(R.id.type1Tx).performClick();
        // After the return the row shows an empty borrower name. The test waits for that before
        // checking that the copy has no loan.
        waitFor(() -> "".equals(rowText(list, 1, R.id.nameTx)));
        assertNull(server.state.driftBook("QDS0002").loan(server.state));
    }

    @Test
    public void picksAGroupAndSavingNoneIsRefused() {
        login("13800000001");
        GroupSelectActivity select = open(GroupSelectActivity.class, new Intent());
        ListView list = select.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("台东书社", rowText(list, 1, R.id.groupTx));
        // With nothing selected, saving is refused with a toast and the screen stays open.
        select.findViewById(R.id.saveBtn).performClick();
        assertEquals("请至少选择一个书社", ShadowToast.getTextOfLatestToast());
        // The row view built by the adapter is passed as the clicked view, so the row the click
        // handler toggles is a real one.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        select.findViewById(R.id.saveBtn).performClick();
        assertTrue(select.isFinishing());
        // The result code is 100 and each selected group adds its name followed by ";" and its ID
        // followed by ",". One pick of group 13 therefore gives "台东书社;" and "13,".
        assertEquals(100, shadowOf(select).getResultCode());
        assertEquals("台东书社;", shadowOf(select).getResultIntent().getStringExtra("groupStr"));
        assertEquals("13,", shadowOf(select).getResultIntent().getStringExtra("groupId"));
    }

    @Test
    public void eachPlaceListsItsOwnBooksAndOpensTheirMarket() {
        login("13800000001");
        // `LOCATION` holds latitude and longitude separated by a comma, split into index 0 and
        // index 1.
        String[] fix = LOCATION.split(",");
        // The fix is written to the "location" preferences before either screen opens, since both
        // read it when they start.
        app.getSharedPreferences("location", 0).edit().putString("latitude", fix[0]).putString("longitude", fix[1]).commit();
        LocationBookActivity other = open(LocationBookActivity.class, new Intent().putExtra("poi_id", "p2"));
        LocationBookActivity place = open(LocationBookActivity.class, new Intent().putExtra("poi_id", "p1"));
        GridView grid = ((PullToRefreshGridView) place.findViewById(R.id.bookGridView)).getRefreshableView();
        // Both places load at the same time. The test waits for both grids, so a mix-up between
        // the two requests would show in the counts.
        waitFor(() -> grid.getAdapter() != null && ((PullToRefreshGridView) other.findViewById(R.id.bookGridView)).getRefreshableView().getAdapter() != null);
        assertEquals("香港中路", text(place, R.id.locationTx));
        // Place p1 counts 3 books and p2 counts 1. Each screen shows only its own place's books,
        // even with the other place open.
        assertEquals("3", text(place, R.id.numTx)); // its own books only
        assertEquals("崂山区政府", text(other, R.id.locationTx));
        assertEquals("1", text(other, R.id.numTx));
        grid.performItemClick(null, 0, 0);
        // Tapping the first book starts the market detail screen for it.
        assertEquals(DetailMarketBookActivity.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logs in, taps the centre button, scans the copy and builds the borrow screen it opens. */
    static GroupDriftBookActivity scanFromMain(String mobile, String sn) throws Exception {
        // This overload assumes the scan leads to the borrow screen.
        return scanFromMain(mobile, sn, GroupDriftBookActivity.class);
    }

    /**
     * The type parameter lets a caller expect another screen, such as the label screen reached by
     * scanning a group's label.
     */
    static <T extends Activity> T scanFromMain(String mobile, String sn, Class<T> type) throws Exception {
        login(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.releaseRt).performClick();
        // The centre button starts CaptureBookActivity, which reads the copy's QR code and starts
        // the screen of type `type`.
        return scan(next(main, CaptureBookActivity.class), qr(sn), type);
    }

    /** The leader of 香港中路书社 opens it and taps release. */
    static GroupCertainActivity leadersGroup() {
        login("13800000001");
        GroupCertainActivity group = open(GroupCertainActivity.class, new Intent().putExtra("groupId", "11"));
        // The release button becomes visible only after the group has loaded. Tapping it earlier
        // would do nothing.
        waitFor(() -> group.findViewById(R.id.releaseImg).getVisibility() == View.VISIBLE);
        group.findViewById(R.id.releaseImg).performClick();
        return group;
    }

    GroupDriftGroupActivity scanLabel(String sn) throws Exception {
        GroupCertainActivity group = leadersGroup();
        // The label is scanned with the back-scanner that the leader's release button opens, not
        // with the main screen's book scanner.
        return scan(next(group, CaptureBackActivity.class), qr(sn), GroupDriftGroupActivity.class);
    }

    /** The leader's view of the group's copies of 海边的小书店, loaded. */
    static DetailGroupBookActivity groupCopies() {
        login("13800000001");
        // The screen needs both the book's ISBN and the group ID. It is opened directly and not
        // from a group page.
        DetailGroupBookActivity copies = open(DetailGroupBookActivity.class,
                new Intent().putExtra("isbn", "9787000000018").putExtra("groupId", "11"));
        // The helper returns only after the copies have loaded, so callers can read the rows at
        // once.
        waitFor(() -> ((ListView) copies.findViewById(R.id.listView)).getAdapter() != null);
        return copies;
    }

    static GridView grid(DriftBookActivity a, int tab) {
        // The pager's child at index `tab` is taken as that tab's page. This only works while the
        // child order matches the page order.
        View page = ((ViewPager) a.findViewById(R.id.pager)).getChildAt(tab);
        GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.bookGridView)).getRefreshableView();
        waitFor(() -> grid.getAdapter() != null);
        return grid;
    }

    /**
     * The code is shown to the scanner and the helper waits until the scanner starts an activity,
     * which is then built as `type`.
     */
    static <T extends Activity> T scan(CaptureBaseActivity scanner, BitMatrix code, Class<T> type) {
        show(scanner, code);
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        return next(scanner, type);
    }

    /** Shows the code to the scanner's camera, centred in a 640x480 NV21 frame. */
    static void show(CaptureBaseActivity scanner, BitMatrix code) {
        // `surfaceCreated` is called directly so that the camera opens. The camera is then read
        // from the private field of the CameraManager singleton.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // An NV21 frame is 640*480 = 307200 luma bytes followed by half that again, 153600, of
        // chroma: 460800 bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Every luma byte is set to 255, which makes a white background.
        Arrays.fill(frame, (byte) 255);
        // The chroma bytes start at offset 640*480 and are set to 128, so the image has no colour.
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        // The code is centred in the frame. A 200x200 QR code starts at (220, 140) and a 400x200
        // EAN code at (120, 140). The code must fit inside 640x480, or the offsets turn negative.
        int left = (640 - code.getWidth()) / 2, top = (480 - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[(top + y) * 640 + left + x] = 0;
        // The frame reaches the preview callback that the scanner registered, as if the camera had
        // captured it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    static BitMatrix qr(String text) throws Exception {
        // The QR code is 200x200, which fits inside the 640x480 frame.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    }

    static BitMatrix ean(String isbn) throws Exception {
        // The barcode is 400x200. The text must be an EAN-13 number for the writer to encode it.
        return new EAN13Writer().encode(isbn, BarcodeFormat.EAN_13, 400, 200);
    }

    /**
     * There are separate overloads for activities and dialogs, since the two types share no
     * `findViewById` supertype.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void type(AlertDialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    @Test
    public void scanningAOneCharacterCodeSaysInvalid() throws Exception {
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.releaseRt).performClick();
        CaptureBookActivity scanner = next(main, CaptureBookActivity.class);
        // A one-character code is rejected with the 二维码无效 toast, and the scanner finishes without
        // starting any screen.
        show(scanner, qr("9"));
        waitFor(scanner::isFinishing);
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaderShelvesOffOneCopyAndTakesBackAnotherAtOnce() {
        DetailGroupBookActivity copies = groupCopies();
        ListView list = copies.findViewById(R.id.listView);
        // The copy's ID is saved before taking it off the shelf, because its row leaves the list
        // afterwards.
        String shelved = ((BorrowInfo) list.getAdapter().getItem(0)).id;
        list.getAdapter().getView(0, null, list).findViewById(R.id.moreRt).performClick();
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下架图书", ((TextView) first.findViewById(R.id.type1Tx)).getText());
        // The first menu action is sent, and the second row's menu is opened without waiting for
        // the first request. Both requests run at the same time.
        first.findViewById(R.id.type1Tx).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.moreRt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.type1Tx).performClick(); // 确认还书
        // Taking one copy off the shelf leaves one row, and the returned copy in that row has an
        // empty borrower name.
        waitFor(() -> list.getAdapter().getCount() == 1 && "".equals(rowText(list, 0, R.id.nameTx)));
        // The copy taken off the shelf now has `isOnline` set to "0".
        assertEquals("0", server.state.driftBook(shelved).isOnline);
        assertNull(server.state.driftBook("QDS0002").loan(server.state));
    }
}
