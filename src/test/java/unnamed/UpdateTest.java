/*
 * Drives the update flow. When launched online, the activity reads the version file from the stub,
 * and for 1.0.40 and 1.0.41 the installer offers a download. It then saves the apk, asks for
 * permission to install unknown apps, and opens the package installer through a content URI.
 * Further tests cover a refused permission, a missing apk, and manual checks that report up to
 * date or failure while a second sync waits for the first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import in.milelor.coachfinder.lite.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Writes a version file naming an apk address, and next to it a four-byte apk file that the
     * stub serves when the request path matches that address.
     */
    static MainActivity serving(String version) throws Exception {
        File info = Support.write("version.json", "{\"edition\":\"lite\",\"version\":\"" + version
                + "\",\"apk\":\"https://coach-portal.example/files/lite-" + version + ".apk\"}");
        Files.write(new File(info.getParentFile(), "lite-" + version + ".apk").toPath(), new byte[] {'P', 'K', 3, 4});
        Support.serve(Support.write("positions.json", Support.snapshot(9, "77")), info);
        Support.setOnline(true);
        return Support.launch(null);
    }

    /**
     * Checks the current installer dialog's title before pressing its positive button, then runs
     * the main looper and waits for the work that the click starts.
     */
    static void click(MainActivity activity, String title) {
        AlertDialog dialog = (AlertDialog) activity.installer.dialog;
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Support.settle(activity);
    }

    @Test
    public void aNewerVersionDownloadsAndGoesToTheInstallerAfterPermission() throws Exception {
        MainActivity activity = serving("1.0.40");
        click(activity, "Update available");
        click(activity, "Update downloaded");
        // Without install permission the flow first asks for it through a request for result, and
        // meanwhile keeps the downloaded apk, all four bytes, in pendingApk.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        File apk = activity.installer.pendingApk;
        assertEquals(4, apk.length());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // A result for request code 715 with permission now granted sends the kept apk to the
        // installer and clears pendingApk.
        activity.onActivityResult(715, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over as a content URI of the app's file provider authority rather than
        // as a file path.
        assertEquals("in.milelor.coachfinder.lite.files", install.getData().getAuthority());
        assertNull(activity.installer.pendingApk);
    }

    @Test
    public void aRefusedPermissionOnlySaysSo() throws Exception {
        MainActivity activity = serving("1.0.40");
        // installApk is called directly here, skipping the download, to reach the permission
        // request.
        activity.installer.installApk(new File(activity.getCacheDir(), "update.apk"));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivity().getAction());
        // A cancelled result drops the pending apk, shows a toast and starts nothing more.
        activity.onActivityResult(715, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.installer.pendingApk);
        assertEquals("Allow installs from Coach Finder to continue.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadOffersToTryAgain() throws Exception {
        MainActivity activity = serving("1.0.41");
        // With the apk deleted, the stub answers the download with 404, so the dialog turns into
        // the failure dialog.
        new File(Support.stub.version.getParentFile(), "lite-1.0.41.apk").delete();
        click(activity, "Update available");
        assertEquals("Download failed", shadowOf((AlertDialog) activity.installer.dialog).getTitle().toString());
    }

    @Test
    public void manualChecksSayUpToDateOrFailedAndOneRunsAtATime() throws Exception {
        MainActivity activity = serving("1.0.38");
        // 1.0.38 brings no offer, so no dialog appears after launch.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Support.setOnline(false);
        // A manual check from the page ends here with an up-to-date toast.
        Support.bridge(activity).checkForUpdates();
        Support.settle(activity);
        assertEquals("Coach Finder Lite is up to date.", ShadowToast.getTextOfLatestToast());

        // With no version file served, the update endpoint answers 404, so the manual check
        // through startSync(true) reports failure.
        Support.serve(Support.stub.positions, null);
        activity.startSync(true);
        Support.settle(activity);
        assertEquals("Could not check for updates.", ShadowToast.getTextOfLatestToast());

        // With syncRunning forced true, another startSync(true) must do nothing: no new toast
        // after the wait, and the flag stays set.
        int toasts = ShadowToast.shownToastCount();
        activity.syncRunning = true;
        activity.startSync(true);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(activity.syncRunning);
    }
}
