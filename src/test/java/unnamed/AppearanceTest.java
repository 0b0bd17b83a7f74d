package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.WindowInsets;
import android.webkit.WebViewClient;

import in.milelor.coachfinder.lite.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {
    static final String SWITCH = "coachfinder://appearance";

    static int rootColor(MainActivity activity) {
        return ((ColorDrawable) activity.root.getBackground()).getColor();
    }

    @Test
    public void theSwitchLinkWithAGestureFlipsSavesAndRecolours() throws Exception {
        Support.setOnline(false);
        MainActivity activity = Support.launch(null);
        assertEquals(AtomicHelper.LIGHT, rootColor(activity));
        WebViewClient offline = shadowOf(activity.pageView).getWebViewClient();

        assertTrue(offline.shouldOverrideUrlLoading(activity.pageView, Support.request(SWITCH, false)));
        assertFalse(activity.getSharedPreferences("coach_appearance", 0).contains("dark"));
        assertEquals(AtomicHelper.LIGHT, rootColor(activity));

        assertTrue(offline.shouldOverrideUrlLoading(activity.pageView, Support.request(SWITCH, true)));
        assertTrue(activity.getSharedPreferences("coach_appearance", 0).getBoolean("dark", false));
        assertEquals(AtomicHelper.DARK, rootColor(activity));
        assertEquals(AtomicHelper.DARK, shadowOf(activity.pageView).getBackgroundColor());
        assertEquals("document.documentElement.className='dark'", shadowOf(activity.pageView).getLastEvaluatedJavascript());

        WebViewClient online = shadowOf(activity.webView).getWebViewClient();
        assertTrue(online.shouldOverrideUrlLoading(activity.webView, Support.request(SWITCH, true)));
        assertFalse(activity.getSharedPreferences("coach_appearance", 0).getBoolean("dark", true));
        assertEquals(AtomicHelper.LIGHT, shadowOf(activity.webView).getBackgroundColor());
        assertEquals(AtomicHelper.LIGHT, rootColor(Support.launch(null)));
    }

    @Test
    public void theRootIsPaddedClearOfTheSystemBars() {
        Support.setOnline(false);
        MainActivity activity = Support.launch(null);
        activity.root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(1, 24, 3, 48)).build());
        assertEquals(24, activity.root.getPaddingTop());
        assertEquals(48, activity.root.getPaddingBottom());
        assertEquals(3, activity.root.getPaddingRight());
    }

    @Test
    public void linkChecksTakeOnlyTheirOwnSchemes() {
        assertTrue(AtomicHelper.isAppUri(Uri.parse(SWITCH)));
        assertFalse(AtomicHelper.isAppUri(Uri.parse("coachfinder://other")));
        assertFalse(AtomicHelper.isAppUri(Uri.parse("https://appearance/")));
        assertTrue(AtomicHelper.isTelOrMail(Uri.parse("TEL:123")));
        assertTrue(AtomicHelper.isTelOrMail(Uri.parse("mailto:a@b.example")));
        assertFalse(AtomicHelper.isTelOrMail(Uri.parse("sms:123")));
    }
}
