/*
 * Exercises sign-in under Robolectric. It covers SMS login from the chooser dialog and directly on
 * LoginActivity and LoginNewActivity, the checks on mobile and code input, and WeChat sign-in that
 * binds a phone, skips it, or goes straight to MainActivity for a known account. Each result is
 * checked three ways: the next started intent, the "user" preferences the app writes, and the
 * server's tokens, SMS codes and users. openChooser and getCode bring a screen to where the test
 * can act, using waitFor for the asynchronous steps.
 */
package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.evvivo.h1h.server.User;
import com.evvivo.h1h.view.BindMobileActivity;
import com.evvivo.h1h.view.FirstShowActivity;
import com.evvivo.h1h.view.LoginActivity;
import com.evvivo.h1h.view.LoginNewActivity;
import com.evvivo.h1h.view.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in: mobile + SMS code (LoginActivity and its twin LoginNewActivity), WeChat with phone binding. */
public class LoginTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A successful login leaves userId, nickname, mobile, both tokens and the isLogin flag here,
     * as the assertions read them.
     */
    final SharedPreferences user = app.getSharedPreferences("user", 0);

    /** A returning user (guide seen) gets the login chooser a second after the splash. */
    FirstShowActivity openChooser() {
        // Setting isfirstSearch to false is what marks the guide as seen; the method returns once
        // any dialog is showing.
        app.getSharedPreferences("first", 0).edit().putBoolean("isfirstSearch", false).commit();
        FirstShowActivity first = Robolectric.buildActivity(FirstShowActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return first;
    }

    static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Types the mobile, asks for a code and waits for the resend countdown. */
    static void getCode(Activity a, String mobile) {
        view(a, R.id.telphoneEv).setText(mobile);
        view(a, R.id.getCodeTx).performClick();
        // The label switching to the resend countdown shows the request went through; from then on
        // the server holds a code for that mobile.
        waitFor(() -> view(a, R.id.getCodeTx).getText().toString().startsWith("短信重发("));
    }

    @Test
    public void smsLoginFromChooser() {
        openChooser();
        ShadowDialog.getLatestDialog().findViewById(R.id.mobileRt).performClick();
        // The chooser's mobile row started LoginActivity, and the test builds it from that started
        // intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next()).setup().get();
        getCode(login, "13800000001");
        view(login, R.id.codeEv).setText(server.smsCode("13800000001"));
        view(login, R.id.completeBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("1", user.getString("userId", null));
        assertEquals("书虫小林", user.getString("nickname", null));
        // Both the API token and the IM token must map to user "1" in the server's token table.
        assertEquals("1", server.state.tokens.get(user.getString("token", null)));
        assertEquals("1", server.state.tokens.get(user.getString("im_token", null)));
        assertTrue(user.getBoolean("isLogin", false));
    }

    @Test
    public void malformedPhoneIsClearedAndNoCodeSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits, one short of a mobile number, so the screen rejects it before any request
        // and clears the field.
        view(login, R.id.telphoneEv).setText("1380000000");
        view(login, R.id.getCodeTx).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("", view(login, R.id.telphoneEv).getText().toString());
        assertTrue(server.state.smsCodes.isEmpty());
    }

    @Test
    public void wrongCodeShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        getCode(login, "13800000001");
        // Prefixing "0" makes the entry differ from the issued code, so the server refuses it and
        // the screen stays open without logging in.
        view(login, R.id.codeEv).setText("0" + server.smsCode("13800000001"));
        view(login, R.id.completeBtn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(user.getBoolean("isLogin", false));
    }

    @Test
    public void twinScreenLogsInAfterCountdown() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        getCode(login, "13800000002");
        // Idling the main looper for 61 seconds runs the resend countdown out; the button shows
        // its first label again, and the issued code still logs in afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", view(login, R.id.getCodeTx).getText().toString());
        view(login, R.id.codeEv).setText(server.smsCode("13800000002"));
        view(login, R.id.completeBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("2", user.getString("userId", null));
    }

    @Test
    public void twinScreenAsksForTheCode() {
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class).setup().get();
        view(login, R.id.telphoneEv).setText("13800000002");
        // A mobile with no code is refused on the screen with a toast.
        view(login, R.id.completeBtn).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatNewUserBindsPhone() {
        FirstShowActivity first = openChooser();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechatRt).performClick();
        // An unknown WeChat account ends in BindMobileActivity started with type "login"; the test
        // waits for that start before reading it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = next();
        assertEquals("login", intent.getStringExtra("type"));
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        getCode(bind, "13700000007");
        view(bind, R.id.codeEv).setText(server.smsCode("13700000007"));
        view(bind, R.id.completeBtn).performClick();
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A successful binding also finishes the splash activity that opened the chooser.
        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        User u = server.state.userByMobile("13700000007");
        // The new user, found by the bound mobile, carries the WeChat openid the test setup signs
        // in with.
        assertEquals("openid-Wechat", u.wx);
        assertEquals(u.id, user.getString("userId", null));
    }

    @Test
    public void wechatKnownUserGoesToMain() {
        // Giving user "1" that openid makes WeChat sign-in resolve to an existing account, so no
        // binding screen appears and the splash finishes directly.
        server.state.user("1").wx = "openid-Wechat";
        FirstShowActivity first = openChooser();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechatRt).performClick();
        waitFor(first::isFinishing);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("1", user.getString("userId", null));
        assertEquals("13800000001", user.getString("mobile", null));
    }

    @Test
    public void wechatUserMaySkipThePhone() {
        openChooser();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechatRt).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, next()).setup().get();
        view(bind, R.id.jumpTx).performClick();
        waitFor(bind::isFinishing);
        // Skipping creates a user with an empty mobile; it is the last entry in
        // server.state.users.
        User u = server.state.users.get(server.state.users.size() - 1);
        assertEquals("", u.mobile);
        assertEquals("openid-Wechat", u.wx);
        assertEquals(u.id, user.getString("userId", null));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void bindingAsksForTheCode() {
        Intent intent = new Intent(app, BindMobileActivity.class).putExtra("type", "login");
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        view(bind, R.id.telphoneEv).setText("13700000007");
        // Like LoginNewActivity, the binding screen will not complete without a code.
        view(bind, R.id.completeBtn).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
    }
}
