/*
 * Update check. On its own thread it asks the update server on the portal host for the newest
 * version of this edition, then comes back to the main thread: a newer version than 1.0.38 opens
 * the AppUpdater dialog, and a manual check that finds none or fails says so. syncRunning is
 * cleared at the end in every case, so the next startSync can run.
 */
package unnamed;

import android.app.AlertDialog;
import android.widget.Toast;

import in.milelor.coachfinder.lite.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class SyncTask implements Runnable {
    public static final String URL_UPDATE = "https://coach-portal.example/app-update.php?edition=lite&version=1.0.38";

    public final MainActivity activity;
    public final boolean manual;
    public boolean checked;
    public JSONObject update;
    public boolean failed;

    public SyncTask(MainActivity activity, boolean manual) {
        this.activity = activity;
        this.manual = manual;
    }

    @Override public final void run() {
        if (!checked) {
            try {
                JSONObject info = fetch();
                if ("lite".equals(info.optString("edition")) && isNewer(info.getString("version"), "1.0.38")) update = info;
            } catch (Exception error) {
                failed = true;
            }
            checked = true;
            activity.runOnUiThread(this);
            return;
        }
        synchronized (activity) { activity.syncRunning = false; }
        if (activity.isDestroyed()) return;
        if (update != null) {
            AppUpdater updater = activity.installer;
            if (updater.dialog != null) updater.dialog.dismiss();
            updater.dialog = new AlertDialog.Builder(activity)
                    .setTitle("Update available")
                    .setMessage("Coach Finder Lite " + update.optString("version") + " is available.")
                    .setPositiveButton("Update", new ActionClickListener(updater, update, 0))
                    .setNegativeButton("Later", null)
                    .show();
        } else if (manual) {
            Toast.makeText(activity, failed ? "Could not check for updates." : "Coach Finder Lite is up to date.", Toast.LENGTH_SHORT).show();
        }
    }

    public static JSONObject fetch() throws Exception {
        HttpURLConnection client = (HttpURLConnection) new URL(URL_UPDATE).openConnection();
        try {
            client.setConnectTimeout(8_000);
            client.setReadTimeout(10_000);
            client.setRequestProperty("Accept", "application/json");
            if (client.getResponseCode() != HttpURLConnection.HTTP_OK) throw new java.io.IOException("No update information");
            return new JSONObject(PositionCache.readStream(client.getInputStream()));
        } finally { client.disconnect(); }
    }

    /** Compares dotted versions part by part: "1.0.40" is newer than "1.0.38". */
    public static boolean isNewer(String version, String current) {
        String[] a = version.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
