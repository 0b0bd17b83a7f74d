/*
 * Dialog click listener that passes value to an AppUpdater according to kind. Kinds 0 and 1 both
 * give it as a JSONObject to startUpdate. Any other kind gives it as a File to installApk.
 */
package unnamed;

import android.content.DialogInterface;

import java.io.File;

import org.json.JSONObject;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AppUpdater updater;
    public final Object value;

    public ActionClickListener(AppUpdater updater, Object value, int kind) {
        this.kind = kind;
        this.updater = updater;
        this.value = value;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: updater.startUpdate((JSONObject) value); break;
            case 1: updater.startUpdate((JSONObject) value); break;
            default: updater.installApk((File) value); break;
        }
    }
}
