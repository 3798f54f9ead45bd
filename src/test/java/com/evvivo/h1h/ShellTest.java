/*
 * Exercises a reading group's shell package codes under Robolectric: members scan a package QR
 * code through the main screen's scanner, and the group leader issues new packages, saves the code
 * image and shares it. scan() takes MainActivity's centre button into CaptureBookActivity and
 * show() paints the QR code into an NV21 frame given to the shadow camera. Each test then checks
 * the screen the scanner started together with the server's shells, shell logs, packages and
 * orders. The leader test decodes the saved screenshot with ZXing to prove the drawn code is the
 * package's serial.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.GroupTest.open;
import static com.evvivo.h1h.GroupTest.rowText;
import static com.evvivo.h1h.GroupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.camera.CameraManager;
import com.evvivo.h1h.server.Order;
import com.evvivo.h1h.server.ShellLog;
import com.evvivo.h1h.server.ShellPackage;
import com.evvivo.h1h.view.CaptureBookActivity;
import com.evvivo.h1h.view.GroupManageActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.PayConfirmActivity;
import com.evvivo.h1h.view.ShellDistributeActivity;
import com.evvivo.h1h.view.ShellGetActivity;
import com.evvivo.h1h.view.ShellGiveActivity;
import com.evvivo.h1h.view.ShellManageActivity;
import com.evvivo.h1h.wxapi.WXPayEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shells from a group's package code: get or buy them by scanning the code, the leader (书虫小林,
 * 香港中路书社 = group 11) issues a code. Seed codes of group 11: rgqr.5f2c9a1e free (5 shells, 3 copies),
 * rgqr.8d41b7c3 paid (5 shells for ￥5 + ￥10 deposit), rgqr.e09a6f42 used up.
 */
