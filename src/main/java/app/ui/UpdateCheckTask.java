/*
 * Decides from a server update reply whether to offer the update dialog now. It always clears the
 * checking flag and records qualifying updates as pending. It then shows the dialog on the resumed
 * activity unless a recent "later" choice still applies.
 */
package app.ui;

import android.app.Activity;

import org.json.JSONObject;

public final class UpdateCheckTask implements Runnable {

    public final JSONObject reply;
    public final boolean force;
    public final Activity activity;

    public UpdateCheckTask(Activity activity, JSONObject reply, boolean force) {
        this.reply = reply;
        this.force = force;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Cleared first so a new check can start even when the reply is null or ignored.
        UpdateManager.checking = false;
        JSONObject update = this.reply;
        if (update != null) {
            boolean forced = this.force;
            // Hors vérification forcée, seules les versions au-delà de 32 sont proposées.
            if (forced || update.optInt("versionCode") > 32) {
                UpdateManager.pendingUpdate = update;
                // The timestamp is stored under "later_" plus the version code; a missing entry
                // gives 0, so the one-day test passes.
                long laterAt = this.activity.getSharedPreferences("kozi_update", 0)
                        .getLong("later_" + this.reply.optInt("versionCode"), 0L);
                // Un « plus tard » est respecté pendant un jour.
                if (forced || UpdateManager.isUpdateRequired(this.reply) || System.currentTimeMillis() - laterAt >= 86400000L) {
                    Activity resumedActivity = UpdateManager.resumedActivity;
                    if (resumedActivity != null) {
                        UpdateManager.showUpdateDialog(resumedActivity, this.reply);
                    }
                }
            }
        }
    }
}
