/*
 * Drives the selling flow end to end under Robolectric: each test logs in, opens the main screen,
 * taps its centre button and feeds the scanner a synthetic camera frame holding a barcode, then
 * follows whichever screen the scan starts. scan() builds the frame and returns the next started
 * intent, or null when the scanner finished without starting one. releaseNew, openForResult, back
 * and search chain the release, place, city and freight screens by handing results back through
 * Robolectric's shadow activities. Assertions read both the views and the server's recorded state,
 * so each test depends on the server's seeded users, books and listings.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.LoginTest.getCode;
import static com.evvivo.h1h.MarketTest.list;
import static com.evvivo.h1h.MarketTest.open;
import static com.evvivo.h1h.MarketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.camera.CameraManager;
import com.evvivo.h1h.server.Goods;
import com.evvivo.h1h.server.User;
import com.evvivo.h1h.view.BindMobileActivity;
import com.evvivo.h1h.view.CaptureBookActivity;
import com.evvivo.h1h.view.ChooseCityActivity;
import com.evvivo.h1h.view.FreightActivity;
import com.evvivo.h1h.view.LocationSearchActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.MineBookActivity;
import com.evvivo.h1h.view.ReleaseActivity;
import com.evvivo.h1h.view.ReleaseSuccessActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sell a book: scan its ISBN, release a listing with price, count, place and shipping fee. */
public class SellTest extends AppTestBase {
    /**
     * The Robolectric application, used to grant the camera permission, set the ringer mode and
     * reach system services and shared preferences.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by scan(): the main screen that started the scanner, and its request intent, kept so the
     * scanner's result can be handed back to main when no screen was started.
     */
    MainActivity main;
    Intent scanRequest;

    /** Logs in, taps the centre button and shows the scanner the code; answers the screen started next. */
    Intent scan(String mobile, BitMatrix code) {
        login(mobile);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.releaseRt).performClick();
        // The centre button starts the scanner for a result; that intent is kept in scanRequest
        // for the receiveResult call at the end.
        scanRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        next();
        // Permission and ringer mode are set before the scanner is opened, so its startup already
        // sees them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CaptureBookActivity scanner = open(CaptureBookActivity.class, scanRequest);
        // Called by hand because Robolectric creates no real surface; the camera field is read
        // only after this call.
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        // The private field is read by reflection so its shadow can be told to deliver a preview
        // frame.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // 640x480 luma bytes plus half as many interleaved chroma bytes: 307200 + 153600 = 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2]; // NV21: white Y plane, neutral UV
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        // Centres the code: the 400x200 EAN-13 from isbn() lands at left 120, top 140, i.e.
        // (640-400)/2 and (480-200)/2.
        int left = (640 - code.getWidth()) / 2, top = (480 - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) frame[(top + y) * 640 + left + x] = 0;
        // Delivers the frame to the scanner's preview callback as if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame);
        Intent[] started = new Intent[1];
        // Stops once the scanner finishes or a started screen is seen; short-circuiting means
        // next() is not polled after finishing, and the one-element array lets the lambda store
        // the intent, since lambdas can only capture effectively final locals.
        waitFor(() -> scanner.isFinishing() || (started[0] = next()) != null);
        // When the scanner finished without a start being seen, next() is asked once more, then
        // main receives the scanner's result code and intent by hand; the tests for unknown or
        // invalid codes expect null here.
        if (started[0] == null) {
            started[0] = next();
            shadowOf(main).receiveResult(scanRequest, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        }
        return started[0];
    }

    /**
     * Renders the 13-digit ISBN as a 400x200 EAN-13 pattern; EAN13Writer throws if the last digit
     * is not the correct check digit.
     */
    static BitMatrix isbn(String isbn) throws Exception {
        return new EAN13Writer().encode(isbn, BarcodeFormat.EAN_13, 400, 200);
    }

    /**
     * Fails unless the scan started a screen flagged "release", which the tests get for a book the
     * user does not already list.
     */
    ReleaseActivity releaseNew(String mobile, String isbn) throws Exception {
        Intent intent = scan(mobile, isbn(isbn));
        assertEquals("release", intent.getStringExtra("flg"));
        return open(ReleaseActivity.class, intent);
    }

