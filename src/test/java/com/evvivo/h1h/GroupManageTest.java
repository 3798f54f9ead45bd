/*
 * Robolectric tests of the management screens of group 11 as its leader, user 1, or as an admin:
 * icon and notice, book categories, the category switch, admins, members, and their shells and
 * loans. `openManage` walks from home through the group and its info screen to management. The
 * other tests either follow `next` from there or open a screen directly with the extras it needs.
 * Screens started for a result are built from the recorded intent, and their result is handed back
 * with `receiveResult`, since Robolectric does not do that between activities built separately.
 * Checks read the views and the fake server's `state`. Refused inputs are checked by waiting with
 * `awaitWorkers` and then confirming that `server.log` has no request, or that the count from
 * `served` is zero.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.GroupTest.open;
import static com.evvivo.h1h.GroupTest.openFromHome;
import static com.evvivo.h1h.GroupTest.rowText;
import static com.evvivo.h1h.GroupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.view.GroupAdminActivity;
import com.evvivo.h1h.view.GroupAdminAddActivity;
import com.evvivo.h1h.view.GroupBorrowRecordGroupActivity;
import com.evvivo.h1h.view.GroupBorrowRecordPersonActivity;
import com.evvivo.h1h.view.GroupCertainActivity;
import com.evvivo.h1h.view.GroupInfoActivity;
import com.evvivo.h1h.view.GroupManageActivity;
import com.evvivo.h1h.view.GroupMemberActivity;
import com.evvivo.h1h.view.GroupNoticeActivity;
import com.evvivo.h1h.view.GroupRecoveryShellActivity;
import com.evvivo.h1h.view.GroupSearchMemberActivity;
import com.evvivo.h1h.view.GroupTypeBookActivity;
import com.evvivo.h1h.view.GroupTypeEditActivity;
import com.evvivo.h1h.view.GroupTypeManageActivity;
import com.evvivo.h1h.view.GroupTypeSwitchActivity;
import com.evvivo.h1h.view.MemberDataActivity;
import com.evvivo.h1h.view.ShellRecordActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Managing a group as its leader (书虫小林 leads 香港中路书社, group 11): icon and notice, book
 * categories, admins, members with their shells and loans.
 */
public class GroupManageTest extends AppTestBase {

