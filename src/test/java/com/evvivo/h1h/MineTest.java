/*
 * Exercises the screens reached from MineActivity: profile data, avatar, nickname and brief
 * editing, settings, and the share dialog. openMine logs in and builds MineActivity from
 * MainActivity's mine tab intent. openSettings and searchPlace build on it, each building the next
 * activity from the intent the previous click started. Activity results are handed back by hand
 * with receiveResult. Checks cover the visible text, the app's shared preferences, and
 * server.state's users and uploads.
 */
package com.evvivo.h1h;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.server.User;
import com.evvivo.h1h.view.AboutActivity;
import com.evvivo.h1h.view.FirstShowActivity;
import com.evvivo.h1h.view.LocationSearchActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.MineActivity;
import com.evvivo.h1h.view.MineDataActivity;
import com.evvivo.h1h.view.SettingActivity;
import com.evvivo.h1h.view.UserNameActivity;
import com.evvivo.h1h.view.UserNoticeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit my profile, settings, recommend the app: all from the 我的 tab. */
public class MineTest extends AppTestBase {

    @Test
    public void editsAvatarNicknameAndBriefShownOnMine() throws Exception {
        ActivityController<MineActivity> mine = openMine("13800000001");
        // The wallet label carries this user's balance of 52.00. A user with no balance sees only
        // the word, as emptyWalletShowsNoAmount checks.
        assertEquals("钱包 52.00", text(mine.get(), R.id.walletTx));
        mine.get().findViewById(R.id.nameTx).performClick();
        MineDataActivity data = next(mine.get(), MineDataActivity.class);
        waitFor(() -> "爱读书".equals(text(data, R.id.noticeTx)));
        assertEquals("贝壳书社ID:121", text(data, R.id.idTx));

        data.findViewById(R.id.iconRt).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        // A real file is written so that the gallery answer points at something that exists on
        // disk.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        // Answering the gallery request with RESULT_OK and the file's URI is what makes the screen
        // start the crop request read next.
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] cropped = {4, 5, 6, 7}; // what the crop screen writes to its output
        // The test plays the crop screen: it writes bytes to the path given in EXTRA_OUTPUT and
        // then answers OK. The upload must carry these four bytes and not the photo's three.
        Files.write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), cropped);
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent());
        User me = server.state.user("1");
        // The avatar is set on the server only after the upload finishes, so the test polls for
        // it. The stored upload is then looked up under that avatar key.
        waitFor(() -> !me.avatar.isEmpty());
        assertArrayEquals(cropped, server.state.uploads.get(me.avatar));
        // The shared preference catches up after the server, so it is polled as well.
        waitFor(() -> me.avatar.equals(MyApplication.userSharePre.getString("avatar", "")));

        data.findViewById(R.id.nameRt).performClick();
        UserNameActivity name = next(data, UserNameActivity.class);
        assertEquals("4", text(name, R.id.remainTx)); // 8 minus the 4 characters of 书虫小林
        ((EditText) name.findViewById(R.id.nameEt)).setText("林间书虫");
        name.findViewById(R.id.completeBtn).performClick();
        waitFor(name::isFinishing);
        assertEquals("林间书虫", MyApplication.userSharePre.getString("nickname", ""));

        data.findViewById(R.id.noticeRt).performClick();
        UserNoticeActivity notice = next(data, UserNoticeActivity.class);
        ((EditText) notice.findViewById(R.id.noticeEt)).setText("周末在海边读书");
        notice.findViewById(R.id.completeBtn).performClick();
        waitFor(notice::isFinishing);
        // The nickname saved on the name screen is still intact after the brief is saved
        // separately.
        assertEquals("林间书虫", me.nickname);
        assertEquals("周末在海边读书", me.brief);

        // Cycling the controller back through restart and resume is what makes MineActivity show
        // the nickname saved on the other screens.
        mine.pause().stop().restart().start().resume();
        waitFor(() -> "林间书虫".equals(text(mine.get(), R.id.nameTx)));
    }

    @Test
    public void emptyNicknameIsRefused() {
        ActivityController<MineActivity> mine = openMine("13800000001");
        // The avatar image opens the same profile screen as the name.
        mine.get().findViewById(R.id.iconImg).performClick();
        MineDataActivity data = next(mine.get(), MineDataActivity.class);
        waitFor(() -> "书虫小林".equals(text(data, R.id.nameTx)));
        data.findViewById(R.id.nameRt).performClick();
        UserNameActivity name = next(data, UserNameActivity.class);
        ((EditText) name.findViewById(R.id.nameEt)).setText("");
        // An empty name leaves the full 8 characters remaining.
        assertEquals("8", text(name, R.id.remainTx));
        name.findViewById(R.id.completeBtn).performClick();
        assertEquals("请先输入姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        // A refused save leaves the stored nickname unchanged and keeps the screen open.
        assertEquals("书虫小林", server.state.user("1").nickname);
    }

    @Test
    public void emptyWalletShowsNoAmount() {
        ActivityController<MineActivity> mine = openMine("13800000002");
        assertEquals("钱包", text(mine.get(), R.id.walletTx));
    }

    @Test
    public void settingsSetPlaceClearCacheShowAboutAndLogOut() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pages.bin");
        // 2048 bytes are 2048 / 1024 = 2 KB, which the cache label shows with two decimals as
        // 2.00KB.
        Files.write(cached.toPath(), new byte[2048]);
        SettingActivity settings = openSettings();
        // The user starts with no place set.
        assertEquals("", text(settings, R.id.locationTx));
        assertEquals("2.00KB", text(settings, R.id.cacheSizeTx));

        LocationSearchActivity place = searchPlace(settings, "五四广场");
        // PullToRefreshListView wraps the real ListView, so rows are counted and clicked on its
        // refreshable view.
        ListView places = ((PullToRefreshListView) place.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> places.getCount() > 0);
        places.performItemClick(null, 0, 0);
        waitFor(place::isFinishing);
        // Robolectric does not deliver results between activities built separately, so the place
        // screen's result code and intent are passed back to settings against its original
        // request.
        shadowOf(settings).receiveResult(place.getIntent(), shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals("五四广场", text(settings, R.id.locationTx));
        User me = server.state.user("1");
        assertEquals("poi-qd-001", me.poi_id);
        assertEquals("36.0621", me.latitude);

        settings.findViewById(R.id.cleanRt).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // After clearing, the size label is empty and not a zero size, and the cached file is
        // gone.
        assertEquals("", text(settings, R.id.cacheSizeTx));
        assertFalse(cached.exists());

        settings.findViewById(R.id.aboutRt).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        assertEquals("版本号：1.0", text(about, R.id.versionTx));

        settings.findViewById(R.id.exitBtn).performClick();
        // The default given to getBoolean is true, so this passes only if isLogin is actually
        // stored as false.
        assertFalse(MyApplication.userSharePre.getBoolean("isLogin", true));
        MyApplication.firstSharePre.edit().putBoolean("isfirstSearch", false).commit(); // past the guide
        next(settings, FirstShowActivity.class);
        // The login chooser dialog appears asynchronously after FirstShowActivity starts.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.mobileRt).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.wechatRt).getVisibility());
    }

    @Test
    public void unknownPlaceIsNotSaved() {
        LocationSearchActivity place = searchPlace(openSettings(), "不存在的地方");
        waitFor(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(place.isFinishing());
        // A search with no hits leaves the place screen open and the stored place name empty.
        assertEquals("", server.state.user("1").poi_name);
    }

    @Test
    public void recommendOpensShareDialogAndSharesToWechat() {
        ActivityController<MineActivity> mine = openMine("13800000001");
        mine.get().findViewById(R.id.recommendRt).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.wxRt).performClick();
        // Picking WeChat in the share dialog closes it.
        waitFor(() -> !share.isShowing());
    }

    /** Logs in, opens MainActivity's 我的 tab and waits for the profile. */
    static ActivityController<MineActivity> openMine(String mobile) {
        User u = login(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        Intent tab = shadowOf(shadowOf(main.tabHost).getCurrentTabSpec()).getContentAsIntent();
        ActivityController<MineActivity> mine = Robolectric.buildActivity(MineActivity.class, tab).setup();
        // The profile name is filled in asynchronously. The nickname of the User that login
        // returned is the value to wait for.
        waitFor(() -> u.nickname.equals(text(mine.get(), R.id.nameTx)));
        return mine;
    }

    static SettingActivity openSettings() {
        MineActivity mine = openMine("13800000001").get();
        // A zero width would mean the layout left no room for the button. performClick would still
        // fire in that case, so the width is checked separately.
        assertTrue("the button gets room on the screen", mine.findViewById(R.id.settingImg).getWidth() > 0);
        mine.findViewById(R.id.settingImg).performClick();
        return next(mine, SettingActivity.class);
    }

    static LocationSearchActivity searchPlace(SettingActivity settings, String keyword) {
        settings.findViewById(R.id.locationRt).performClick();
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        // Settings asks the place search for a result with type "mineData", and the place screen
        // is built from that same intent.
        assertEquals("mineData", request.getStringExtra("type"));
        LocationSearchActivity place = Robolectric.buildActivity(LocationSearchActivity.class, request).setup().get();
        ((EditText) place.findViewById(R.id.searchEt)).setText(keyword);
        place.findViewById(R.id.searchTx).performClick();
        // The search has only been started here, so callers wait for its outcome themselves.
        return place;
    }

    static String text(Activity a, int id) {
        // This fails if the id is missing or the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
