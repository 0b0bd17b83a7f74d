/*
 * Dialog click listener that throws on every click, whatever the dialog or button.
 */
package unnamed;

import android.content.DialogInterface;

public final class ThrowingClickListener implements DialogInterface.OnClickListener {
    @Override public final void onClick(DialogInterface dialog, int which) {
        // Always fails with a NullPointerException.
        throw null;
    }
}
