/*
 * Checks the two web screens. A home banner leads to an event page that loads its URL and shows
 * its title and a share button; choosing WeChat in the share dialog closes the dialog. The shells
 * screen's help link loads the URL the help activity holds. Both tests log user 1 in first and
 * build the next started activity with MarketTest.open.
 */
package com.evvivo.h1h;

import static com.evvivo.h1h.MarketTest.open;
import static com.evvivo.h1h.MarketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.evvivo.h1h.view.HelpActivity;
import com.evvivo.h1h.view.HuodongActivity;
import com.evvivo.h1h.view.MainContentActivity;
import com.evvivo.h1h.view.MineShellActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Event and help pages. */
public class WebPageTest extends AppTestBase {

    @Test
    public void aHomeBannerOpensItsEventPageToShare() {
        login("13800000001");
        MainContentActivity home = HomeTest.openHome();
        ViewPager banner = home.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content)
                .getView().findViewById(R.id.viewPager);
        // The banner fills its pages after loading, so the test waits for a first child before
        // tapping it.
        waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        HuodongActivity event = open(HuodongActivity.class, next());
        assertEquals("http://www.readhub.example/activity/21", shadowOf((WebView) event.findViewById(R.id.webView)).getLastLoadedUrl());
        // The title is looked up under the content root, so it is found wherever the layout places
        // it.
        assertEquals("青岛读书节", text(event.findViewById(android.R.id.content), R.id.titleTx));
        assertEquals(View.VISIBLE, event.findViewById(R.id.shareImg).getVisibility());
        event.findViewById(R.id.shareImg).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.wxRt).performClick();
        // Choosing WeChat must dismiss the share dialog.
        assertFalse(share.isShowing());
    }

    @Test
    public void theShellsHelpLinkLoadsTheHelpPage() {
        login("13800000001");
        MineShellActivity shells = Robolectric.buildActivity(MineShellActivity.class).setup().get();
        shells.findViewById(R.id.whatTx).performClick();
        HelpActivity help = open(HelpActivity.class, next());
        // The expected URL is the activity's own helpUrl field, not a fixed string.
        assertEquals(help.helpUrl, shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
