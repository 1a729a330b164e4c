/*
 * Records when an optional update dialog closes without acceptance, so UpdateCheckTask can hold
 * the offer back for a day.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

public final class UpdateDismissListener implements DialogInterface.OnDismissListener {

    public final Ref.BooleanRef accepted;
    public final boolean required;
    public final Activity activity;
    public final JSONObject update;

    public UpdateDismissListener(Ref.BooleanRef accepted, boolean required, Activity activity, JSONObject update) {
        this.accepted = accepted;
        this.required = required;
        this.activity = activity;
        this.update = update;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // Required or accepted updates leave no record; the time is stored per version code in the
        // same preferences file UpdateCheckTask reads.
        if (!accepted.element && !required) {
            this.activity.getSharedPreferences("kozi_update", 0).edit()
                    .putLong(ArgChecks.concatIntWithText(this.update.optInt("versionCode"), "later_"), System.currentTimeMillis()).apply();
        }
    }
}