    /**
     * findViewById's generic return is inferred as TextView, so an id naming another view type
     * fails with ClassCastException right here.
     */
    static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Taps the view and answers the screen it opened for a result, built. */
    static <T extends Activity> T openForResult(Activity from, int id, Class<T> screen) {
        from.findViewById(id).performClick();
        // Peeks rather than pops, leaving the request queued so back() can take the same intent
        // later; each back() must therefore pair with one openForResult on the same starting
        // screen.
        return open(screen, shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void back(Activity from, Activity finished) {
        // A screen that has not finished has no result to deliver, so this fails early instead of
        // passing a stale result.
        assertTrue(finished.isFinishing());
        // Pops the request left queued by openForResult's peek and answers it with the finished
        // screen's code and intent.
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Searches the keyword in the place screen's city (the POI search answers on the main looper). */
    static ListView search(LocationSearchActivity places, String keyword) {
        view(places, R.id.searchEt).setText(keyword);
        places.findViewById(R.id.searchTx).performClick();
        // Without this idle the list would be read before the search answer is posted.
        shadowOf(Looper.getMainLooper()).idle();
        return list(places, R.id.listView);
    }

    @Test
    public void scanANewBookAndReleaseIt() throws Exception {
        // Mobile 13800000002 is server user "2", as the end of this test checks, and does not yet
        // list this ISBN.
        ReleaseActivity release = releaseNew("13800000002", "9787000000025");
        assertEquals("漂流的书", view(release, R.id.booknameTx).getText().toString());
        // This user has no fees yet, so the freight line starts with the free-shipping text; the
        // freight step below stores 5 and 1.
        assertEquals("包邮", view(release, R.id.freightTx).getText().toString());
        view(release, R.id.shellEt).setText("9.5");
        // One tap on addImg makes the count 2, the value asserted on the success screen and in the
        // listing.
        release.findViewById(R.id.addImg).performClick();
        view(release, R.id.descriptEt).setText("八成新，无笔记");

        // The place screen opens in the user's city; the first hit for the keyword becomes the
        // listing's poi_name.
        LocationSearchActivity places = openForResult(release, R.id.addressRt, LocationSearchActivity.class);
        assertEquals("青岛", view(places, R.id.cityTx).getText().toString());
        ListView found = search(places, "书店");
        // A null view at position 0 picks the first hit; the place screen is then expected to
        // finish with it as its result.
        found.performItemClick(null, 0, 0);
        back(release, places);
        assertEquals("海边书店", view(release, R.id.addressTx).getText().toString());

        FreightActivity freight = openForResult(release, R.id.freightRt, FreightActivity.class);
        // Toggles the free-shipping box off for this user, whose shipping starts free, so the
        // typed base and step fees apply.
        freight.findViewById(R.id.nofreightCb).performClick();
        view(freight, R.id.freightEt).setText("5");
        view(freight, R.id.addfreightEt).setText("1");
        freight.findViewById(R.id.completeTx).performClick();
        // completeTx stores the fees on the server before finishing, so the wait covers that
        // request.
        waitFor(freight::isFinishing);
        back(release, freight);
        // The base fee 5 is shown with two decimals and a currency sign.
        assertEquals("￥5.00", view(release, R.id.freightTx).getText().toString());

        release.findViewById(R.id.confirmTx).performClick();
        waitFor(release::isFinishing);
        ReleaseSuccessActivity done = open(ReleaseSuccessActivity.class, next());
        assertEquals("漂流的书", view(done, R.id.nameTx).getText().toString());
        assertEquals("2", view(done, R.id.numberTx).getText().toString());
        // The newest listing is last in the server's list; its fields are joined so one assertion
        // reports every mismatch at once, with shop_id equal to the user id.
        Goods g = server.state.goods.get(server.state.goods.size() - 1);
        assertEquals("2 9787000000025 9.5 2 八成新，无笔记 海边书店 青岛", String.join(" ",
                g.shop_id, g.isbn, g.price, "" + g.number, g.brief, g.poi_name, g.city));
        User me = server.state.user("2");
        // The freight fees are stored on the user, not on the listing.
        assertEquals("5.00 1.00", me.base_fee + " " + me.step_fee);
        done.findViewById(R.id.backBtn).performClick();
        assertEquals(MineBookActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aBookIAlreadySellOpensMyListing() throws Exception {
        // User 13800000001 already sells this ISBN as market entry 31, so the scan starts an edit
        // of that listing instead of a new release.
        Intent intent = scan("13800000001", isbn("9787000000018"));
        assertEquals("edit", intent.getStringExtra("flg"));
        assertEquals("31", intent.getStringExtra("marketId"));
        ReleaseActivity edit = open(ReleaseActivity.class, intent);
        // The listing loads after the screen opens; the price then arrives formatted as 15.00, and
        // count and freight are checked after that.
        waitFor(() -> "15.00".equals(view(edit, R.id.shellEt).getText().toString()));
        assertEquals("3", view(edit, R.id.numTx).getText().toString());
        assertEquals("￥6.00", view(edit, R.id.freightTx).getText().toString());
        assertEquals(View.GONE, edit.findViewById(R.id.releaseRt).getVisibility());
    }

    @Test
    public void aUserWithoutPhoneBindsOneBeforeReleasing() throws Exception {
        // Clearing the mobile and storing a WeChat openid under the "third" preferences makes the
        // user a third-party login without a phone, so the scan leads to binding one.
        User me = server.state.userByMobile("13800000002");
        me.mobile = "";
        me.wx = "openid-Wechat";
        app.getSharedPreferences("third", 0).edit().putString("openId", me.wx).putString("from", "wx").commit();
        // The bind screen is started with type "release" instead of the release screen.
        Intent intent = scan("", isbn("9787000000025"));
        assertEquals("release", intent.getStringExtra("type"));
        BindMobileActivity bind = open(BindMobileActivity.class, intent);
        getCode(bind, "13700000009");
        // The server hands out the code it sent to that number, so no SMS is needed.
        view(bind, R.id.codeEv).setText(server.smsCode("13700000009"));
        bind.findViewById(R.id.completeBtn).performClick();
        waitFor(bind::isFinishing);
        // After binding, the release flow continues with flg "release".
        assertEquals("release", open(ReleaseActivity.class, next()).getIntent().getStringExtra("flg"));
        // The same user object held in server state now carries the bound number.
        assertEquals("13700000009", me.mobile);
    }

    @Test
    public void anUnknownIsbnIsToldOnTheMainScreen() throws Exception {
        // 9787111111115 has a valid check digit but no book on the server; no screen starts, so
        // scan returns null and the toast comes from main.
        assertNull(scan("13800000002", isbn("9787111111115")));
        assertEquals("对不起，没有找到此书", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQrCodeThatIsNoBookIsInvalid() throws Exception {
        // A readable QR whose text is a plain URL rather than a book code.
        assertNull(scan("13800000002", new QRCodeWriter().encode("http://example.org/hello", BarcodeFormat.QR_CODE, 200, 200)));
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseNeedsAPriceOfACentAndAPlace() throws Exception {
        ReleaseActivity release = releaseNew("13800000002", "9787000000025");
        // Counted first so the end can show that no refused attempt created a listing.
        int listings = server.state.goods.size();
        // Lowering the count leaves 1; the checks below then fail in order: no price, a price
        // under 0.01, then no place.
        release.findViewById(R.id.subImg).performClick();
        assertEquals("1", view(release, R.id.numTx).getText().toString());
        release.findViewById(R.id.confirmTx).performClick();
        assertEquals("请输入合理的价格", ShadowToast.getTextOfLatestToast());
        view(release, R.id.shellEt).setText("0");
        release.findViewById(R.id.confirmTx).performClick();
        assertEquals("请至少输入0.01元", ShadowToast.getTextOfLatestToast());
        view(release, R.id.shellEt).setText("0.01");
        release.findViewById(R.id.confirmTx).performClick();
        assertEquals("请先选择位置", ShadowToast.getTextOfLatestToast());
        assertEquals(listings, server.state.goods.size());
    }

    @Test
    public void theBaseFeeMustBeGivenAndUnder200OrShippingIsFree() throws Exception {
        // User 1 has seeded fees, so freight starts at ￥6.00 and the freight screen is prefilled
        // with 6.00.
        ReleaseActivity release = releaseNew("13800000001", "9787000000049");
        assertEquals("￥6.00", view(release, R.id.freightTx).getText().toString());
        FreightActivity freight = openForResult(release, R.id.freightRt, FreightActivity.class);
        assertEquals("6.00", view(freight, R.id.freightEt).getText().toString());
        // An empty base fee and then 250 are both refused, and the stored fee stays 6.00.
        view(freight, R.id.freightEt).setText("");
        freight.findViewById(R.id.completeTx).performClick();
        assertEquals("请先输入基础运费", ShadowToast.getTextOfLatestToast());
        view(freight, R.id.freightEt).setText("250");
        freight.findViewById(R.id.completeTx).performClick();
        assertEquals("请输入合理的运费", ShadowToast.getTextOfLatestToast());
        assertEquals("6.00", server.state.user("1").base_fee);
        // Ticking free shipping overrides the fee fields and stores 0.00 for both fees.
        freight.findViewById(R.id.nofreightCb).performClick();
        freight.findViewById(R.id.completeTx).performClick();
        waitFor(freight::isFinishing);
        back(release, freight);
        assertEquals("包邮", view(release, R.id.freightTx).getText().toString());
        assertEquals("0.00 0.00", server.state.user("1").base_fee + " " + server.state.user("1").step_fee);
    }

    @Test
    public void aNonsensePlaceIsNotFoundPlacesComeTenAPageAndAnotherCityIsPickedByItsLetter() throws Exception {
        ReleaseActivity release = releaseNew("13800000002", "9787000000025");
        LocationSearchActivity places = openForResult(release, R.id.addressRt, LocationSearchActivity.class);
        search(places, "xyzzy");
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
        ListView found = search(places, "青岛");
        // Results come ten a page, so 13 means a full first page plus a last page of 3; the pull
        // after that has nothing more to load.
        places.onPullUpToRefresh(null);
        waitFor(() -> found.getAdapter().getCount() == 13);
        places.onPullUpToRefresh(null);
        waitFor(() -> "抱歉，没有更多结果".equals(ShadowToast.getTextOfLatestToast()));

        ChooseCityActivity cities = openForResult(places, R.id.cityRt, ChooseCityActivity.class);
        ListView list = cities.findViewById(R.id.list);
        View bar = cities.findViewById(R.id.sidrbar);
        // The side bar is split into 26 equal letter slots; 1.5 slots down is the middle of slot
        // two.
        float b = bar.getHeight() * 1.5f / 26; // the second letter, B
        // A single ACTION_DOWN at x=5 is enough to select the letter and scroll the city list.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, b, 0));
        assertEquals("B", view(cities, R.id.selected).getText().toString());
        // The list scrolls to the B group after the touch, so its first visible position is
        // awaited.
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        int first = list.getFirstVisiblePosition();
        // Child 0 is the row at adapter position first, the position then clicked.
        assertEquals("北京", text(list.getChildAt(0), R.id.groupcontent));
        assertEquals("B", text(list.getChildAt(0), R.id.grouptitle));
        list.performItemClick(null, first, 0);
        back(places, cities);
        assertEquals("北京", view(places, R.id.cityTx).getText().toString());
        // The search now runs in the newly chosen city, and the first hit's address is stored with
        // the listing.
        search(places, "中山公园").performItemClick(null, 0, 0);
        back(release, places);
        view(release, R.id.shellEt).setText("20");
        release.findViewById(R.id.confirmTx).performClick();
        waitFor(release::isFinishing);
        Goods g = server.state.goods.get(server.state.goods.size() - 1);
        assertEquals("中山公园 北京 北京市东城区中华路", g.poi_name + " " + g.city + " " + g.address);
    }

    @Test
    public void savingAnEditWhoseListingDidNotLoadShowsTheError() {
        login("13800000002");
        // An edit of a marketId the server has no listing for; the screen reports it with a toast.
        ReleaseActivity edit = open(ReleaseActivity.class, new Intent().putExtra("flg", "edit").putExtra("marketId", "999"));
        waitFor(() -> "没有此书".equals(ShadowToast.getTextOfLatestToast()));
        EditText count = edit.findViewById(R.id.numTx);
        // With the count field emptied, one add still shows 1 rather than failing to parse.
        count.setText("");
        edit.findViewById(R.id.addImg).performClick();
        assertEquals("1", count.getText().toString());
        edit.findViewById(R.id.saveTx).performClick();
        // Saving without a loaded listing keeps the screen open.
        assertFalse(edit.isFinishing());
    }
}
