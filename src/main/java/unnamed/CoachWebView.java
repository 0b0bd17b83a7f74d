package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import in.milelor.coachfinder.lite.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CoachWebView extends WebView {
    public static final List PAGES = Arrays.asList("index.html", "map.html", "about.html");

    public final MainActivity activity;
    public final PositionCache cache;

    public String syncStatus = "offline";

    public CoachWebView(MainActivity activity, PositionCache cache) {
        super(activity);
        this.activity = activity;
        this.cache = cache;
        MainActivity.configureWebView(this);
        getSettings().setUserAgentString(getSettings().getUserAgentString() + " CoachAppearance/2");
        addJavascriptInterface(new JsBridge(this), "CoachApp");
        setWebViewClient(new ContentWebViewClient(this, activity));
    }

    /**
     * Returns a name only for https on that exact authority, under /assets/, when the rest is one
     * plain name ending in .html, .css, .js or .png. Example: /assets/map.html gives "map.html";
     * /assets/sub/x.html and /assets/../x.html give null because the slash and dots fail the
     * pattern.
     */
    public static String assetNameOf(Uri uri) {
        if (!"https".equals(uri.getScheme())
                || !"appassets.androidplatform.net".equals(uri.getEncodedAuthority())) {
            return null;
        }
        String path = uri.getPath();
        if (path == null || !path.startsWith("/assets/")) return null;
        // 8 is the length of "/assets/".
        String file = path.substring(8);
        return file.matches("[A-Za-z0-9_-]+\\.(?:html|css|js|png)") ? file : null;
    }

    public final void setSyncStatus(String status) {
        syncStatus = status;
        // JSONObject.quote makes the status an escaped string literal, and the && guard skips the
        // call when the page defines no onNativeSync.
        evaluateJavascript("window.onNativeSync&&window.onNativeSync("
                + JSONObject.quote(syncStatus) + ",'')", null);
    }

    /** Converts the local shell URL back to the matching page in the real PHP site. */
    public final Uri toOnlineUri() {
        Uri current = Uri.parse(getUrl() == null ? "" : getUrl());
        String assetName = assetNameOf(current);
        String name = assetName == null ? "" : assetName;
        // Only map.html and about.html have their own portal pages; any other or unknown local
        // page maps to index.php.
        String page = "map.html".equals(name)
                ? "map.php" : "about.html".equals(name) ? "about.php" : "index.php";
        Uri.Builder builder = Uri.parse("https://coach-portal.example/").buildUpon().appendPath(page);
        // Except for a map page naming a coach number, the local query string is copied unchanged.
        if (!"map.html".equals(name) || !current.getQueryParameterNames().contains("number")) {
            return builder.encodedQuery(current.getEncodedQuery()).build();
        }
        // Example: map.html?type=A&number=7&area=B becomes map.php?area=B&coach=id, where id
        // belongs to the saved position with coach_type A and coach_number 7; type and number are
        // not copied, and without a match no coach parameter is added.
        for (String parameter : new String[]{"area", "line"}) {
            String value = current.getQueryParameter(parameter);
            if (value != null && !value.isEmpty()) builder.appendQueryParameter(parameter, value);
        }
        String type = current.getQueryParameter("type");
        String number = current.getQueryParameter("number");
        try {
            JSONArray saved = new JSONObject(cache.snapshot.json).getJSONArray("positions");
            for (int index = 0; index < saved.length(); index++) {
                JSONObject item = saved.getJSONObject(index);
                if (item.getString("coach_type").equals(type)
                        && item.getString("coach_number").equals(number)) {
                    builder.appendQueryParameter("coach", item.getString("id"));
                    break;
                }
            }
        } catch (JSONException ignored) {
            // If saved data is unavailable, the plain online map page is still opened.
        }
        return builder.build();
    }

    public final void loadLocalPage(Uri uri) {
        String path = uri.getPath();
        // Example: /map.php?number=5 loads .../assets/map.html?number=5; every path other than
        // /map.php and /about.php loads index.html.
        String page = "/map.php".equals(path) ? "map.html" : "/about.php".equals(path) ? "about.html" : "index.html";
        loadUrl("https://appassets.androidplatform.net/assets/" + page
                + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery()));
    }

}
