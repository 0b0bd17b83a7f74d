/*
 * Runnable that holds a JsBridge and a kind, and on run calls the activity of the bridge's web
 * view according to that kind.
 */
package unnamed;

public final class ActionTask implements Runnable {
	public final int kind;
	public final JsBridge owner;

	public ActionTask(final JsBridge owner, final int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	// Kind 0 opens the online page, any other kind starts a sync
	@Override public final void run() {
		switch (kind) {
			case 0:
				owner.webView.activity.showOnlinePage(owner.webView.toOnlineUri());

				break;

			default:
				owner.webView.activity.startSync(true);
		}
	}
}
