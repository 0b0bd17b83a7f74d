/*
 * Throws an IllegalArgumentException whose message is the text followed by the value.
 */
package unnamed;

public final class Errors {
    public static void fail(String message, Object value) {
        throw new IllegalArgumentException(message + value);
    }
}
