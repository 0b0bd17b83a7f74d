/*
 * Callback that receives events tagged with a request code, and a separate completion signal.
 */
package unnamed;

public interface ResultListener {
    void onEvent(int requestCode, Object value);
    void onComplete();
}
