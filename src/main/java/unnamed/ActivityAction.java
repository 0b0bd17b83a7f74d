/*
 * Runnable that holds the activity and a kind. Kind 0 refreshes the position cache on the
 * activity's executor and posts kind 1 (success) or 2 (failure) back to the main thread, which
 * ends the sync, shows the outcome through setStatus and starts a queued sync. Kind 4 asks for a
 * sync, as the offline page's refresh button does.
 */
package unnamed;

import in.milelor.coachfinder.lite.MainActivity;

public final class ActivityAction implements Task {
    public final MainActivity activity;
    public final int kind;

    public ActivityAction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                boolean saved;
                try {
                    activity.cache.refresh();
                    saved = true;
                } catch (Exception error) {
                    saved = false;
                }
                activity.runOnUiThread(new ActivityAction(activity, saved ? 1 : 2));
                break;
            case 1:
            case 2:
                activity.syncing = false;
                activity.setStatus(kind == 1 ? "updated" : "failed");
                if (activity.syncQueued) {
                    activity.syncQueued = false;
                    activity.syncIfOnline();
                }
                break;
            default:
                activity.syncIfOnline();
        }
    }
}
