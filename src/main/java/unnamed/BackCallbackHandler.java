/*
 * Back-gesture callback that forwards each onBackInvoked to the held MainActivity's handleBack.
 * BackCompat registers it with the platform dispatcher.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import in.milelor.coachfinder.lite.MainActivity;

public final class BackCallbackHandler implements OnBackInvokedCallback {
    public final MainActivity activity;

    public BackCallbackHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onBackInvoked() {
        activity.handleBack();
    }
}
