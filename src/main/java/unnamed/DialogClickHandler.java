/*
 * Dialog click listener that dispatches on kind. Kind 0 runs target as a Task, and any other kind
 * calls navigateToPending on target as a MainActivity. The button pressed is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import in.milelor.coachfinder.lite.MainActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: ((Task) target).run(); break;
            default: ((MainActivity) target).navigateToPending(); break;
        }
    }
}
