/*
 * Gives the offline pages a JavaScript API, registered by CoachWebView as "CoachApp", to read the
 * saved snapshot and last sync time, learn the version and edition, and ask the activity to
 * refresh, go online, share a coach or check for updates. Methods marked @JavascriptInterface are
 * called on a WebView background thread, so each action that touches views is posted with
 * runOnUiThread, while the getters return fixed strings or cached data directly.
 */
package unnamed;

import android.webkit.JavascriptInterface;

public final class JsBridge {
    public final CoachWebView webView;

    public JsBridge(CoachWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public String getSnapshot() {
        return webView.cache.snapshot.json;
    }

    @JavascriptInterface
    public String getStatus() {
        return "{\"savedOnly\":true,\"lastSync\":" + webView.cache.snapshot.savedAt + "}";
    }

    @JavascriptInterface
    public void refresh() {
        webView.activity.runOnUiThread(new ActivityAction(webView.activity, 4));
    }

    @JavascriptInterface
    public void openOnline() {
        webView.activity.runOnUiThread(new ActionTask(this, 0));
    }

    @JavascriptInterface
    public void shareCoach(String type, String number) {
        webView.activity.runOnUiThread(new ShareTask(this, type, number, 2));
    }

    @JavascriptInterface
    public String getVersionName() {
        return "1.0.38";
    }

    @JavascriptInterface
    public String getEdition() {
        return "lite";
    }

    @JavascriptInterface
    public void checkForUpdates() {
        webView.activity.runOnUiThread(new ActionTask(this, 1));
    }
}
