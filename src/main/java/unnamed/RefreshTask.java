/*
 * Periodic sync: onResume posts it two minutes ahead and onPause removes it; each run syncs and
 * posts itself again while the activity stays resumed.
 */
package unnamed;

import in.milelor.coachfinder.lite.MainActivity;

public final class RefreshTask implements Runnable {
    public final MainActivity activity;

    public RefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        if (!activity.resumed) return;
        activity.syncIfOnline();
        activity.handler.postDelayed(this, 120_000);
    }
}
