/*
 * Drives the home tab under Robolectric against the base class's server state: location label, ad
 * banner, the paged list of nearby groups, place picking, the empty case and push-ID binding.
 * openHome writes a stored location fix, builds MainActivity and then builds MainContentActivity
 * from the first tab's intent. Rows are read through the adapter with list and name, and each
 * asynchronous load is awaited with waitFor on the row count or the latest toast.
 */
package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.h1h.server.Group;
import com.evvivo.h1h.view.GroupCertainActivity;
import com.evvivo.h1h.view.LocationSearchActivity;
import com.evvivo.h1h.view.MainActivity;
import com.evvivo.h1h.view.MainContentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Home and the JPush binding. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsCityBannerAndNearestGroups() {
        login("13800000001");
        MainContentActivity a = openHome();
        ListView list = list(a);
        waitFor(() -> list.getCount() == 5); // header + the four groups
        assertEquals("青岛", ((TextView) a.findViewById(R.id.locationTx)).getText().toString());
        assertEquals("香港中路书社", name(list, 1));
        assertEquals("五道口书社", name(list, 4));

        ViewPager banner = a.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content)
                .getView().findViewById(R.id.viewPager);
        assertEquals(3, banner.getAdapter().getCount()); // the city's one ad, plus its wrap-around copies
        banner.getChildAt(0).performClick();
        assertEquals("青岛读书节", shadowOf(a).getNextStartedActivity().getStringExtra("title"));

        // Position 1 is the first group because position 0 is the header, so the started intent
        // must carry that group's id, "11".
        list.performItemClick(null, 1, 0);
        Intent group = shadowOf(a).getNextStartedActivity();
        assertEquals(GroupCertainActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("11", group.getStringExtra("groupId"));

        a.findViewById(R.id.locationRt).performClick();
        Intent place = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LocationSearchActivity.class.getName(), place.getComponent().getClassName());
        assertEquals("mainContent", place.getStringExtra("type"));
    }

    @Test
    public void pullsUpNextPageAndDownFirstPage() {
        // Eight more groups join the four already there, twelve in all. The first page shows 11
        // rows (header plus ten), a pull-up adds the last two for 13, a second pull-up finds none
        // and toasts, and a pull-down reloads only the first page, back to 11.
        for (int i = 0; i < 8; i++) server.state.groups.add(group("5" + i, "崂山书社" + i, 36.2, 120.5));
        MainContentActivity a = openHome();
        ListView list = list(a);
        PullToRefreshListView pull = a.findViewById(R.id.plistView);
        waitFor(() -> list.getCount() == 11);
        a.onPullUpToRefresh(pull);
        waitFor(() -> list.getCount() == 13);
        a.onPullUpToRefresh(pull);
        waitFor(() -> "已无更多书社".equals(ShadowToast.getTextOfLatestToast()));
        a.onPullDownToRefresh(pull);
        waitFor(() -> list.getCount() == 11);
        assertEquals("香港中路书社", name(list, 1));
    }

    @Test
    public void pickedPlaceListsGroupsNearIt() {
        MainContentActivity a = openHome();
        ListView list = list(a);
        waitFor(() -> list.getCount() == 5);
        a.findViewById(R.id.locationRt).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // Returns the picker's result as if a place were chosen: result code 100, the place name,
        // and coordinates as string extras.
        shadowOf(a).receiveResult(request, 100, new Intent().putExtra("poi_name", "五道口")
                .putExtra("latitude", "39.9929").putExtra("longitude", "116.3380"));
        // The count stays at 5 after the reload, so the first row's name is checked too, to see
        // that the list was rebuilt around the new place.
        waitFor(() -> list.getCount() == 5 && "五道口书社".equals(name(list, 1)));
        assertEquals("五道口", ((TextView) a.findViewById(R.id.locationTx)).getText().toString());
    }

    @Test
    public void noGroupsShowsServerMessage() {
        // With no groups the list stays empty and only the server's message reaches the user, as a
        // toast.
        server.state.groups.clear();
        openHome();
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bindsPushRegistrationIdToUser() {
        login("13800000002");
        openHome();
        // The ID is read once openHome has run and must end up on user "2", the account logged in
        // above.
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        waitFor(() -> id.equals(server.state.user("2").registration_id));
    }

    /** The first tab of MainActivity, where the splash's location fix has been stored. */
    static MainContentActivity openHome() {
        // LOCATION holds four comma-separated fields: latitude, longitude, city and address.
        String[] fix = LOCATION.split(",");
        RuntimeEnvironment.getApplication().getSharedPreferences("location", 0).edit().putString("latitude", fix[0])
                .putString("longitude", fix[1]).putString("city", fix[2]).putString("address", fix[3]).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab host starts no child here, so the first tab's content intent is built into its
        // own activity.
        Intent tab = shadowOf(shadowOf(main.tabHost).getCurrentTabSpec()).getContentAsIntent();
        return Robolectric.buildActivity(MainContentActivity.class, tab).setup().get();
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.plistView)).getRefreshableView();
    }

    private static String name(ListView list, int position) {
        // Builds a fresh row through the adapter, so any position can be read whether or not it is
        // laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.pressTx)).getText().toString();
    }

    /**
     * A group led by user "1" at the given coordinates; callers add it to server.state.groups
     * before the home screen loads.
     */
    private static Group group(String id, String name, double lat, double lng) {
        Group g = new Group();
        g.id = id;
        g.name = name;
        g.leader = "1";
        g.latitude = lat;
        g.longitude = lng;
        return g;
    }

    @Test
    public void tappingTheHeaderRowOpensNothing() {
        MainContentActivity a = openHome();
        ListView list = list(a);
        waitFor(() -> list.getCount() == 5);
        // The header row carries no group, so no activity may start.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
