/*
 * Keeps a checked copy of published coach-position data. It is loaded from a cache file when
 * constructed and replaced by refresh, which fetches JSON over HTTP. Both paths read through
 * readStream's size cap and must pass validate. The file wraps the payload as an object with data
 * and saved_at, and is written through AtomicFile. snapshot is volatile and replaced as a whole.
 * If no valid cache loads, it holds the text "null" with time 0.
 */
package unnamed;

import android.util.AtomicFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PositionCache {
    private static final String URL_APP_DATA = "https://positions.example/app-data.php?appearance=1";
    private static final int SCHEMA_VERSION = 1, NETWORK_TIMEOUT_MS = 8_000;
    private static final int READ_TIMEOUT_MS = 10_000;
    /**
     * 4L << 20 is 4,194,304 bytes (4 MiB). This cap applies to the downloaded body, the cache file
     * read and the wrapped file written.
     */
    private static final long MAX_RESPONSE_BYTES = 4L << 20;
    private static final String CACHE_FILE = "published-positions.json";

    public final AtomicFile file;
    /**
     * Readers that take no lock see a whole Snapshot set by refresh on another thread, because its
     * fields are final and the reference is volatile.
     */
    public volatile Snapshot snapshot;

    public PositionCache(File dir) {
        file = new AtomicFile(new File(dir, CACHE_FILE));
        try {
            // openRead throws FileNotFoundException, an IOException, when no cache exists yet.
            // That leads to the fallback below.
            JSONObject root = new JSONObject(readStream(file.openRead()));
            JSONObject data = root.getJSONObject("data");
            validate(data);
            // Stores the inner data object re-serialized, not the wrapper, so json matches what
            // refresh stores.
            snapshot = new Snapshot(data.toString(), root.getLong("saved_at"));
        } catch (IOException | JSONException ignored) {
            // A missing, oversized, malformed or invalid file all end here. savedAt 0 marks that
            // nothing was loaded.
            snapshot = new Snapshot("null", 0);
        }
    }

    // Reads the whole stream as UTF-8 and closes it, refusing more than MAX_RESPONSE_BYTES.
    public static String readStream(InputStream input) throws IOException {
        try (InputStream source = input; ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            byte[] chunk = new byte[8_192];
            int read;
            while ((read = source.read(chunk)) != -1) {
                // The check runs before writing, so the buffer never passes the cap. For example,
                // 4,190,000 buffered plus a read of 8,192 throws.
                if (buffer.size() + read > MAX_RESPONSE_BYTES) throw new IOException("Coach data is too large");
                buffer.write(chunk, 0, read);
            }
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }

    /**
     * Throws on the first problem and changes nothing. optInt gives 0 when format_version is
     * absent, so a missing version fails like a wrong one.
     */
    public static void validate(JSONObject root) throws JSONException {
        if (root.optInt("format_version") != SCHEMA_VERSION
                || root.getJSONObject("upload").optLong("id") <= 0) {
            throw new JSONException("No published coach snapshot");
        }
        // These two only check that the keys exist with the right JSON type; their contents are
        // not inspected.
        root.getJSONArray("types");
        root.getJSONObject("type_families");
        Set<String> lineIds = new HashSet<>();
        JSONArray lines = root.getJSONArray("lines");
        // The first pass collects line ids so that positions can be checked against them.
        // Duplicate ids are accepted.
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            lineIds.add(line.getString("id"));
            // capacity is optional and defaults to 1, but a present value of 0 or below is
            // rejected.
            if (line.getString("name").isEmpty() || line.optInt("capacity", 1) < 1) {
                throw new JSONException("Invalid coach track");
            }
        }
        JSONArray positions = root.getJSONArray("positions");
        for (int i = 0; i < positions.length(); i++) {
            JSONObject position = positions.getJSONObject(i);
            // coach_number must be one to four ASCII digits: "0421" passes, while "12345" and
            // "12A" fail. line_id must name a line from the loop above.
            if (!position.getString("coach_number").matches("[0-9]{1,4}")
                    || position.getString("coach_type").isEmpty()
                    || position.getInt("position_no") < 1
                    || !lineIds.contains(position.getString("line_id"))) {
                throw new JSONException("Invalid coach position");
            }
        }
    }

    /**
     * synchronized makes concurrent refreshes run one after another. Any throw before the snapshot
     * assignment leaves snapshot unchanged.
     */
    public final synchronized void refresh() throws IOException, JSONException {
        HttpURLConnection client = (HttpURLConnection) new URL(URL_APP_DATA).openConnection();
        try {
            // Redirects are not followed, so a 3xx reply fails the HTTP_OK check below.
            client.setInstanceFollowRedirects(false);
            client.setConnectTimeout(NETWORK_TIMEOUT_MS);
            client.setReadTimeout(READ_TIMEOUT_MS);
            client.setUseCaches(false);
            client.setRequestProperty("Accept", "application/json");
            client.setRequestProperty("User-Agent", "CoachFinderLite/1.0.38");
            final String type = client.getContentType();
            // The prefix test on the lowercased type also accepts values such as
            // "application/json; charset=utf-8".
            if (client.getResponseCode() != HttpURLConnection.HTTP_OK || type == null
                    || !type.toLowerCase(Locale.ROOT).startsWith("application/json")) {
                throw new IOException("Coach positions unavailable");
            }
            JSONObject data = new JSONObject(readStream(client.getInputStream()));
            validate(data);
            // Device time of the fetch, not a time from the server.
            long savedAt = System.currentTimeMillis();
            byte[] bytes = new JSONObject().put("data", data).put("saved_at", savedAt).toString()
                    .getBytes(StandardCharsets.UTF_8);
            // Wrapping adds bytes, so a body just under the cap can exceed it here. Checking again
            // keeps the file within what readStream will accept on the next construction.
            if (bytes.length > MAX_RESPONSE_BYTES) throw new IOException("Coach data is too large");
            FileOutputStream out = file.startWrite();
            try {
                out.write(bytes);
                file.finishWrite(out);
            } catch (IOException error) {
                // failWrite discards the partial new file, so the previous cache file stays in
                // place.
                file.failWrite(out);
                throw error;
            }
            // Set only after the file is committed, so memory never gets ahead of disk.
            snapshot = new Snapshot(data.toString(), savedAt);
        } finally { client.disconnect(); }
    }
}
