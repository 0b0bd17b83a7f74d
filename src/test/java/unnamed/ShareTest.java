/*
 * Checks what the offline page does for sharing and for opening the online site through the
 * CoachApp bridge, and how CoachWebView.toOnlineUri maps local paths to online ones. Every test
 * starts from an activity launched offline with a saved snapshot holding coach AC 0421 at position
 * 2 on line Yard 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import in.milelor.coachfinder.lite.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The stub serves the same snapshot, but the device is offline at launch, so the activity
     * starts from the saved copy.
     */
    static MainActivity offlineWithCoach() throws Exception {
        Support.saveSnapshot(Support.snapshot(5, "0421"), 1234L);
        Support.serve(Support.write("positions.json", Support.snapshot(5, "0421")), null);
        Support.setOnline(false);
        return Support.launch(null);
    }

    @Test
    public void shareHandsOutTheCoachsTextAndLink() throws Exception {
        MainActivity activity = offlineWithCoach();
        // shareCoach wraps an ACTION_SEND intent in a chooser. The text holds type, number, line
        // name and position number, with a link built from position id 31.
        Support.bridge(activity).shareCoach("AC", "0421");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Coach AC 0421: Yard 1, position 2\nhttps://coach-portal.example/map.php?coach=31",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openOnlineShowsTheCoachsPortalPageOrOnlyAToastOffline() throws Exception {
        MainActivity activity = offlineWithCoach();
        // The local page must be showing this coach's map, since openOnline works from the page
        // currently loaded.
        activity.pageView.loadLocalPage(Uri.parse("/map.php?type=AC&number=0421"));
        Support.bridge(activity).openOnline();
        // Offline, openOnline only shows a toast and loads nothing in the online view.
        assertEquals("Connect to the internet to open live positions.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());

        // Going online and settling lets the background work set off by that change finish before
        // openOnline is tried again.
        Support.setOnline(true);
        Support.settle(activity);
        Support.bridge(activity).openOnline();
        assertEquals("https://coach-portal.example/map.php?coach=31", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void toOnlineUriKeepsOtherQueriesAndSkipsAnUnknownCoach() throws Exception {
        CoachWebView page = offlineWithCoach().pageView;
        // Each case is a local path and its expected online address. An unknown coach drops type
        // and number but keeps area, other pages and queries pass through, and staff.php goes to
        // index.php.
        String[][] cases = {
            {"/map.php?type=AC&number=9999&area=B", "https://coach-portal.example/map.php?area=B"},
            {"/map.php?line=L1", "https://coach-portal.example/map.php?line=L1"},
            {"/about.php?x=1", "https://coach-portal.example/about.php?x=1"},
            {"/staff.php", "https://coach-portal.example/index.php"},
        };
        for (String[] item : cases) {
            page.loadLocalPage(Uri.parse(item[0]));
            assertEquals(item[0], item[1], page.toOnlineUri().toString());
        }
    }
}
