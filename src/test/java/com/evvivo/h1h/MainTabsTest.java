/*
 * Checks MainActivity's bottom tabs: which activity each tab points to, the selected icon, the
 * cart flag, the login redirect on the mine tab and release button for a logged-out user, the
 * scanner for a logged-in one, and the double back press to exit. tabActivity reads the current
 * tab's intent and icon reads the resource an icon was set from, both through Robolectric shadows.
 */
package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;

import com.evvivo.h1h.base.MyActivity;
import com.evvivo.h1h.view.CaptureBookActivity;
import com.evvivo.h1h.view.LoginActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.MainContentActivity;
import com.evvivo.h1h.view.MineActivity;
import com.evvivo.h1h.view.ShoppingCarActivity;
import com.evvivo.h1h.view.StoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's TabHost shadow keeps the tab specs and the current tab but starts no child
 * activity, so a switch shows as the current tab's tag, its activity intent and the tab icons.
 */
public class MainTabsTest extends AppTestBase {

    @Test
    public void tabsSwitchLoggedOutUserIsSentToLoginAndBackTwiceExits() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MainContentActivity.class.getName(), tabActivity(a));

        a.findViewById(R.id.main_tab_tag).performClick();
        assertEquals(StoreActivity.class.getName(), tabActivity(a));
        assertEquals(R.drawable.main_tab_tag_click, icon(a, R.id.tagImg));
        a.findViewById(R.id.main_tab_cart).performClick();
        assertEquals(ShoppingCarActivity.class.getName(), tabActivity(a));
        // Showing the cart from the tab bar sets the shared static flag MyActivity.isCarBackGone.
        assertTrue(MyActivity.isCarBackGone);

        a.findViewById(R.id.main_tab_mine).performClick();
        // When logged out, tapping the mine tab leaves the cart tab current and starts
        // LoginActivity instead; the release button does the same.
        assertEquals("购物车", a.tabHost.getCurrentTabTag());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.releaseRt).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The first back press only warns with a toast and keeps the activity; a second press
        // right after finishes it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void loggedInUserOpensMineTabAndScanner() {
        login("13800000001");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.main_tab_mine).performClick();
        assertEquals(MineActivity.class.getName(), tabActivity(a));
        assertEquals(R.drawable.main_tab_mine_click, icon(a, R.id.mineImg));
        a.findViewById(R.id.releaseRt).performClick();
        // For a logged-in user the release button starts the book scanner for a result rather than
        // LoginActivity.
        assertEquals(CaptureBookActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static String tabActivity(MainActivity a) {
        return shadowOf(shadowOf(a.tabHost).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
    }

    private static int icon(MainActivity a, int id) {
        // getCreatedFromResId gives the drawable resource the icon was last set from, so the
        // selected-state image can be compared by id.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
