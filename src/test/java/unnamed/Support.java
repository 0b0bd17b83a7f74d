/*
 * Test helpers: sample snapshots, the stub server, the device's network state, launching
 * MainActivity and waiting for its background work.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import org.robolectric.RuntimeEnvironment;

import coachstub.StubServer;

import in.milelor.coachfinder.lite.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

final class Support {
    /**
     * The server is created once and reused, because it binds a fixed port; later calls to serve
     * only swap its files.
     */
    static StubServer stub;

    /**
     * Builds a snapshot with one line and one position. upload sets upload.id and number sets
     * coach_number, so tests can tell bodies apart, and upload 0 gives a body that validate
     * refuses.
     */
    static String snapshot(long upload, String number) {
        return "{\"format_version\":1,\"upload\":{\"id\":" + upload + "},\"types\":[],\"type_families\":{},"
                + "\"lines\":[{\"id\":\"L1\",\"name\":\"Yard 1\"}],\"positions\":[{\"id\":\"31\",\"coach_type\":\"AC\","
                + "\"coach_number\":\"" + number + "\",\"position_no\":2,\"line_id\":\"L1\"}]}";
    }

    /**
     * Each call makes a new temporary directory, so files from earlier calls are never
     * overwritten, and an apk written next to a version file sits alone with it.
     */
    static File write(String name, String text) throws Exception {
        File file = new File(Files.createTempDirectory("stub").toFile(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The stub server, serving these files until the next call. */
    static StubServer serve(File positions, File version) throws Exception {
        // Only the first call starts the server. Later calls repoint positions and version, which
        // the server reads on each request, and a null file makes that endpoint answer 404.
        if (stub == null) stub = new StubServer(positions, version);
        stub.positions = positions;
        stub.version = version;
        return stub;
    }

    /** Saves a snapshot where PositionCache looks for it at start. */
    static void saveSnapshot(String json, long savedAt) throws Exception {
        // Wraps the snapshot as data plus saved_at in published-positions.json under the
        // application's files directory.
        Context context = RuntimeEnvironment.getApplication();
        Files.write(new File(context.getFilesDir(), "published-positions.json").toPath(),
                ("{\"data\":" + json + ",\"saved_at\":" + savedAt + "}").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets the active network's capabilities and then tells every registered callback about them.
     */
    static void setOnline(boolean online) {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // Online means the VALIDATED capability is present; offline is a capability set without
        // it.
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Setting the capabilities alone notifies nobody, so each registered callback is called
        // directly.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), capabilities);
        }
        // Running the main looper delivers anything the callbacks posted, such as the start of a
        // sync.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A main-frame request as the WebView hands it to its client. */
    static WebResourceRequest request(String url, boolean gesture) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return gesture; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The offline page's CoachApp bridge, as the page's scripts reach it. */
    static JsBridge bridge(MainActivity activity) {
        // Returns the object registered as CoachApp on the page view, the same object the page's
        // scripts call.
        return (JsBridge) shadowOf(activity.pageView).getJavascriptInterface("CoachApp");
    }

    static MainActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume, and settle then waits for the
        // work started at launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(controller.get());
        return controller.get();
    }

    /** Waits for the sync executor and the update check, running what they post to the main thread. */
    static void settle(MainActivity activity) {
        try {
            // Runs up to 500 rounds with a 20 ms pause each, about ten seconds of sleeping, before
            // giving up.
            for (int round = 0; round < 500; round++) {
                // An empty task is queued behind earlier ones on each executor and waited for for
                // up to ten seconds; the main looper then runs whatever those tasks posted.
                activity.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
                activity.installer.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
                // The loop ends only when neither flag is set. A posted step may have started more
                // background work, so otherwise another round follows.
                if (!activity.syncRunning && !activity.syncing) return;
                Thread.sleep(20);
            }
        } catch (Exception error) {
            // Timeouts, interruptions and task failures all become test failures.
            throw new AssertionError(error);
        }
        throw new AssertionError("background work did not finish");
    }
}
