/*
 * Client of the online portal WebView. Main-frame links that openExternal takes go out; the four
 * site pages stay in the WebView; the app's appearance link, with a gesture, flips the appearance;
 * any other page is stopped and the activity's dialog offers the way back to pendingUrl, the last
 * site page shown. Finished pages follow the current appearance.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.milelor.coachfinder.lite.MainActivity;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;
    public String lastSiteUrl;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (!request.isForMainFrame()) return false;
        Uri uri = request.getUrl();
        if (AtomicHelper.isAppUri(uri)) {
            if (request.hasGesture()) activity.applyAppearance();
            return true;
        }
        if (activity.openExternal(uri)) return true;
        if (MainActivity.isSiteUri(uri)) return false;
        leaveSite(view);
        return true;
    }

    /** Pages that arrive without shouldOverrideUrlLoading, such as redirects, are checked here. */
    @Override public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (MainActivity.isSiteUri(Uri.parse(url))) lastSiteUrl = url;
        else leaveSite(view);
    }

    @Override public final void onPageFinished(WebView view, String url) {
        AtomicHelper.prepareView(view);
    }

    public final void leaveSite(WebView view) {
        view.stopLoading();
        activity.pendingUrl = lastSiteUrl;
        if (activity.dialog != null || activity.isFinishing()) return;
        activity.dialog = new AlertDialog.Builder(activity)
                .setTitle("Not available in the app")
                .setMessage("This page opens only on the coach portal website.")
                .setCancelable(false)
                .setPositiveButton("Back", new DialogClickHandler(1, activity))
                .show();
    }
}
