/*
 * Tests delivery addresses by reaching the screens the way a user does, through the tabs, settings
 * and checkout. Each test then checks both the lists on screen and the addresses held by the
 * server from AppTestBase. addresses() logs in and walks to a loaded address list, and type()
 * fills the edit form and saves. The assertions bear out two stored addresses at the start, of
 * which 71, in 山东省青岛市市南区, is user 1's only one.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.MarketTest.open;
import static com.evvivo.h1h.MarketTest.row;
import static com.evvivo.h1h.MarketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.evvivo.h1h.server.Address;
import com.evvivo.h1h.view.AddressEditActivity;
import com.evvivo.h1h.view.AddressManageActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.MineActivity;
import com.evvivo.h1h.view.SettingActivity;
import com.evvivo.h1h.view.SettleAccountActivity;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses. */
public class AddressTest extends AppTestBase {

    /** Mine tab → 设置 → 收货地址, loaded. */
    static ActivityController<AddressManageActivity> addresses(String mobile) {
        // Logging in first makes the screens load this user's addresses.
        login(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        // The mine tab's content intent is read from the current tab spec and started by hand.
        Intent mineTab = shadowOf(shadowOf(main.tabHost).getCurrentTabSpec()).getContentAsIntent();
        Robolectric.buildActivity(MineActivity.class, mineTab).setup().get().findViewById(R.id.settingImg).performClick();
        open(SettingActivity.class, next()).findViewById(R.id.addressRt).performClick();
        ActivityController<AddressManageActivity> manage = Robolectric.buildActivity(AddressManageActivity.class, next()).setup();
        ListView list = manage.get().findViewById(R.id.mylist);
        // The list is filled asynchronously; a set adapter means the load has finished.
        waitFor(() -> list.getAdapter() != null);
        return manage;
    }

    static void type(AddressEditActivity edit, String detail, String name, String mobile) {
        ((EditText) edit.findViewById(R.id.detailEt)).setText(detail);
        ((EditText) edit.findViewById(R.id.nameEt)).setText(name);
        ((EditText) edit.findViewById(R.id.mobileEt)).setText(mobile);
        // Saving validates the form first; a failed check shows a toast and sends nothing.
        edit.findViewById(R.id.saveTx).performClick();
    }

    @Test
    public void addAndDeleteAddressesFromTheSettings() {
        ActivityController<AddressManageActivity> manage = addresses("13800000001");
        ListView list = manage.get().findViewById(R.id.mylist);
        assertEquals("山东省青岛市市南区香港中路10号", text(row(list, 0), R.id.addressTx));

        manage.get().findViewById(R.id.addBtn).performClick();
        AddressEditActivity edit = open(AddressEditActivity.class, next());
        assertEquals("创建收货地址", text(edit.getWindow().getDecorView(), R.id.title));
        edit.findViewById(R.id.addressRt).performClick();
        // The region picker is the dialog that the address row click just opened.
        Dialog wheels = ShadowDialog.getLatestDialog();
        ((WheelView) wheels.findViewById(R.id.id_province)).setCurrentItem(14); // 山东省
        ((WheelView) wheels.findViewById(R.id.id_city)).setCurrentItem(1); // 青岛市
        ((WheelView) wheels.findViewById(R.id.id_district)).setCurrentItem(3); // 崂山区
        wheels.findViewById(R.id.completeTx).performClick();
        // Completing the picker writes province, city and district joined by single spaces.
        assertEquals("山东省 青岛市 崂山区", text(edit.getWindow().getDecorView(), R.id.addressTx));
        type(edit, "海尔路1号", "林小书", "13800000001");
        waitFor(edit::isFinishing);
        // A new address is appended to the server's list, so the last entry is the one just saved.
        Address added = server.state.addresses.get(server.state.addresses.size() - 1);
        assertEquals("崂山区", added.district);
        assertEquals("1", added.user_id);

        // Cycling the activity through stop and restart makes it fetch the list again, now with
        // two rows.
        manage.pause().stop().restart().start().resume();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the seeded address 71, which the server check below expects to be gone.
        row(list, 0).findViewById(R.id.deleteRt).performClick();
        assertEquals("确认删除收货地址", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.detailTx));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTx).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getAdapter().getCount());
        assertNull(server.state.address("71"));
    }

    @Test
    public void editingKeepsTheFieldsAndChangesTheAddress() {
        ListView list = addresses("13800000001").get().findViewById(R.id.mylist);
        row(list, 0).findViewById(R.id.editRt).performClick();
        AddressEditActivity edit = open(AddressEditActivity.class, next());
        assertEquals("山东省 青岛市 市南区", text(edit.getWindow().getDecorView(), R.id.addressTx));
        // Editing opens the form filled from the chosen address.
        assertEquals("香港中路10号", text(edit.getWindow().getDecorView(), R.id.detailEt));
        ((EditText) edit.findViewById(R.id.nameEt)).setText("林大书");
        edit.findViewById(R.id.saveTx).performClick();
        waitFor(edit::isFinishing);
        assertEquals("林大书", server.state.address("71").consignee);
        // The region is kept when the picker is not opened.
        assertEquals("市南区", server.state.address("71").district);
    }

    @Test
    public void anAddressTappedAtCheckoutIsTheOneShown() {
        Address other = new Address();
        other.id = "73";
        other.user_id = "1";
        other.consignee = "林二";
        other.mobile = "13800000011";
        other.province = "上海市";
        other.city = "上海市";
        other.district = "徐汇区";
        other.address = "漕溪路2号";
        // A second address for user 1 is added straight to the server state, so it appears as row
        // 1 after 71.
        server.state.addresses.add(other);
        SettleAccountActivity settle = CartTest.buyNow();
        settle.findViewById(R.id.addressRt).performClick();
        ShadowActivity.IntentForResult pick = CartTest.startedForResult(settle, AddressManageActivity.class);
        // The "buyBook" flag makes a row tap return the address to checkout instead of editing it.
        assertEquals("buyBook", pick.intent.getStringExtra("flg"));
        AddressManageActivity manage = open(AddressManageActivity.class, pick.intent);
        ListView list = manage.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 1, 1);
        // The picker's result is handed back to checkout by hand.
        shadowOf(settle).receiveResult(pick.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        // Name and mobile are separated by two spaces, and the address parts are joined with none.
        assertEquals("林二  13800000011", text(settle.getWindow().getDecorView(), R.id.nameTx));
        assertEquals("上海市上海市徐汇区漕溪路2号", text(settle.getWindow().getDecorView(), R.id.addressTx));
        CartTest.pay(settle, R.id.moneyRt);
        waitFor(settle::isFinishing);
        // The order stores only the street part of the chosen address.
        assertEquals("漕溪路2号", server.state.orders.get(0).address);
    }

    @Test
    public void anAddressNeedsRegionNameAndAValidMobile() {
        login("13800000001");
        AddressEditActivity edit = open(AddressEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressEditActivity.class).putExtra("flg", "create"));
        type(edit, "海尔路1号", "林小书", "13800000001");
        // No region has been picked yet, so the region check fails first.
        assertEquals("请完善收货地址", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.addressRt).performClick();
        // Completing the picker without turning the wheels still fills a region, so the next check
        // can be reached.
        ShadowDialog.getLatestDialog().findViewById(R.id.completeTx).performClick();
        type(edit, "海尔路1号", "", "13800000001");
        assertEquals("请完善收货人信息", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the mobile check.
        type(edit, "海尔路1号", "林小书", "1380000");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // None of the refused saves reached the server; only the two starting addresses remain.
        assertEquals(2, server.state.addresses.size());
    }

    @Test
    public void aPickerClosedWithoutCompletingKeepsTheAddress() {
        ListView list = addresses("13800000001").get().findViewById(R.id.mylist);
        row(list, 0).findViewById(R.id.editRt).performClick();
        AddressEditActivity edit = open(AddressEditActivity.class, next());
        edit.findViewById(R.id.addressRt).performClick();
        ShadowDialog.getLatestDialog().cancel(); // a touch outside the wheels
        settle();
        edit.findViewById(R.id.saveTx).performClick();
        waitFor(edit::isFinishing);
        // A picker cancelled by a touch outside leaves the address's region as it was.
        assertEquals("山东省", server.state.address("71").province);
        assertEquals("市南区", server.state.address("71").district);
    }
}
