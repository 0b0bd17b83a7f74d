/*
 * Validates links that MainActivity receives in onCreate and onNewIntent. parseOpenLiteUri applies
 * checks on the outer link, then on its next parameter, then the ALLOWED_PATHS whitelist; any
 * failed step returns null, and the activity then uses its home page or ignores the intent.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/** Turns open-lite links into one of the site pages the app may show. */
public abstract class DeepLinks {
    static final String HOST = "coach-portal.example";
    public static final List<String> ALLOWED_PATHS = Arrays.asList(
        "/", "/index.php", "/map.php", "/about.php");
    private static final List<String> SAME_SITE_PATHS = Arrays.asList(
            "/staff.php", "/login.php", "/available-space.php", "/coach-history.php",
            "/admin/", "/admin/index.php", "/admin/login.php", "/admin/factory-map.php",
            "/admin/operations.php", "/admin/locations.php",
            "/admin/observation-users.php", "/admin/shunting-users.php",
            "/admin/published-snapshots.php", "/admin/temporary-notice.php",
            "/admin/upload.php", "/delegated/", "/delegated/index.php",
            "/delegated/login.php", "/shunting/", "/shunting/index.php",
            "/shunting/login.php", "/shunting/map.php", "/shunting/history.php",
            "/observation/", "/observation/index.php", "/observation/login.php",
            "/observation/history.php", "/observation/movement-history.php",
            "/admin/delegated-admins.php", "/admin/developer-details.php",
            "/admin/download-pin.php", "/admin/lines.php",
            "/admin/movement-history.php", "/admin/observation-reports.php",
            "/admin/positions.php", "/admin/reports.php", "/admin/review.php",
            "/admin/security.php", "/admin/space-settings.php", "/admin/types.php",
            "/admin/upload-login.php", "/admin/visits.php",
            "/delegated/password.php", "/shunting/password.php",
            "/observation/password.php");

    public static Uri parseOpenLiteUri(Intent intent) {
        // Only ACTION_VIEW with https, the exact portal host, the default port or 443, and exactly
        // the encoded path /open-lite.php get further.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null && "https".equals(uri.getScheme()) && HOST.equals(uri.getHost())
                    && (uri.getPort() == -1 || uri.getPort() == 443)
                    && "/open-lite.php".equals(uri.getEncodedPath())) {
                String next = uri.getQueryParameter("next");

                // next arrives decoded; it must be at most 2048 characters, start with one slash
                // but not two, and contain no backslash and no control character,
                // space or DEL.
                if (next != null && next.length() <= 2048 && next.startsWith("/")
                        && !next.startsWith("//") && next.indexOf('\\') < 0
                        && !next.chars().anyMatch(new ControlCharPredicate())) {
                    Uri link = Uri.parse("https://coach-portal.example" + next);

                    if (ALLOWED_PATHS.contains(link.getEncodedPath())) {
                        return link;
                    }
                }
            }
        }
        return null;
    }
}
