/*
 * Appearance and link helpers shared by the activity and both WebView clients, and the abstract
 * compare-and-set operations on Node and Waiter that FieldUpdaterHelper and SynchronizedHelper
 * implement. The dark choice is saved as coach_appearance/dark; without it the system's night
 * mode decides. SIG_* are the ART profile format version tags for API 26, 27, 28 to 30 and 31 up.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.webkit.WebView;

import in.milelor.coachfinder.lite.MainActivity;

public abstract class AtomicHelper {
    public static final byte[] SIG_26 = {'0', '0', '5', 0};
    public static final byte[] SIG_27 = {'0', '0', '9', 0};
    public static final byte[] SIG_28 = {'0', '1', '0', 0};
    public static final byte[] SIG_31 = {'0', '1', '5', 0};
    /** Background colours of the light and the dark appearance. */
    public static final int LIGHT = 0xFFF7F7F2, DARK = 0xFF15191E;

    public abstract boolean casListeners(Node node, Listener listener);
    public abstract boolean casValue(Node node, Object expected, Object update);
    public abstract boolean casWaiters(Node node, Waiter expected, Waiter update);
    public abstract void putNext(Waiter waiter, Waiter next);
    public abstract void putThread(Waiter waiter, Thread thread);

    public static boolean isDark(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("coach_appearance", Context.MODE_PRIVATE);
        if (preferences.contains("dark")) return preferences.getBoolean("dark", false);
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return night == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int backgroundColor(Context context) {
        return isDark(context) ? DARK : LIGHT;
    }

    public static void applyTheme(Activity activity) {
        activity.setTheme(isDark(activity) ? android.R.style.Theme_DeviceDefault_NoActionBar
                : android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        int color = backgroundColor(activity);
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        activity.getWindow().setStatusBarColor(color);
        activity.getWindow().setNavigationBarColor(color);
    }

    /** Drops the window's current background so that the next applyTheme paints it anew. */
    public static void refreshTheme(Activity activity) {
        activity.getWindow().setBackgroundDrawable(null);
    }

    /** Recolours a WebView, which may not exist yet, and its page. */
    public static void applyToView(WebView view) {
        if (view == null) return;
        view.setBackgroundColor(backgroundColor(view.getContext()));
        prepareView(view);
    }

    /** Tells the page which appearance is current through the class of its root element. */
    public static void prepareView(WebView view) {
        view.evaluateJavascript("document.documentElement.className="
                + (isDark(view.getContext()) ? "'dark'" : "'light'"), null);
    }

    /** The pages' appearance switch, coachfinder://appearance, which never leaves the app. */
    public static boolean isAppUri(Uri uri) {
        return "coachfinder".equals(uri.getScheme()) && "appearance".equals(uri.getHost());
    }

    public static boolean isTelOrMail(Uri uri) {
        return "tel".equalsIgnoreCase(uri.getScheme()) || "mailto".equalsIgnoreCase(uri.getScheme());
    }

    /** Back to the offline home page. */
    public static void goHome(MainActivity activity) {
        if (activity.pageView != null) activity.pageView.loadLocalPage(Uri.parse("https://coach-portal.example/"));
    }
}
