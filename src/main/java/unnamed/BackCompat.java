/*
 * Registers a BackCallbackHandler at default priority; OnBackInvokedDispatcher exists from API
 * level 33.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public abstract class BackCompat {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, BackCallbackHandler callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
