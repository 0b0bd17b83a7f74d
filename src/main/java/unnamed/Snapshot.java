/*
 * Immutable pair of cached JSON text and its save time in milliseconds.
 */
package unnamed;

public final class Snapshot {
    public final String json;
    public final long savedAt;
    public Snapshot(String json, long savedAt) { this.json = json; this.savedAt = savedAt; }
}
