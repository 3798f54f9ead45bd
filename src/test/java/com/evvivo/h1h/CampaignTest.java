package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.camera.CameraManager;
import com.evvivo.h1h.server.Campaign;
import com.evvivo.h1h.server.Donation;
import com.evvivo.h1h.utils.DateUtils;
import com.evvivo.h1h.view.CampaignActivity;
import com.evvivo.h1h.view.CampaignCreateActivity;
import com.evvivo.h1h.view.CampaignCreateNextActivity;
import com.evvivo.h1h.view.CampaignDetailActivity;
import com.evvivo.h1h.view.CampaignDonateRecordActivity;
import com.evvivo.h1h.view.CampaignReceiveActivity;
import com.evvivo.h1h.view.CaptureBookActivity;
import com.evvivo.h1h.view.GalleryActivity;
import com.evvivo.h1h.view.LocationSearchActivity;
import com.evvivo.h1h.view.PictureImageFileActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.king.photo.util.Bimp;
import com.king.photo.util.ImageItem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Create or edit a campaign, a campaign: likes, pictures, donation records, receiving books. */
public class CampaignTest extends AppTestBase {
    /**
     * The Robolectric application, used for the content resolver, files, popup windows,
     * permissions and the audio service.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noPicturesPicked() {
        // The list is static, so pictures from an earlier test would otherwise still count here.
        Bimp.tempSelectBitmap.clear();
    }

    @Test
    public void createsCampaignWithAlbumPictureAndListsIt() throws Exception {
        login("13800000001");
        // The MediaStore row only names a file. The file is then created at the row's DATA path,
        // with its directories first, so that the album finds a real file.
        ContentValues photo = new ContentValues(); // a picture in the phone's gallery
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "book.jpg");
        photo.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Cursor row = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToNext();
        Path file = Paths.get(row.getString(0));
        row.close();
        Files.createDirectories(file.getParent());
        Files.write(file, new byte[] {1, 2, 3});
        ActivityController<CampaignCreateActivity> screen =
                Robolectric.buildActivity(CampaignCreateActivity.class, new Intent().putExtra("type", "create")).setup();
        // Position 0 is the add cell while no picture is picked. Clicking it opens the source
        // dialog.
        item(screen.get(), R.id.pictureGt, 0); // the "add picture" cell
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相机选择");
        PictureImageFileActivity album = open(PictureImageFileActivity.class, next());
        // Pausing and stopping the screen mirrors it lying under the album, so it can be brought
        // back through a new intent.
        screen.pause().stop(); // under the album
        AdapterView<?> files = album.findViewById(R.id.fileGridView);
        files.getAdapter().getView(0, null, files).performClick();
        // The back key is sent to the album directly. The album then starts the create screen
        // again instead of simply finishing.
        album.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Back brings the screen in progress to the front (single task: the album above it closes)
        Intent back = next();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // The returning intent has no "type" extra, so the screen must keep the mode it started
        // with.
        assertFalse(back.hasExtra("type"));
        // The same instance receives the intent and goes through restart, start and resume, as a
        // single-task screen brought to the front would.
        CampaignCreateActivity create = screen.newIntent(back).restart().start().resume().get();
        // 2 is the one picked picture plus the add cell.
        assertEquals(2, ((AdapterView<?>) create.findViewById(R.id.pictureGt)).getCount()); // picture + add
        type(create, R.id.titleEt, "换书大集");
        type(create, R.id.introduceEt, "带一本旧书，换一本好书。");
        create.findViewById(R.id.confirmBtn).performClick();
        // Confirming the first step starts the second only after background work, so the test
        // polls for a started screen.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        CampaignCreateNextActivity step2 = open(CampaignCreateNextActivity.class, next());
        // The start is now and the end is one year later, so the range is valid.
        pickTime(step2, R.id.startTimeTx, 0);
        pickTime(step2, R.id.endTimeTx, 1);
        pickPlace(step2, "图书馆");
        type(step2, R.id.addressTx, "三楼报告厅");
        // One click on add shows only the first organiser row.
        step2.findViewById(R.id.addLeaderTx).performClick(); // 添加: the first organiser row shows
        assertEquals(View.VISIBLE, step2.findViewById(R.id.leader1Rt).getVisibility());
        assertEquals(View.GONE, step2.findViewById(R.id.leader2Rt).getVisibility());
        type(step2, R.id.leader1Et, "13800000002");
        step2.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dgcompleteTx) != null);

        // Index 1 is the first campaign after the seed's one.
        Campaign c = server.state.campaigns.get(1);
        assertEquals("换书大集", c.title);
        assertEquals("青岛市图书馆", c.position);
        // The organiser's mobile is stored as that user's id, "2".
        assertEquals(List.of("2"), c.organizers);
        assertTrue(server.state.uploads.containsKey(c.image1));
        // The times are compared as numbers.
        assertTrue(Long.parseLong(c.start_time) < Long.parseLong(c.end_time));
        // A successful submit empties the picked pictures.
        assertTrue(Bimp.tempSelectBitmap.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.dgcompleteTx).performClick();
        ListView list = open(CampaignActivity.class, next()).findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 2);
        // The list shows the new campaign first.
        assertEquals("换书大集", text(list.getAdapter().getView(0, null, list), R.id.nameTx));
    }

    @Test
    public void editsOwnCampaignFromDetail() {
        login("13800000001");
        CampaignDetailActivity detail = detail();
        detail.findViewById(R.id.more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.editRt).performClick();
        // Editing first asks for confirmation. The 继续 button goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmTx).performClick(); // 继续
        CampaignCreateActivity edit = open(CampaignCreateActivity.class, next());
        assertEquals("编辑活动", text(edit, R.id.titleTx));
        assertEquals("旧书送山区", text(edit, R.id.titleEt));
        type(edit, R.id.titleEt, "旧书送山区（二期）");
        // The picture is added straight to the picked list instead of through the album.
        // `picked()` writes a small file for it.
        Bimp.tempSelectBitmap.add(picked());
        edit.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        CampaignCreateNextActivity step2 = open(CampaignCreateNextActivity.class, next());
        // The second step shows the seed's stored start time through DateUtils.format. Confirming
        // unchanged sends the same value back, as checked below.
        assertEquals(DateUtils.format(1462060800L), text(step2, R.id.startTimeTx));
        assertEquals("青岛 | 香港中路", text(step2, R.id.locationTx));
        assertEquals("13800000002", text(step2, R.id.leader1Et));
        step2.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dgcompleteTx) != null);
        // Editing keeps one campaign and changes it in place under id 31.
        assertEquals(1, server.state.campaigns.size());
        assertEquals("旧书送山区（二期）", server.state.campaign("31").title);
        assertEquals("1462060800", server.state.campaign("31").start_time);
    }

    @Test
    public void firstStepAsksForTitleIntroductionAndPicture() {
        CampaignCreateActivity create = open(CampaignCreateActivity.class, new Intent().putExtra("type", "create"));
        create.findViewById(R.id.confirmBtn).performClick();
        // Each click reports the first missing field in the order title, introduction, picture.
        assertEquals("请输入合适的标题", ShadowToast.getTextOfLatestToast());
        type(create, R.id.titleEt, "换书大集");
        create.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入合适的简介", ShadowToast.getTextOfLatestToast());
        type(create, R.id.introduceEt, "带一本旧书");
        create.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("5", text(create, R.id.numTx));
    }

    @Test
    public void secondStepAsksForTimeRangeAndPlace() {
        CampaignCreateNextActivity step2 = open(CampaignCreateNextActivity.class, new Intent().putExtra("type", "create"));
        // A start one year after the end is refused. Moving the end two years ahead then passes
        // the time check and leaves only the place missing.
        pickTime(step2, R.id.startTimeTx, 1);
        pickTime(step2, R.id.endTimeTx, 0);
        step2.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请选择合理的活动时间", ShadowToast.getTextOfLatestToast());
        pickTime(step2, R.id.endTimeTx, 2);
        step2.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请选择活动地点", ShadowToast.getTextOfLatestToast());
        // After the workers settle, the empty log shows that neither refusal sent a request.
        awaitWorkers();
        assertEquals(0, server.log.size());
    }

    @Test
    public void organiserMobileOfNoUserIsCleared() {
        CampaignCreateNextActivity step2 = open(CampaignCreateNextActivity.class, new Intent().putExtra("type", "create"));
        type(step2, R.id.leader2Et, "13700000000");
        // A mobile that matches no user is looked up on the server. The field empties only after
        // the reply, hence the wait before the toast is checked.
        waitFor(() -> text(step2, R.id.leader2Et).isEmpty());
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsCampaignLikesItAndReceivesDonatedBook() throws Exception {
        login("13800000001");
        CampaignDetailActivity detail = detail();
        assertEquals("书虫小林", text(detail, R.id.peopleTx));
        assertEquals("北京老王", text(detail, R.id.rnameTx));
        detail.findViewById(R.id.supportRt).performClick();
        waitFor(() -> detail.findViewById(R.id.supportImg).isSelected());
        assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.interestGt)).getCount());
        // User 3 had already liked the campaign, and user 1's like is appended after them.
        assertEquals(List.of("3", "1"), server.state.campaign("31").supports);
        ((ViewGroup) detail.findViewById(R.id.hscrollLt)).getChildAt(0).performClick();
        // The gallery opens on the campaign's single picture, labelled "1/1".
        assertEquals("1/1", text(open(GalleryActivity.class, next()), R.id.ok_button));
        detail.findViewById(R.id.shareBtn).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.wxRt).performClick(); // the stand-in shares at once
        assertFalse(share.isShowing());

        detail.findViewById(R.id.more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.receiveRt).performClick();
        CampaignReceiveActivity receive = open(CampaignReceiveActivity.class, next());
        type(receive, R.id.mobileEv, "13800000002");
        receive.findViewById(R.id.saveBtn).performClick();
        // Saving the mobile starts the scanner after a reply. The scanner's intent carries that
        // mobile.
        waitFor(() -> shadowOf(receive).peekNextStartedActivity() != null);
        Intent scanner = next();
        assertEquals("13800000002", scanner.getStringExtra("mobile"));
        // The camera permission and a silent ringer are set before the scanner screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        scan(open(CaptureBookActivity.class, scanner), "9787000000018");
        waitFor(receive::isFinishing);
        assertEquals("接收成功", ShadowToast.getTextOfLatestToast());
        // Index 1 is the first donation after the seed's one. It ties the campaign, the giver's
        // mobile and the scanned ISBN.
        Donation d = server.state.donations.get(1);
        assertEquals(Arrays.asList("31", "13800000002", "9787000000018"), Arrays.asList(d.activity_id, d.mobile, d.isbn));

        detail.findViewById(R.id.recordMoreTx).performClick();
        ListView records = ((PullToRefreshListView) open(CampaignDonateRecordActivity.class, next())
                .findViewById(R.id.mylist)).getRefreshableView();
        // Two records: the seed's donation and the one just received.
        waitFor(() -> records.getCount() == 2);
        assertEquals("海边读者", text(records.getAdapter().getView(0, null, records), R.id.nameTx));
    }

    @Test
    public void secondLikeTakesItBack() {
        login("13900000003");
        CampaignDetailActivity detail = detail();
        // User 3's like is in the seed, so the icon starts selected and a second click removes it.
        assertTrue(detail.findViewById(R.id.supportImg).isSelected());
        detail.findViewById(R.id.supportRt).performClick();
        waitFor(() -> !detail.findViewById(R.id.supportImg).isSelected());
        assertTrue(server.state.campaign("31").supports.isEmpty());
        // The menu is hidden for a user who neither owns nor organises the campaign.
        assertEquals(View.GONE, detail.findViewById(R.id.more).getVisibility()); // neither owner nor organiser
    }

    /** The seed's campaign, opened from the campaign list. */
    CampaignDetailActivity detail() {
        // The seed holds one campaign, so the list shows one row once loaded.
        ListView list = open(CampaignActivity.class, new Intent().putExtra("type", "campaign")).findViewById(R.id.listView);
        waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        CampaignDetailActivity detail = open(CampaignDetailActivity.class, next());
        // The test waits for the name because the detail is loaded after the screen opens.
        waitFor(() -> "旧书送山区".equals(text(detail, R.id.nameTx)));
        return detail;
    }

