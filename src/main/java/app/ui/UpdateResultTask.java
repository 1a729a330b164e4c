/*
 * Finishes an update download on the main handler. It clears the downloading flag and closes the
 * progress dialog. Then it either offers a retry, asks for install permission or starts
 * installation. It prefers the currently resumed activity and falls back to the one that started
 * the download.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;

import util.ProgressDialog;
import com.zaltavik.mouta.R;

import java.io.File;

import org.json.JSONObject;

public final class UpdateResultTask implements Runnable {
    public final Activity activity;
    public final boolean success;
    public final JSONObject update;
    public final File apkFile;
    public final ProgressDialog progressDialog;

    public UpdateResultTask(Activity activity, boolean success, JSONObject update, File apkFile, ProgressDialog progressDialog) {
        this.activity = activity;
        this.success = success;
        this.update = update;
        this.apkFile = apkFile;
        this.progressDialog = progressDialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ProgressDialog progress = this.progressDialog;
        UpdateManager.downloading = false;
        try {
            progress.dialog.dismiss();
        } catch (Throwable unused) {
        }
        Activity activity = UpdateManager.resumedActivity;
        if (activity == null) {
            activity = this.activity;
        }
        if (!this.success) {
            Mood mood = Mood.SAD;
            String string = activity.getString(R.string.update_failed_title);
            String string2 = activity.getString(R.string.update_failed_text);
            JSONObject jSONObject = this.update;
            // For a required update no later link is shown and the dialog cannot be cancelled;
            // retry runs AudioTask with type 3.
            Dialog dialogShowMoodDialog = OfferDialog.showMoodDialog(activity, mood, string, string2, activity.getString(R.string.update_retry), new AudioTask(activity, jSONObject, 3), UpdateManager.isUpdateRequired(jSONObject) ? null : activity.getString(R.string.update_later), null, 128);
            if (dialogShowMoodDialog != null) {
                dialogShowMoodDialog.setCancelable(!UpdateManager.isUpdateRequired(jSONObject));
            }
            return;
        }
        boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
        File file = this.apkFile;
        if (!canInstall) {
            UpdateManager.pendingApk = file;
            Mood mood2 = Mood.LISTEN;
            String string3 = activity.getString(R.string.update_allow_title);
            String string4 = activity.getString(R.string.update_allow_text);
            // Mask 192 clears both extra and the later label, leaving the button as the only way
            // forward, and the dialog is also made non-cancelable.
            Dialog dialogShowMoodDialog2 = OfferDialog.showMoodDialog(activity, mood2, string3, string4, activity.getString(R.string.update_allow_button), new LaunchAction(activity, 1), null, null, 192);
            if (dialogShowMoodDialog2 != null) {
                dialogShowMoodDialog2.setCancelable(false);
            }
            return;
        }
        UpdateManager.installApk(activity, file);
    }
}