public class ShellTest extends AppTestBase {
    /**
     * The Robolectric application, used for permissions, the ringer mode, popup windows, Glide and
     * the content resolver.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFreePackageCodeAddsItsShells() throws Exception {
        // User 2 holds 4 shells in group 11, so the free package's 5 make 9.
        ShellGetActivity got = next(scan("13800000002", "rgqr.5f2c9a1e"), ShellGetActivity.class);
        waitFor(() -> "5".equals(text(got, R.id.shellTx)));
        assertEquals(View.GONE, got.findViewById(R.id.failRt).getVisibility());
        assertEquals("香港中路书社", text(got, R.id.groupTx));
        assertEquals(4 + 5, server.state.shells("2", "11"));
        ShellLog drawn = server.state.shellLogs.get(server.state.shellLogs.size() - 1);
        assertEquals("2 1 6", drawn.userId + " " + drawn.status + " " + drawn.expired); // held: the leader can take it back
        // Package 0 in seed order is the free code; one use is counted against its 3 copies.
        assertEquals(1, server.state.shellPackages.get(0).useNumber);
    }

    @Test
    public void aPaidPackageGoesToPaymentWhichTheStandInLeavesUnpaid() throws Exception {
        // User 3 is sent to payment; ￥15.0 is the 5 for the shells plus the 10 deposit.
        PayConfirmActivity pay = next(scan("13900000003", "rgqr.8d41b7c3"), PayConfirmActivity.class);
        assertEquals("购买贝壳5个", text(pay, R.id.numTx));
        assertEquals("￥15.0", text(pay, R.id.priceTx));
        assertEquals("(包含押金￥10)", text(pay, R.id.depositTx));
        pay.findViewById(R.id.confirmRt).performClick();
        // One-element array so the lambda can keep the intent it pops.
        ShadowActivity.IntentForResult[] ping = new ShadowActivity.IntentForResult[1];
        // Each call pops one queued start-for-result, so this drains any earlier requests until
        // the WeChat pay entry appears.
        waitFor(() -> (ping[0] = shadowOf(pay).getNextStartedActivityForResult()) != null
                && WXPayEntryActivity.class.getName().equals(ping[0].intent.getComponent().getClassName()));
        WXPayEntryActivity wx = open(WXPayEntryActivity.class, ping[0].intent);
        // The pay entry's result goes back to pay, which reports the payment as cancelled.
        shadowOf(pay).receiveResult(ping[0].intent, shadowOf(wx).getResultCode(), shadowOf(wx).getResultIntent());
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        // The order is kept with status 0; user 3 stays at 3 shells and the paid package's use
        // count stays 0.
        Order order = server.state.orders.get(server.state.orders.size() - 1);
        assertEquals("rgqr.8d41b7c3 0 15.0", order.qr + " " + order.status + " " + order.total);
        assertEquals(3, server.state.shells("3", "11"));
        assertEquals(0, server.state.shellPackages.get(1).useNumber);
    }

    @Test
    public void aUsedUpPackageCodeSaysSo() throws Exception {
        ShellGetActivity got = next(scan("13800000002", "rgqr.e09a6f42"), ShellGetActivity.class);
        assertEquals(View.VISIBLE, got.findViewById(R.id.failRt).getVisibility());
        assertEquals(View.GONE, got.findViewById(R.id.successRt).getVisibility());
        // No shells are added, so user 2 keeps 4.
        assertEquals(4, server.state.shells("2", "11"));
    }

    @Test
    public void aMalformedPackageCodeAsksForTheRightOne() throws Exception {
        login("13800000002");
        CaptureBookActivity scanner = scanner();
        // The prefix alone with nothing after it.
        show(scanner, "rgqr.");
        waitFor(() -> "请扫描正确的二维码".equals(ShadowToast.getTextOfLatestToast()));
        // The scanner stays open so a correct code can still be scanned.
        assertFalse(scanner.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the code is read back from the pixels shown and saved
    public void leaderIssuesAPackageAndSavesAndSharesItsCode() throws Exception {
        // User 13800000001 is the leader of group 11.
        GroupManageActivity manage = GroupManageTest.openManage("13800000001");
        manage.findViewById(R.id.shellRt).performClick();
        ShellManageActivity shells = next(manage, ShellManageActivity.class);
        // The pull-to-refresh wrapper holds the real ListView whose rows are read.
        ListView rows = ((PullToRefreshListView) shells.findViewById(R.id.mylist)).getRefreshableView();
        // The adapter is set only once the data has loaded.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals("18", rowText(rows, 0, R.id.shellTx)); // the header: the members' shells
        assertEquals("台东小陈 领取贝壳", rowText(rows, 1, R.id.groupTx) + " " + rowText(rows, 1, R.id.bookTx));

        shells.findViewById(R.id.giveTx).performClick();
        ShellGiveActivity give = next(shells, ShellGiveActivity.class);
        ((EditText) give.findViewById(R.id.numEt)).setText("2");
        ((EditText) give.findViewById(R.id.shellEt)).setText("8");
        give.findViewById(R.id.termRt).performClick();
        // The term picker is a popup window, so its list is found in the latest popup the app
        // showed.
        ListView months = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // Position 5 is the sixth entry, shown as 6月 and stored as expired 6.
        months.performItemClick(null, 5, 5);
        assertEquals("6月", text(give, R.id.termTx));
        give.findViewById(R.id.confirmBtn).performClick();
        waitFor(give::isFinishing);
        ShellPackage p = server.state.shellPackages.get(server.state.shellPackages.size() - 1);
        // Expected: issued by user 1 for group 11, 8 shells per copy, 2 copies, price and deposit
        // 0, six months.
        assertEquals("1 11 8 2 0 0 6", String.join(" ", p.userId, p.readGroupId, "" + p.score, "" + p.number,
                p.price, p.deposit, p.expired));

        // Registered before the code screen is built, so its QR image request reaches the server.
        imagesFromServer();
        ShellDistributeActivity code = Robolectric.buildActivity(ShellDistributeActivity.class,
                shadowOf(give).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        assertEquals("香港中路书社", text(code, R.id.groupNameTx));
        ImageView image = code.findViewById(R.id.qrImg);
        // The QR image loads after the screen opens.
        waitFor(() -> image.getDrawable() != null);
        code.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Decoding the saved PNG and reading its QR must give the package serial p.sn.
        File saved = new File(MyActivity.IMAGE_DIR, "screenshot.png");
        assertEquals(p.sn, read(BitmapFactory.decodeByteArray(Files.readAllBytes(saved.toPath()), 0, (int) saved.length())));
        // Saving also inserts the image into the media store under the same file name.
        ShadowContentResolver.InsertStatement gallery = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getUri());
        assertEquals("screenshot.png", gallery.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        code.findViewById(R.id.shareBtn).performClick();
        // The share dialog shows after the click, so the wait polls until it is visible.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.wxRt).performClick();
        assertFalse(share.isShowing());
    }

    @Test
    public void aScreenshotThatCannotBeWrittenSaysSo() throws Exception {
        login("13800000001");
        ShellDistributeActivity code = Robolectric.buildActivity(ShellDistributeActivity.class,
                new Intent().putExtra("qr", "1")).setup().windowFocusChanged(true).get();
        // delete() fails silently if the folder holds other files; createNewFile then returns
        // false and the assertion stops the test.
        File dir = new File(MyActivity.IMAGE_DIR);
        new File(dir, "screenshot.png").delete();
        dir.delete();
        assertTrue(dir.createNewFile()); // a file where the folder should be
        code.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button shows its normal label again.
        assertEquals("保存二维码", text(code, R.id.saveBtn));
    }

    @Test
    public void aChargedPackageNeedsAFeeOrADeposit() {
        login("13800000001");
        // The group id in the shared preferences selects the group the give screen issues for.
        MyApplication.groupSharePre.edit().putString("groupId", "11").commit();
        ShellGiveActivity give = open(ShellGiveActivity.class, new Intent());
        ((EditText) give.findViewById(R.id.numEt)).setText("10");
        ((EditText) give.findViewById(R.id.shellEt)).setText("5");
        // checkRt turns on the price and deposit fields.
        give.findViewById(R.id.checkRt).performClick();
        ((EditText) give.findViewById(R.id.priceEt)).setText("0");
        ((EditText) give.findViewById(R.id.depositEt)).setText("0");
        give.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请输入费用或押金", ShadowToast.getTextOfLatestToast());
        // Waiting for background work first lets the empty server log show that the refusal sent
        // no request.
        awaitWorkers();
        assertTrue(server.log.isEmpty());
        ((EditText) give.findViewById(R.id.depositEt)).setText("10");
        give.findViewById(R.id.confirmBtn).performClick();
        waitFor(give::isFinishing);
        ShellPackage p = server.state.shellPackages.get(server.state.shellPackages.size() - 1);
        // A deposit alone is enough; with no term chosen the stored expired is 1.
        assertEquals("0 10 1", p.price + " " + p.deposit + " " + p.expired);
    }

    /** Logged in as mobile: the centre button's scanner shown the QR code of text, once it has finished. */
    CaptureBookActivity scan(String mobile, String text) throws Exception {
        login(mobile);
        CaptureBookActivity scanner = scanner();
        show(scanner, text);
        // Returned only after finishing, so callers can read what the scanner started.
        waitFor(scanner::isFinishing);
        return scanner;
    }

