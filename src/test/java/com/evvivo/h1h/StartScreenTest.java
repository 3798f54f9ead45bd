/*
 * Drives the launcher activity through Robolectric on three starts. The first is a first run,
 * where a two-page guide ends in a dialog for choosing how to log in. The second is a later run
 * with a stored user the server still knows, which opens the main screen and refreshes the stored
 * profile. The third is a later run whose stored user the server has dropped, which falls back to
 * the chooser dialog. The later runs mark the guide as seen, log a user in, then change the fake
 * server's state before the activity is built, so the start-up request sees the change.
 */
package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evvivo.h1h.base.MyApplication;
import com.evvivo.h1h.view.FirstShowActivity;
import com.evvivo.h1h.view.LoginActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.custom.ViewFlow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher's guide, login chooser and auto-login. */
public class StartScreenTest extends AppTestBase {

    @Test
    public void firstRunGuideLeadsToLoginChooser() {
        FirstShowActivity a = Robolectric.buildActivity(FirstShowActivity.class).setup().get();
        ViewFlow flow = a.findViewById(R.id.viewflow);
        assertEquals(View.VISIBLE, a.findViewById(R.id.viewpagerFt).getVisibility());
        assertEquals(2, flow.getAdapter().getCount());
        // The start button is hidden on the first of the two guide pages.
        assertEquals(View.GONE, flow.getSelectedView().findViewById(R.id.beginBtn).getVisibility());

        flow.setSelection(1); // where the swipe to the second page ends
        flow.getSelectedView().findViewById(R.id.beginBtn).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.viewpagerFt).getVisibility());
        // The chooser dialog appears after an asynchronous step, so the test waits for it instead
        // of reading it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.mobileRt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserIsAutoLoggedIn() {
        notFirstRun();
        login("13800000001");
        server.state.user("1").nickname = "书虫老林"; // changed on another device
        FirstShowActivity a = Robolectric.buildActivity(FirstShowActivity.class).setup().get();
        waitFor(a::isFinishing); // after the 2 s splash
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The nickname changed on the server must now be in the local user preferences, so
        // auto-login fetched the profile rather than reusing the stored one.
        assertEquals("书虫老林", MyApplication.userSharePre.getString("nickname", ""));
        // The token stored locally must map to user 1 in the server's token table.
        assertEquals("1", server.state.tokens.get(MyApplication.userSharePre.getString("token", "")));
    }

    @Test
    public void storedUserUnknownToServerGetsLoginChooser() {
        notFirstRun();
        login("13800000002");
        // Removing user 2 leaves the stored login pointing at no one the server knows.
        server.state.users.remove(server.state.user("2"));
        FirstShowActivity a = Robolectric.buildActivity(FirstShowActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        // Nothing is started and the activity stays open: the user has to choose from the dialog.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Sets the flag in the "first" preferences file to false so the guide is skipped; commit
     * writes synchronously, so the activity built next reads it.
     */
    private static void notFirstRun() {
        RuntimeEnvironment.getApplication().getSharedPreferences("first", 0).edit()
                .putBoolean("isfirstSearch", false).commit();
    }
}
