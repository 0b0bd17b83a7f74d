/*
 * Hands Android a share chooser for one coach: its type and number, its saved line and position
 * when the snapshot has them, and its portal map link (map.php?coach=<id>, as
 * CoachWebView.toOnlineUri builds it). Runs on the main thread.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShareTask implements Runnable {
    public final JsBridge bridge;
    public final String type, number;
    public final int kind;

    public ShareTask(JsBridge bridge, String type, String number, int kind) {
        this.bridge = bridge;
        this.type = type;
        this.number = number;
        this.kind = kind;
    }

    @Override public final void run() {
        StringBuilder text = new StringBuilder("Coach ").append(type).append(' ').append(number);
        Uri.Builder link = Uri.parse("https://coach-portal.example/map.php").buildUpon();
        try {
            JSONObject data = new JSONObject(bridge.webView.cache.snapshot.json);
            JSONArray positions = data.getJSONArray("positions"), lines = data.getJSONArray("lines");
            for (int index = 0; index < positions.length(); index++) {
                JSONObject item = positions.getJSONObject(index);
                if (!item.getString("coach_type").equals(type) || !item.getString("coach_number").equals(number)) continue;
                for (int line = 0; line < lines.length(); line++) {
                    if (lines.getJSONObject(line).getString("id").equals(item.getString("line_id"))) {
                        text.append(": ").append(lines.getJSONObject(line).getString("name"));
                    }
                }
                text.append(", position ").append(item.getInt("position_no"));
                link.appendQueryParameter("coach", item.getString("id"));
                break;
            }
        } catch (JSONException ignored) {
            // Without saved data the plain map link is shared.
        }
        text.append('\n').append(link.build());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        bridge.webView.activity.startActivity(Intent.createChooser(send, "Share coach"));
    }
}
