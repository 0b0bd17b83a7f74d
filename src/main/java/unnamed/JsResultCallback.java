/*
 * Receives the result of window.appBack() on the offline page; unless the page answered true
 * (it handled back itself), the activity finishes.
 */
package unnamed;

import android.webkit.ValueCallback;

import in.milelor.coachfinder.lite.MainActivity;

public final class JsResultCallback implements ValueCallback<String> {
    public final MainActivity activity;

    public JsResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onReceiveValue(String value) {
        if (!"true".equals(value)) activity.finish();
    }
}
