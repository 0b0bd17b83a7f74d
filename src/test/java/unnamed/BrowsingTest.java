package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import in.milelor.coachfinder.lite.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    static final String OPEN_LITE = "https://coach-portal.example/open-lite.php?next=";

    static MainActivity online() throws Exception {
        Support.serve(Support.write("positions.json", Support.snapshot(9, "77")), null);
        Support.setOnline(true);
        return Support.launch(null);
    }

    static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void aSiteLinkStaysAndAnotherHostGoesToABrowser() throws Exception {
        MainActivity activity = online();
        assertEquals("https://coach-portal.example/", shadowOf(activity.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, Support.request("https://coach-portal.example/map.php", true)));

        Intent browser = link("https://example.org/").addCategory(Intent.CATEGORY_BROWSABLE).setPackage("com.android.chrome");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.chrome";
        info.activityInfo.name = "Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, info);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, Support.request("https://example.org/", true)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.chrome", started.getPackage());
        assertEquals("https://example.org/", started.getDataString());
    }

    @Test
    public void aNonSitePortalPageOpensTheDialogAndItsButtonReturns() throws Exception {
        MainActivity activity = online();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        client.onPageStarted(activity.webView, "https://coach-portal.example/map.php", null);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, Support.request("https://coach-portal.example/staff.php", true)));
        assertNotNull(activity.dialog);
        assertEquals("https://coach-portal.example/map.php", activity.pendingUrl);

        activity.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.dialog);
        assertEquals("https://coach-portal.example/map.php", shadowOf(activity.webView).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(activity.webView, Support.request("https://coach-portal.example/login.php", true));
        activity.handleBack();
        assertNull(activity.dialog);
    }

    @Test
    public void anOpenLiteLinkOpensItsPageAtLaunchAndLater() throws Exception {
        Support.setOnline(false);
        MainActivity activity = Support.launch(link(OPEN_LITE + "%2Fmap.php%3Fnumber%3D5"));
        assertEquals("https://appassets.androidplatform.net/assets/map.html?number=5", activity.pageView.getUrl());
        activity.onNewIntent(link(OPEN_LITE + "%2Fabout.php"));
        assertEquals("https://appassets.androidplatform.net/assets/about.html", activity.pageView.getUrl());
        activity.onNewIntent(link(OPEN_LITE + "%2Fstaff.php"));
        assertEquals("https://appassets.androidplatform.net/assets/about.html", activity.pageView.getUrl());

        MainActivity live = online();
        live.onNewIntent(link(OPEN_LITE + "%2Fabout.php"));
        assertEquals("https://coach-portal.example/about.php", shadowOf(live.webView).getLastLoadedUrl());
        Support.setOnline(false);
        assertEquals("https://appassets.androidplatform.net/assets/about.html", live.pageView.getUrl());
        assertEquals(android.view.View.VISIBLE, live.pageView.getVisibility());
    }

    @Test
    public void backOnTheOfflinePageAsksTheAppBackAndLeavesOnFalse() throws Exception {
        Support.setOnline(false);
        MainActivity activity = Support.launch(null);
        activity.handleBack();
        assertEquals("window.appBack?window.appBack():false", shadowOf(activity.pageView).getLastEvaluatedJavascript());
        new JsResultCallback(activity).onReceiveValue("true");
        assertFalse(activity.isFinishing());
        new JsResultCallback(activity).onReceiveValue("false");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinksRefuseEverythingButAnAllowedSitePage() {
        assertEquals(Uri.parse("https://coach-portal.example/map.php?number=5"),
                DeepLinks.parseOpenLiteUri(link("https://coach-portal.example:443/open-lite.php?next=%2Fmap.php%3Fnumber%3D5")));
        String[] refused = {
            "http://coach-portal.example/open-lite.php?next=%2F",
            "https://evil.example/open-lite.php?next=%2F",
            "https://coach-portal.example:8443/open-lite.php?next=%2F",
            "https://coach-portal.example/open-lite.php%3F?next=%2F",
            "https://coach-portal.example/open-lite.php",
            "https://coach-portal.example/open-lite.php?next=%2F%2Fevil.example%2F",
            "https://coach-portal.example/open-lite.php?next=%2F%5Cevil",
            "https://coach-portal.example/open-lite.php?next=%2Fmap.php%20x",
            "https://coach-portal.example/open-lite.php?next=map.php",
            "https://coach-portal.example/open-lite.php?next=%2Fstaff.php",
        };
        for (String url : refused) assertNull(url, DeepLinks.parseOpenLiteUri(link(url)));
        assertNull(DeepLinks.parseOpenLiteUri(new Intent(Intent.ACTION_SEND, Uri.parse(OPEN_LITE + "%2F"))));
        assertNull(DeepLinks.parseOpenLiteUri(null));
    }

    @Test
    public void openExternalTakesMailPhoneAndOtherHostsOnly() throws Exception {
        MainActivity activity = online();
        assertFalse(activity.openExternal(Uri.parse("http://example.org/")));
        assertFalse(activity.openExternal(Uri.parse("https://coach-portal.example/staff.php")));

        assertTrue(activity.openExternal(Uri.parse("tel:123")));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.openExternal(Uri.parse("https://wa.me/123")));
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getPackage());
        assertTrue(activity.openExternal(Uri.parse("https://example.org/")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No web browser is available to open this website.", ShadowToast.getTextOfLatestToast());
    }
}
