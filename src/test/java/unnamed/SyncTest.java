/*
 * Follows the activity's sync cycle against the stub server. An offline start shows the bundled
 * index page with the saved snapshot. Going online fetches and saves the server's positions and
 * switches to the online view. A refused body keeps the old snapshot, and both the page's refresh
 * and a two-minute timer fetch again. Network state is set before launch, and settle follows each
 * change so that background work and main-thread posts finish before the checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import in.milelor.coachfinder.lite.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Test
    public void offlineStartShowsIndexWithTheSavedSnapshot() throws Exception {
        Support.saveSnapshot(Support.snapshot(5, "0421"), 1234L);
        Support.setOnline(false);
        MainActivity activity = Support.launch(null);
        assertEquals(View.VISIBLE, activity.pageView.getVisibility());
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals("https://appassets.androidplatform.net/assets/index.html", activity.pageView.getUrl());
        JsBridge bridge = Support.bridge(activity);
        assertTrue(bridge.getSnapshot().contains("\"coach_number\":\"0421\""));
        // The status reports that only saved data is shown, with the saved time 1234.
        assertEquals("{\"savedOnly\":true,\"lastSync\":1234}", bridge.getStatus());
        assertEquals("offline", activity.status);
    }

    @Test
    public void goingOnlineSyncsAndSavesTheServersPositions() throws Exception {
        Support.serve(Support.write("positions.json", Support.snapshot(9, "77")), null);
        Support.setOnline(false);
        MainActivity activity = Support.launch(null);
        // Going online after launch is what starts the sync, through the network callback.
        Support.setOnline(true);
        Support.settle(activity);
        assertEquals("updated", activity.status);
        assertTrue(activity.cache.snapshot.json.contains("\"coach_number\":\"77\""));
        // A fresh PositionCache reading the files directory shows the fetched snapshot was also
        // written to disk, not only kept in memory.
        assertTrue(new PositionCache(activity.getFilesDir()).snapshot.json.contains("\"coach_number\":\"77\""));
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.pageView.getVisibility());
        // Once synced, the online view replaces the page view and loads the portal's index page.
        assertEquals("https://coach-portal.example/index.php", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void aRejectedBodyKeepsTheOldSnapshotAndShowsTheFailure() throws Exception {
        Support.saveSnapshot(Support.snapshot(5, "0421"), 1234L);
        // The served body has upload id 0, which validate refuses.
        Support.serve(Support.write("positions.json", Support.snapshot(0, "77")), null);
        Support.setOnline(false);
        MainActivity activity = Support.launch(null);
        Support.setOnline(true);
        Support.settle(activity);
        assertEquals("failed", activity.status);
        // savedAt is still 1234, so the saved snapshot was not replaced, and syncing is cleared
        // after the failure.
        assertEquals(1234L, activity.cache.snapshot.savedAt);
        assertFalse(activity.syncing);
    }

    @Test
    public void thePagesRefreshAndTheTwoMinuteTimerSyncAgain() throws Exception {
        Support.serve(Support.write("positions.json", Support.snapshot(9, "77")), null);
        Support.setOnline(false);
        MainActivity activity = Support.launch(null);
        JsBridge bridge = Support.bridge(activity);
        // A refresh while offline fetches nothing, and the status stays offline.
        bridge.refresh();
        assertEquals("offline", activity.status);

        Support.setOnline(true);
        Support.settle(activity);
        // A new body is served between fetches, so coach 88 can only arrive through this refresh.
        Support.serve(Support.write("positions.json", Support.snapshot(10, "88")), null);
        bridge.refresh();
        Support.settle(activity);
        assertTrue(activity.cache.snapshot.json.contains("\"coach_number\":\"88\""));

        Support.serve(Support.write("positions.json", Support.snapshot(11, "99")), null);
        // Advancing the main looper's clock by two minutes fires the timed sync, which fetches the
        // body with 99.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        Support.settle(activity);
        assertTrue(activity.cache.snapshot.json.contains("\"coach_number\":\"99\""));
    }
}
