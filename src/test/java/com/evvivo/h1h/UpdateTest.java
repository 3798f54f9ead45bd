/*
 * Checks the version prompt two ways. With the fake server's version raised to 1.1, opening home
 * shows a dialog with the new version and its remark, and its update button hands the download URL
 * to the system DownloadManager. With the version left as it is, the settings screen loses its
 * new-version mark and tapping the update row toasts that the app is current.
 */
package com.evvivo.h1h;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evvivo.h1h.model.UserData;
import com.evvivo.h1h.view.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check on the home page and in the settings. */
public class UpdateTest extends AppTestBase {

    @Test
    public void newerVersionShowsRemarkAndDownloadsApk() {
        server.state.version.version = "1.1";
        HomeTest.openHome();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新版本：1.1", text(dialog, R.id.versionNameTx));
        assertEquals("修复已知问题", text(dialog, R.id.versionRemarkTx));

        // One tap must queue exactly one DownloadManager request, and its URI must be the server's
        // download URL unchanged.
        dialog.findViewById(R.id.dgupdateTx).performClick();
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(server.state.version.download_url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void settingsSaysLatestWhenNoNewerVersion() {
        // An empty UserData is enough as the "user" extra; the test only looks at the update row.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SettingActivity.class).putExtra("user", new UserData())).setup().get();
        // The new-version mark going GONE shows the check has come back, so the test waits for it
        // before tapping.
        waitFor(() -> s.findViewById(R.id.checkNewImg).getVisibility() == View.GONE);
        s.findViewById(R.id.newRt).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a TextView's text inside the dialog; an id that is absent or not a TextView throws.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
