/*
 * The start: does the host's part and no more. It starts the stub server with the positions (and
 * optional update information) files given, sets the device's network, launches the real
 * MainActivity through Robolectric (with an open-lite link when one is given) and prints what the
 * app shows. Not one of the tests; the README gives the command. System properties:
 *   network=online|offline (online), link=<open-lite URL>, positions=<file> (example/positions.json),
 *   version=<update information file>, saved=<positions file saved on the device before the start>.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import in.milelor.coachfinder.lite.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        String version = System.getProperty("version"), link = System.getProperty("link"), saved = System.getProperty("saved");
        Support.serve(new File(System.getProperty("positions", "example/positions.json")), version == null ? null : new File(version));
        if (saved != null) Support.saveSnapshot(new String(Files.readAllBytes(new File(saved).toPath()), "UTF-8"), System.currentTimeMillis());
        Support.setOnline(!"offline".equals(System.getProperty("network")));
        MainActivity activity = Support.launch(link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

        boolean online = activity.webView.getVisibility() == 0;
        System.out.println("view:     " + (online ? "online WebView " + shadowOf(activity.webView).getLastLoadedUrl()
                : "offline CoachWebView " + activity.pageView.getUrl()));
        System.out.println("status:   " + activity.status);
        System.out.println("snapshot: saved at " + activity.cache.snapshot.savedAt + ", " + activity.cache.snapshot.json);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) System.out.println("dialog:   " + shadowOf(dialog).getTitle());
        if (ShadowToast.shownToastCount() > 0) System.out.println("toast:    " + ShadowToast.getTextOfLatestToast());
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) System.out.println("intent:   " + intent.toUri(0));
    }
}
