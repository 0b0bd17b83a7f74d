/*
 * Default-network callback that brings every change to MainActivity.onNetworkChanged on the main
 * thread; onNetworkChanged itself ignores events that do not change the online state.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import in.milelor.coachfinder.lite.MainActivity;

public final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback implements Runnable {
    public final MainActivity activity;

    public NetworkChangeCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onAvailable(Network network) { activity.runOnUiThread(this); }
    @Override public final void onLost(Network network) { activity.runOnUiThread(this); }
    @Override public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) { activity.runOnUiThread(this); }

    @Override public final void run() {
        activity.onNetworkChanged();
    }
}