    CaptureBookActivity scanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.releaseRt).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        // Pops the scanner's start from the plain started list as well, so later reads of started
        // activities see only what follows.
        shadowOf(main).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        return open(CaptureBookActivity.class, request);
    }

    /** A 640x480 NV21 camera frame with the QR code of text in the middle. */
    static void show(CaptureBookActivity scanner, String text) throws Exception {
        // Called by hand because Robolectric creates no real surface; the camera field is read
        // after it.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        // The 200x200 QR sits at left 220, top 140: (640-200)/2 and (480-200)/2, centred.
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                if (code.get(x, y)) frame[(140 + y) * 640 + 220 + x] = 0;
        shadowOf((Camera) ReflectionHelpers.getField(CameraManager.get(), "camera")).invokePreviewCallback(frame);
    }

    /**
     * Decodes the QR from an ARGB bitmap; QRCodeReader throws when no code is found, failing the
     * test.
     */
    static String read(Bitmap b) throws Exception {
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /** Glide fetches images itself, not through HttpUtil: send them to the stand-in too, path and query kept. */
    void imagesFromServer() {
        // Replaces Glide's GlideUrl loader, so every image request goes to the server while
        // keeping its path and query.
        Glide.get(app).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return (url, width, height) -> new HttpUrlFetcher(new GlideUrl(url.toStringUrl().replaceFirst("^\\w+://[^/]+", server.baseUrl())));
            }

            // Nothing is held, so there is nothing to release.
            public void teardown() {
            }
        });
    }
}