    /** Picks the date-time in the picker: now, plus this many years. */
    static void pickTime(Activity a, int view, int years) {
        a.findViewById(view).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's DatePicker is a private field of the dialog and is read by reflection. Only
        // the year moves, so with 0 the shown date is kept and the click still sets the field.
        DatePicker date = ReflectionHelpers.getField(picker, "datePicker");
        date.updateDate(date.getYear() + years, date.getMonth(), date.getDayOfMonth());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the positive button posted, so the chosen time is shown before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LocationSearchActivity(campaign): searches the keyword and picks the first place. */
    void pickPlace(CampaignCreateNextActivity a, String keyword) {
        a.findViewById(R.id.locationRt).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        LocationSearchActivity search = open(LocationSearchActivity.class, request);
        type(search, R.id.searchEt, keyword);
        search.findViewById(R.id.searchTx).performClick();
        ListView places = ((PullToRefreshListView) search.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> places.getCount() > 0);
        places.performItemClick(null, 0, 0);
        // The place search is its own activity, so its result is passed back to the calling screen
        // by hand.
        shadowOf(a).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** Shows the EAN-13 code to the scanner's camera (a 640x480 NV21 frame). */
    static void scan(CaptureBookActivity c, String ean) throws Exception {
        // `surfaceCreated` makes CameraManager open its camera. The shadow of that camera is then
        // used to deliver a preview frame.
        c.surfaceCreated(((SurfaceView) c.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        BitMatrix code = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, 400, 200);
        // NV21 holds a full-size Y plane plus a half-size interleaved chroma plane: 640*480*3/2 =
        // 460800 bytes, of which the first 307200 are Y.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // The luma is white and the chroma is 128, which is neutral, so the frame is a plain white
        // picture.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 400; x++)
                if (code.get(x, y)) frame[(140 + y) * 640 + 120 + x] = 0;
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /**
     * Writes a three-byte file and returns an item pointing at it, for a picture added without the
     * album.
     */
    ImageItem picked() {
        ImageItem item = new ImageItem();
        try {
            File picture = new File(app.getExternalFilesDir(null), "cover.jpg");
            Files.write(picture.toPath(), new byte[] {4, 5, 6});
            item.imagePath = picture.getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return item;
    }

    static void item(Activity a, int grid, int position) {
        AdapterView<?> view = a.findViewById(grid);
        // Builds the view at this position and passes it as the clicked view, for listeners that
        // read the view they are given.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    static void type(Activity a, int view, String text) {
        ((TextView) a.findViewById(view)).setText(text);
    }

    static String text(Activity a, int view) {
        return ((TextView) a.findViewById(view)).getText().toString();
    }

    static String text(View row, int view) {
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    /**
     * Searches depth-first for the first TextView with exactly this text and clicks it. The result
     * is true once such a view has been found and clicked.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
