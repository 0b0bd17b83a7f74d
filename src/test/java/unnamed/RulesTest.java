/*
 * Exercises several helpers under Robolectric. These are the snapshot rules that
 * PositionCache.validate enforces, the four-megabyte cap in readStream, and the saved-file round
 * trip through PositionCache. They also include bulk removal on ArrayMapValues, both
 * compare-and-set helpers, and the root check in FileRootResolver. Most tests start from a freshly
 * parsed sample snapshot and break one thing at a time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Parses a new copy of the sample snapshot (upload id 5, coach 0421) on each call, so a test
     * can change the returned object without affecting later calls.
     */
    static JSONObject valid() throws JSONException {
        return new JSONObject(Support.snapshot(5, "0421"));
    }

    @Test
    public void validateRefusesEachBrokenRule() throws Exception {
        // The unchanged sample must pass first, so each refusal below can only come from the
        // single replaced key.
        PositionCache.validate(valid());
        // Each row is a top-level key and the JSON text of a value that breaks one rule while the
        // rest stays valid. Examples are a capacity of 0, a position_no of 0, an empty coach_type,
        // or a line_id L9 that no line declares.
        String[][] broken = {
            {"format_version", "2"}, {"upload", "{\"id\":0}"}, {"types", "{}"}, {"type_families", "[]"},
            {"lines", "[{\"id\":\"L1\",\"name\":\"\"}]"}, {"lines", "[{\"id\":\"L1\",\"name\":\"Y\",\"capacity\":0}]"},
            {"positions", "[{\"id\":\"1\",\"coach_type\":\"AC\",\"coach_number\":\"12345\",\"position_no\":1,\"line_id\":\"L1\"}]"},
            {"positions", "[{\"id\":\"1\",\"coach_type\":\"\",\"coach_number\":\"1\",\"position_no\":1,\"line_id\":\"L1\"}]"},
            {"positions", "[{\"id\":\"1\",\"coach_type\":\"AC\",\"coach_number\":\"1\",\"position_no\":0,\"line_id\":\"L1\"}]"},
            {"positions", "[{\"id\":\"1\",\"coach_type\":\"AC\",\"coach_number\":\"1\",\"position_no\":1,\"line_id\":\"L9\"}]"},
        };
        for (String[] item : broken) {
            // Wrapping the text as the value of v lets JSONObject parse any JSON value, whether
            // number, object or array. put then replaces that key's valid value with it.
            JSONObject root = valid().put(item[0], new JSONObject("{\"v\":" + item[1] + "}").get("v"));
            // The message joins key and value, so a failure names the row that was wrongly
            // accepted.
            assertThrows(item[0] + item[1], JSONException.class, () -> PositionCache.validate(root));
        }
        // A key that is absent must be refused as well, not only one with a wrong value.
        JSONObject missing = valid();
        missing.remove("format_version");
        assertThrows(JSONException.class, () -> PositionCache.validate(missing));
    }

    @Test
    public void readStreamStopsAtFourMegabytes() throws Exception {
        // 4 << 20 is 4,194,304 bytes. A stream of exactly that size is read whole and one byte
        // more raises IOException, so the limit is inclusive.
        assertEquals(4 << 20, PositionCache.readStream(new ByteArrayInputStream(new byte[4 << 20])).length());
        assertThrows(IOException.class, () -> PositionCache.readStream(new ByteArrayInputStream(new byte[(4 << 20) + 1])));
    }

    @Test
    public void theSavedFileRoundTripsAndABadOneLoadsNothing() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // saveSnapshot writes the file that a new PositionCache on the same files directory reads
        // back when it is constructed.
        Support.saveSnapshot(Support.snapshot(5, "0421"), 1234L);
        Snapshot saved = new PositionCache(dir).snapshot;
        // The stored json is compared with valid().toString(), the form org.json writes, and
        // savedAt must come back as the saved 1234.
        assertEquals(valid().toString(), saved.json);
        assertEquals(1234L, saved.savedAt);

        // Upload id 0 is refused, so loading yields a snapshot whose json is the text null rather
        // than the refused body.
        Support.saveSnapshot(Support.snapshot(0, "0421"), 1234L);
        assertEquals("null", new PositionCache(dir).snapshot.json);
        // A truncated file that is not valid JSON leaves savedAt at 0 instead of making the
        // constructor throw.
        Files.write(new File(dir, "published-positions.json").toPath(), "{\"data\":".getBytes());
        assertEquals(0L, new PositionCache(dir).snapshot.savedAt);
    }

    @Test
    public void valuesRemoveAndRetainNeighbouringMatches() {
        ArrayMapView map = new ArrayMapView();
        // Keys k0 to k9. i % 5 < 2 holds for i = 0, 1, 5 and 6, so those get x in adjacent pairs
        // and the rest get y plus their index.
        for (int i = 0; i < 10; i++) map.put("k" + i, i % 5 < 2 ? "x" : "y" + i);
        ArrayMapValues values = new ArrayMapValues(map);
        assertTrue(values.removeAll(Arrays.asList("x")));
        // Adjacent matches must all go: removing one may not skip the entry that moves into its
        // place, and the order of what remains is kept.
        assertEquals(Arrays.asList("y2", "y3", "y4", "y7", "y8", "y9"), Arrays.asList(values.toArray()));
        // A second removeAll finds nothing and returns false.
        assertFalse(values.removeAll(Arrays.asList("x")));
        assertTrue(values.retainAll(Arrays.asList("y4", "y9")));
        assertEquals(Arrays.asList("y4", "y9"), Arrays.asList(values.toArray()));
        // After retainAll the map holds k4 and k9 in that order, and valueAt(1, 0) yields the key
        // k9 at index 1.
        assertEquals("k9", map.valueAt(1, 0));
    }

    @Test
    public void bothCasHelpersSucceedOnlyOnTheExpectedValue() {
        // The same steps run against both helpers. The field updaters are looked up by field name
        // and type on Waiter and Node, so those fields must exist with these exact names and
        // types.
        AtomicHelper[] helpers = {
            new FieldUpdaterHelper(
                    AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Thread.class, "thread"),
                    AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Waiter.class, "next"),
                    AtomicReferenceFieldUpdater.newUpdater(Node.class, Waiter.class, "waiters"),
                    AtomicReferenceFieldUpdater.newUpdater(Node.class, Listener.class, "listeners"),
                    AtomicReferenceFieldUpdater.newUpdater(Node.class, Object.class, "value")),
            new SynchronizedHelper(),
        };
        for (AtomicHelper helper : helpers) {
            Node node = new Node();
            Waiter first = new Waiter(), second = new Waiter();
            // casValue succeeds only when the current value equals the expected one. It is null at
            // first, so other fails and null succeeds; after that, expecting null fails and a
            // stays.
            assertFalse(helper.casValue(node, "other", "a"));
            assertTrue(helper.casValue(node, null, "a"));
            assertFalse(helper.casValue(node, null, "b"));
            assertEquals("a", node.value);
            assertTrue(helper.casWaiters(node, null, first));
            // A wrong expected waiter leaves first in place.
            assertFalse(helper.casWaiters(node, second, null));
            assertEquals(first, node.waiters);
            // putNext and putThread are plain writes, read back straight from the fields.
            helper.putNext(first, second);
            helper.putThread(first, Thread.currentThread());
            assertEquals(second, first.next);
            assertEquals(Thread.currentThread(), first.thread);
        }
    }

    @Test
    public void fileRootResolverStaysInsideItsRoot() throws Exception {
        // The path is made canonical so the expected File matches what resolveFile returns after
        // resolving the path.
        File root = Files.createTempDirectory("root").toFile().getCanonicalFile();
        FileRootResolver resolver = new FileRootResolver("in.milelor.coachfinder.lite.files");
        resolver.roots.put("updates", root);
        // The percent-encoded space decodes to a file named a b.apk directly under the updates
        // root.
        assertEquals(new File(root, "a b.apk"), resolver.resolveFile(Uri.parse("content://x/updates/a%20b.apk")));
        // An encoded ../ that leads to a sibling directory whose name starts with the root's own
        // name must raise SecurityException. This means a plain string-prefix check on the path
        // would not pass.
        assertThrows(SecurityException.class, () -> resolver.resolveFile(Uri.parse("content://x/updates/..%2F" + root.getName() + "X%2Fa")));
        // A first segment with no registered root raises IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.resolveFile(Uri.parse("content://x/other/a.apk")));
    }
}
