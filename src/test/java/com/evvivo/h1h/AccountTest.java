/*
 * Drives the account screens in Robolectric by typing into their views and clicking, then checks
 * toasts, the next started activity, and the users and tokens held by the server from AppTestBase.
 * getCode and view come from LoginTest, while login, waitFor and next are inherited. The
 * assertions bear out that 13800000001 and 13800000002 belong to users 1 and 2, both with password
 * 123456, and that 13700000005 starts unregistered.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.LoginTest.getCode;
import static com.evvivo.h1h.LoginTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.server.User;
import com.evvivo.h1h.view.BindMobileActivity;
import com.evvivo.h1h.view.BindOtherIdActivity;
import com.evvivo.h1h.view.LoginActivity;
import com.evvivo.h1h.view.MainContentActivity;
import com.evvivo.h1h.view.PasswordChangeActivity;
import com.evvivo.h1h.view.PasswordFindActivity;
import com.evvivo.h1h.view.RegisterActivity;
import com.evvivo.h1h.view.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, reset a forgotten password, account security (bindings, password change). */
public class AccountTest extends AppTestBase {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app keeps the login in these "user" preferences; the tests read userId and token from
     * them.
     */
    final SharedPreferences user = app.getSharedPreferences("user", 0);

    @Test
    public void registerLogsIn() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        getCode(a, "13700000005");
        // The code the server recorded for this number is read back, so no text message is needed.
        view(a, R.id.codeEv).setText(server.smsCode("13700000005"));
        view(a, R.id.passwordEv).setText("abc123");
        view(a, R.id.usernameEv).setText("新读者");
        view(a, R.id.completeBtn).performClick();
        // Registration finishes the activity asynchronously, so the checks wait for it.
        waitFor(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainContentActivity.class.getName(), next().getComponent().getClassName());
        User u = server.state.userByMobile("13700000005");
        assertEquals("abc123", u.password);
        assertEquals("新读者", u.nickname);
        assertEquals(u.id, user.getString("userId", null));
        // The token saved on the phone has to map to the new user's id in the server's token
        // table, which proves the account was logged in and not just created.
        assertEquals(u.id, server.state.tokens.get(user.getString("token", null)));
        assertFalse(user.contains("password")); // never kept on the phone
    }

    @Test
    public void registerRefusesShortPassword() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        getCode(a, "13700000005");
        view(a, R.id.codeEv).setText(server.smsCode("13700000005"));
        // "abc12" is five characters, one below the stated minimum of six.
        view(a, R.id.passwordEv).setText("abc12");
        view(a, R.id.completeBtn).performClick();
        // Asserted without waiting, so the length check runs before any request is sent; no user
        // is created.
        assertEquals("密码由6-16位数字、字母或符号组成，请勿输入空格", ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.state.userByMobile("13700000005"));
    }

    @Test
    public void registeredMobileGetsNoRegisterCode() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        view(a, R.id.telphoneEv).setText("13800000001");
        view(a, R.id.getCodeTx).performClick();
        // The registered-number check needs a server round trip, so the test waits for the toast.
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A refused number never gets a code issued.
        assertEquals(null, server.smsCode("13800000001"));
    }

    @Test
    public void resetForgottenPassword() {
        PasswordFindActivity a = Robolectric.buildActivity(PasswordFindActivity.class).setup().get();
        getCode(a, "13800000002");
        view(a, R.id.codeEv).setText(server.smsCode("13800000002"));
        view(a, R.id.passwordEv).setText("newpass1");
        view(a, R.id.completeBtn).performClick();
        // A password reset starts the login screen instead of finishing, so the wait is for a
        // started activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("newpass1", server.state.user("2").password);
    }

    @Test
    public void resetRefusesPasswordWithSpace() {
        PasswordFindActivity a = Robolectric.buildActivity(PasswordFindActivity.class).setup().get();
        getCode(a, "13800000002");
        view(a, R.id.codeEv).setText(server.smsCode("13800000002"));
        // Eight characters is a valid length, so the space alone causes the refusal.
        view(a, R.id.passwordEv).setText("new pass");
        view(a, R.id.completeBtn).performClick();
        assertEquals("密码由6-16位数字、字母或符号组成，请勿输入空格", ShadowToast.getTextOfLatestToast());
        // The seeded password is unchanged.
        assertEquals("123456", server.state.user("2").password);
    }

    @Test
    public void unregisteredMobileGetsNoResetCode() {
        PasswordFindActivity a = Robolectric.buildActivity(PasswordFindActivity.class).setup().get();
        view(a, R.id.telphoneEv).setText("13700000005");
        view(a, R.id.getCodeTx).performClick();
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, server.smsCode("13700000005"));
    }

    @Test
    public void bindQqFromSettings() {
        User me = login("13800000001");
        // The settings screen takes the current user as a UserData extra.
        Intent intent = new Intent(app, SettingActivity.class).putExtra("user", new UserData(me.id, me.nickname, me.avatar));
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        s.findViewById(R.id.bindRt).performClick();
        BindOtherIdActivity b = Robolectric.buildActivity(BindOtherIdActivity.class, next()).setup().get();
        // The button reads "修改密码" once the bound phone has loaded; the unbound case below shows
        // "绑定".
        waitFor(() -> "修改密码".equals(view(b, R.id.telphoneBtn).getText().toString()));
        assertEquals("13800000001", view(b, R.id.telphoneTx).getText().toString());
        assertEquals(View.VISIBLE, b.findViewById(R.id.wechatBtn).getVisibility());
        b.findViewById(R.id.qqBtn).performClick();
        // A bound QQ account's button is hidden, which marks the end of the async bind.
        waitFor(() -> b.findViewById(R.id.qqBtn).getVisibility() == View.GONE);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("openid-QQ", server.state.user("1").qq);
    }

    @Test
    public void boundPhoneChangesPassword() {
        login("13800000001");
        // Opened with no extras, unlike the settings route, so the screen loads the logged-in user
        // by itself.
        BindOtherIdActivity b = Robolectric.buildActivity(BindOtherIdActivity.class).setup().get();
        waitFor(() -> "修改密码".equals(view(b, R.id.telphoneBtn).getText().toString()));
        b.findViewById(R.id.telphoneBtn).performClick();
        PasswordChangeActivity p = Robolectric.buildActivity(PasswordChangeActivity.class, next()).setup().get();
        view(p, R.id.oldpasswordEv).setText("123456");
        view(p, R.id.newpasswordEv).setText("abcdef");
        p.findViewById(R.id.confirmBtn).performClick();
        // The activity finishes only after the server accepts the old password.
        waitFor(p::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abcdef", server.state.user("1").password);
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        login("13800000001");
        PasswordChangeActivity p = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        view(p, R.id.oldpasswordEv).setText("654321");
        view(p, R.id.newpasswordEv).setText("abcdef");
        p.findViewById(R.id.confirmBtn).performClick();
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused change keeps the screen open for another try.
        assertFalse(p.isFinishing());
        assertEquals("123456", server.state.user("1").password);
    }

    @Test
    public void passwordChangeAsksForBothFields() {
        login("13800000001");
        PasswordChangeActivity p = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        view(p, R.id.oldpasswordEv).setText("123456");
        // The new password is left empty, and the check fires before any request, so the toast is
        // read at once.
        p.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请先将信息填写完整", ShadowToast.getTextOfLatestToast());
    }

    /** A WeChat user who skipped the phone binds one later; the security screen reloads. */
    @Test
    public void unboundPhoneBindsThroughBindMobile() {
        User me = login("13800000002");
        // Clearing the phone and setting a WeChat id on the logged-in user gives the server a
        // WeChat-only account.
        me.mobile = "";
        me.wx = "openid-Wechat";
        // The "third" preferences record the third-party login that the screen expects for such an
        // account.
        app.getSharedPreferences("third", 0).edit().putString("openId", me.wx).putString("from", "wx").commit();
        BindOtherIdActivity b = Robolectric.buildActivity(BindOtherIdActivity.class).setup().get();
        waitFor(() -> "绑定".equals(view(b, R.id.telphoneBtn).getText().toString()));
        b.findViewById(R.id.telphoneBtn).performClick();
        Intent intent = next();
        // The type extra tells the bind screen it was opened from account security.
        assertEquals("bindother", intent.getStringExtra("type"));
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();
        getCode(bind, "13700000009");
        view(bind, R.id.codeEv).setText(server.smsCode("13700000009"));
        view(bind, R.id.completeBtn).performClick();
        // The security screen, still open, reloads after the bind and shows the new number, and
        // its button switches to password change.
        waitFor(() -> "13700000009".equals(view(b, R.id.telphoneTx).getText().toString()));
        assertTrue(bind.isFinishing());
        assertEquals("13700000009", server.state.user("2").mobile);
        assertEquals("修改密码", view(b, R.id.telphoneBtn).getText().toString());
    }
}