    @Test
    public void leaderChangesTheIconAndTheNotice() throws Exception {
        GroupManageActivity manage = openManage("13800000001");
        manage.findViewById(R.id.iconRt).performClick();
        // Clicking item 1 of the icon dialog starts the gallery picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        ShadowActivity.IntentForResult album = shadowOf(manage).getNextStartedActivityForResult();
        // Returning a content URI from the picker makes the screen start the crop step, which is
        // also started for a result.
        shadowOf(manage).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(manage).getNextStartedActivityForResult();
        // The file at `IMAGE_SAVE_PATH` must exist before the crop result arrives, because the
        // screen uploads that file.
        Files.write(new File(MyActivity.IMAGE_SAVE_PATH).toPath(), new byte[] {1, 2, 3}); // what the crop app saves
        shadowOf(manage).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The group's avatar must equal the key of the first upload. This works because the only
        // upload in this test is the icon.
        assertEquals(server.state.uploads.keySet().iterator().next(), server.state.group("11").avatar);

        manage.findViewById(R.id.noticeRt).performClick();
        ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
        GroupNoticeActivity notice = next(manage, GroupNoticeActivity.class);
        EditText field = notice.findViewById(R.id.noticeEt);
        assertEquals("市南区的读书会", field.getText().toString());
        field.setText("市南区的读书会，每周六见");
        // The 12 characters of the new notice leave 38, so the counter counts down from 50.
        assertEquals("38", text(notice, R.id.remainTx));
        notice.findViewById(R.id.completeBtn).performClick();
        waitFor(notice::isFinishing);
        assertEquals("市南区的读书会，每周六见", server.state.group("11").description);
        // The notice screen's result is handed back by hand, and the management screen then shows
        // the new notice text.
        shadowOf(manage).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(notice).getResultIntent());
        assertEquals("市南区的读书会，每周六见", text(manage, R.id.noticeTx));
    }

    @Test
    public void onlyTheLeaderSeesTheShellAndAdminRows() {
        // User 2 is made an admin before opening management as that user.
        server.state.group("11").admins.add("2");
        GroupManageActivity manage = openManage("13800000002");
        assertEquals(View.VISIBLE, manage.findViewById(R.id.memberRt).getVisibility());
        // An admin sees the members row but not the shell or admin-setting rows. Those are shown
        // only to the leader.
        assertEquals(View.GONE, manage.findViewById(R.id.shellRt).getVisibility());
        assertEquals(View.GONE, manage.findViewById(R.id.settingRt).getVisibility());
    }

    @Test
    public void leaderAddsACategoryAndMovesACheckedBookIntoIt() {
        GroupManageActivity manage = openManage("13800000001");
        manage.findViewById(R.id.manageRt).performClick();
        // The controller is kept so that returning to the list can be replayed later through the
        // lifecycle calls.
        ActivityController<GroupTypeManageActivity> c =
                Robolectric.buildActivity(GroupTypeManageActivity.class, shadowOf(manage).getNextStartedActivity()).setup();
        GroupTypeManageActivity types = c.get();
        ListView list = types.findViewById(R.id.typeList);
        waitFor(() -> list.getAdapter() != null);
        // The group starts with two categories: 未分类 at position 0 and 小说 at position 1.
        assertEquals(2, list.getAdapter().getCount());
        types.findViewById(R.id.addBtn).performClick();
        GroupTypeEditActivity add = next(types, GroupTypeEditActivity.class);
        assertEquals("添加分类", text(add, R.id.titleTx));
        ((EditText) add.findViewById(R.id.typeNameEt)).setText("散文");
        add.findViewById(R.id.completeBtn).performClick();
        waitFor(add::isFinishing);
        assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());
        c.pause().stop().restart().start().resume(); // back on the list, which reloads
        // The new category is added as the third row, after the list reloads.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("散文", rowText(list, 2, R.id.nameTx));
        // The new category is taken to be the last entry in the server's category list.
        String prose = server.state.groupCategories.get(server.state.groupCategories.size() - 1).id;

        list.performItemClick(null, 0, 0); // 未分类
        GroupTypeBookActivity books = next(types, GroupTypeBookActivity.class);
        ListView rows = books.findViewById(R.id.mylist);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("漂流的书", rowText(rows, 2, R.id.bookTx));
        // Clicking row 2 with its built view checks that book for moving.
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        books.findViewById(R.id.removeBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The move dialog lists the same categories in the same order, so position 2 is the new
        // one.
        ListView targets = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.typeList);
        targets.performItemClick(null, 2, 2); // 散文
        // The moved book leaves 未分类, whose list drops from 3 rows to 2 once the move succeeds.
        waitFor(() -> "移动成功".equals(ShadowToast.getTextOfLatestToast()) && rows.getAdapter().getCount() == 2);
        assertEquals(prose, server.state.driftBook("QDS0003").category);
    }

    @Test
    public void leaderRenamesAndDeletesACategory() {
        GroupManageActivity manage = openManage("13800000001");
        manage.findViewById(R.id.manageRt).performClick();
        GroupTypeManageActivity types = next(manage, GroupTypeManageActivity.class);
        ListView list = types.findViewById(R.id.typeList);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 1, 1); // 小说
        GroupTypeBookActivity books = next(types, GroupTypeBookActivity.class);
        books.findViewById(R.id.more).performClick();
        // The edit item in the overflow popup starts the rename screen for a result, already
        // filled with the current name.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.editTx).performClick();
        ShadowActivity.IntentForResult request = shadowOf(books).getNextStartedActivityForResult();
        GroupTypeEditActivity rename = Robolectric.buildActivity(GroupTypeEditActivity.class, request.intent).setup().get();
        EditText name = rename.findViewById(R.id.typeNameEt);
        assertEquals("小说", name.getText().toString());
        name.setText("长篇小说");
        rename.findViewById(R.id.completeBtn).performClick();
        waitFor(rename::isFinishing);
        // The category at index 1 on the server, 小说, now has the new name.
        assertEquals("长篇小说", server.state.groupCategories.get(1).category_name);
        // The result is handed back with code 0, and the book screen's title still updates from
        // the returned intent.
        shadowOf(books).receiveResult(request.intent, 0, shadowOf(rename).getResultIntent());
        assertEquals("长篇小说", text(books, R.id.titleTx));

        books.findViewById(R.id.more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.deleteTx).performClick();
        // Confirming the delete finishes the screen. The category with ID 112 is gone and its book
        // QDS0001 falls back to category 111.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dgdeleteTx).performClick();
        waitFor(books::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.state.groupCategories.stream().anyMatch(c -> c.id.equals("112")));
        assertEquals("111", server.state.driftBook("QDS0001").category); // back in 未分类
    }

    @Test
    public void emptyCategoryNameIsRefused() {
        // The add screen is opened directly with only its type and group ID.
        GroupTypeEditActivity add = open(GroupTypeEditActivity.class, new Intent().putExtra("type", "add").putExtra("groupId", "11"));
        add.findViewById(R.id.completeBtn).performClick();
        assertEquals("请输入分类名", ShadowToast.getTextOfLatestToast());
        // Waiting for background work first means the empty log proves that no request was ever
        // sent.
        awaitWorkers();
        assertTrue(server.log.isEmpty());
    }

    /** Checked, 移动, the dialog closed, unchecked again: nothing is checked now. */
    @Test
    public void movingWithNoBookCheckedIsRefusedAndUnsortedHasNoMenu() {
        // Category 111 is 未分类, the category every book falls back to.
        GroupTypeBookActivity books = open(GroupTypeBookActivity.class,
                new Intent().putExtra("id", "111").putExtra("groupId", "11").putExtra("typeName", "未分类"));
        ListView rows = books.findViewById(R.id.mylist);
        waitFor(() -> rows.getAdapter() != null);
        // 未分类 has no overflow menu, so it cannot be renamed or deleted.
        assertEquals(View.GONE, books.findViewById(R.id.more).getVisibility());
        View row = rows.getAdapter().getView(0, null, rows);
        // The first click checks the row. The move dialog is opened and closed, and the second
        // click on the same row unchecks it, leaving nothing checked.
        rows.performItemClick(row, 0, 0);
        books.findViewById(R.id.removeBtn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.closeTx).performClick();
        rows.performItemClick(row, 0, 0);
        books.findViewById(R.id.removeBtn).performClick();
        assertEquals("请至少选择一本图书", ShadowToast.getTextOfLatestToast());
        awaitWorkers();
        // No move request reached the server.
        assertEquals(0, served("bookcategory.move"));
    }

    /** No screen opens the switch (GroupTypeManage's typeImg has no listener): started as the host would. */
    @Test
    public void categoriesAreTurnedOnAndTheStateGoesBack() {
        login("13800000001");
        GroupTypeSwitchActivity sw = open(GroupTypeSwitchActivity.class,
                new Intent().putExtra("id", "11").putExtra("use_category", "0"));
        ImageView image = sw.findViewById(R.id.switchImg);
        assertEquals(R.drawable.ios7_switch_off, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        // The switch image turns on only after the server saves `use_category` as "1".
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ios7_switch_on);
        assertEquals("1", server.state.group("11").use_category);
        sw.findViewById(R.id.back).performClick();
        // The back button returns result code 101 with the new state, for the screen that opened
        // the switch.
        assertEquals(101, shadowOf(sw).getResultCode());
        assertEquals("1", shadowOf(sw).getResultIntent().getStringExtra("use_category"));
    }

    @Test
    public void leaderAddsAnAdminByUserIdAndRemovesHim() {
        GroupManageActivity manage = openManage("13800000001");
        manage.findViewById(R.id.settingRt).performClick();
        ActivityController<GroupAdminActivity> c =
                Robolectric.buildActivity(GroupAdminActivity.class, shadowOf(manage).getNextStartedActivity()).setup();
        GroupAdminActivity admins = c.get();
        settle(); // the admins loaded and shown
        // With no admins yet, the edit button stays hidden.
        assertEquals(View.GONE, admins.findViewById(R.id.editTx).getVisibility()); // none yet
        admins.findViewById(R.id.addRt).performClick();
        GroupAdminAddActivity add = next(admins, GroupAdminAddActivity.class);
        ((EditText) add.findViewById(R.id.idEt)).setText("12201"); // 台东小陈's ID as MineDataActivity shows it
        add.findViewById(R.id.saveTx).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The typed ID 12201 is stored as user 201, the group's only admin.
        assertEquals(List.of("201"), server.state.group("11").admins);

        // Replaying pause to resume reloads the admin list with the new admin.
        c.pause().stop().restart().start().resume();
        ListView list = admins.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("台东小陈", rowText(list, 0, R.id.nameTx));
        // Edit mode shows the delete icon on each row. Deleting the only admin empties both the
        // list and the server's admin list.
        admins.findViewById(R.id.editTx).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteImg).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(server.state.group("11").admins.isEmpty());
    }

    @Test
    public void adminIdThatIsNoIdIsRefused() {
        GroupAdminAddActivity add = open(GroupAdminAddActivity.class, new Intent().putExtra("id", "11"));
        ((EditText) add.findViewById(R.id.idEt)).setText("abc");
        // A non-numeric ID is refused with the same toast as an empty field, before any request is
        // sent.
        add.findViewById(R.id.saveTx).performClick();
        assertEquals("请先填写用户ID", ShadowToast.getTextOfLatestToast());
        awaitWorkers();
        assertTrue(server.log.isEmpty());
    }

    @Test
    public void leaderFindsAMemberAndSeesHerShellsAndLoans() {
        GroupManageActivity manage = openManage("13800000001");
        manage.findViewById(R.id.memberRt).performClick();
        GroupMemberActivity members = next(manage, GroupMemberActivity.class);
        ListView list = members.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        members.findViewById(R.id.searchImg).performClick();
        GroupSearchMemberActivity search = next(members, GroupSearchMemberActivity.class);
        // The search filters the member list already loaded into `memberList`, so the test waits
        // for it to be set.
        waitFor(() -> ReflectionHelpers.getField(search, "memberList") != null);
        ((EditText) search.findViewById(R.id.searchEt)).setText("海边");
        search.findViewById(R.id.searchTx).performClick();
        ListView found = search.findViewById(R.id.mylist);
        // The result count is checked right after the tap with no wait, so the filtering happens
        // at once on the device.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);

        MemberDataActivity member = next(search, MemberDataActivity.class);
        waitFor(() -> "海边读者".equals(text(member, R.id.nameTx)));
        assertEquals("13800000002", text(member, R.id.telphoneTx));
        // The leader sees the shell-recovery row on a member's page.
        assertEquals(View.VISIBLE, member.findViewById(R.id.recoveryRt).getVisibility());
        member.findViewById(R.id.shellRt).performClick();
        ShellRecordActivity shells = next(member, ShellRecordActivity.class);
        ListView changes = ((PullToRefreshListView) shells.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> changes.getAdapter() != null);
        assertEquals(2, changes.getAdapter().getCount()); // bought 6, paid 2 for a loan
        assertEquals("借阅《海边的小书店》", rowText(changes, 0, R.id.bookTx));

        member.findViewById(R.id.borrowRt).performClick();
        GroupBorrowRecordPersonActivity loans = next(member, GroupBorrowRecordPersonActivity.class);
        ListView rows = ((PullToRefreshListView) loans.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount());
        // This member has one loan, and it is still out.
        assertEquals("借阅中", rowText(rows, 0, R.id.statusTx));
    }

    @Test
    public void leaderTakesBackTheShellsOfABorrowerFromTheGroupsLoans() {
        GroupManageActivity manage = openManage("13800000001");
        manage.findViewById(R.id.borrowRt).performClick();
        GroupBorrowRecordGroupActivity loans = next(manage, GroupBorrowRecordGroupActivity.class);
        ListView rows = ((PullToRefreshListView) loans.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null);
        // Row 1 belongs to the borrower whose shells are taken back below.
        assertEquals(3, rows.getAdapter().getCount()); // newest first: 海边读者 has hers out
        assertEquals("借阅中", rowText(rows, 0, R.id.statusTx));
        assertEquals("北京老王", rowText(rows, 1, R.id.holderTx));
        rows.performItemClick(null, 1, 1);

        MemberDataActivity member = next(loans, MemberDataActivity.class);
        // The full name and other note come from that user's reader record.
        waitFor(() -> "王建国".equals(text(member, R.id.fullNameTx)));
        assertEquals("周末来取书", text(member, R.id.otherTx));
        member.findViewById(R.id.recoveryRt).performClick();
        GroupRecoveryShellActivity recovery = next(member, GroupRecoveryShellActivity.class);
        ListView packages = ((PullToRefreshListView) recovery.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> packages.getAdapter() != null);
        View row = packages.getAdapter().getView(0, null, packages);
        // The package row shows its price with the deposit included.
        assertEquals("金额：￥15.0（包含￥10押金）", ((TextView) row.findViewById(R.id.priceTx)).getText().toString());
        row.findViewById(R.id.recoveryTx).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yellowTx).performClick(); // 收回
        waitFor(() -> "收回贝壳成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the shells are taken back, the package row goes away and user 3 has 0 shells in
        // group 11.
        assertEquals(0, packages.getAdapter().getCount());
        assertEquals(0, server.state.shells("3", "11"));
    }

    @Test
    public void shellsAreNotTakenBackWhileTheMemberHasABookOut() {
        login("13800000001");
        // The recovery screen is opened directly for user 2, who still has a book out.
        GroupRecoveryShellActivity recovery = open(GroupRecoveryShellActivity.class,
                new Intent().putExtra("groupId", "11").putExtra("userId", "2"));
        ListView packages = ((PullToRefreshListView) recovery.findViewById(R.id.mylist)).getRefreshableView();
        waitFor(() -> packages.getAdapter() != null);
        packages.getAdapter().getView(0, null, packages).findViewById(R.id.recoveryTx).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.findViewById(R.id.yellowTx).performClick();
        // The confirm dialog is replaced by a second dialog carrying the refusal message, and the
        // test waits for that switch.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        TextView remind = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remindTx);
        assertEquals("该用户尚有未归还的图书，请在确认归还图书后在进行操作", remind.getText().toString());
        assertEquals(1, packages.getAdapter().getCount());
        // Nothing is taken back: the package row stays and user 2 keeps 4 shells, which is 6
        // bought minus 2 paid for the loan.
        assertEquals(4, server.state.shells("2", "11"));
    }

    /** Logged in as this user: home → 香港中路书社 → its info → management. */
    static GroupManageActivity openManage(String mobile) {
        login(mobile);
        GroupCertainActivity group = openFromHome(1);
        group.findViewById(R.id.infoImg).performClick();
        GroupInfoActivity info = next(group, GroupInfoActivity.class);
        // The check on the manage button makes a user who can't manage fail here, before the tap.
        assertEquals(View.VISIBLE, info.findViewById(R.id.manageImg).getVisibility());
        info.findViewById(R.id.manageImg).performClick();
        return next(info, GroupManageActivity.class);
    }
}
