/*
 * Ensures a verified update package exists at apkFile, then reports the outcome through the main
 * handler. A present file with the expected SHA-256 is kept. Otherwise the package is downloaded
 * into tempFile with progress shown in the dialog, checked against the hash and renamed into
 * place. Any exception becomes a false result, and UpdateResultTask presents the outcome.
 */
package app.ui;

import android.app.Activity;

import util.ProgressDialog;

import java.io.File;
import java.io.IOException;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public final class FileDownloadTask implements Function0 {
    public final File apkFile;
    public final String expectedHash;
    public final JSONObject update;
    public final File tempFile;
    public final long size;
    public final ProgressDialog progressDialog;
    public final String progressLabel;
    public final Activity activity;

    public FileDownloadTask(File apkFile, String expectedHash, JSONObject update, File tempFile, long size, ProgressDialog progressDialog, String progressLabel, Activity activity) {
        this.apkFile = apkFile;
        this.expectedHash = expectedHash;
        this.update = update;
        this.tempFile = tempFile;
        this.size = size;
        this.progressDialog = progressDialog;
        this.progressLabel = progressLabel;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Object objSafeResult;
        try {
            // Un fichier déjà présent avec la bonne empreinte est réutilisé.
            if (!(apkFile.exists() && UpdateManager.sha256Of(apkFile).equals(expectedHash))) {
                apkFile.delete();
                int i = 0;
                while (true) {
                    try {
                        String url = Api.baseUrl + update.optString("path");
                        // Each attempt restarts the download into tempFile from the update's
                        // "path" appended to the API base URL.
                        UpdateManager.download(url, tempFile, size, new ReferralActionHandler(progressDialog, size, progressLabel, 2));
                    } catch (IOException e) {
                        // Trois essais au plus, avec une attente croissante.
                        i++;
                        if (i >= 3) {
                            throw e;
                        }
                        // The first failure waits 2000 ms and the second 4000 ms; the third
                        // rethrows, so at most three attempts run. An interrupt during the wait is
                        // caught below as a failure.
                        Thread.sleep(i * 2000L);
                        continue;
                    }
                    // A hash mismatch is not retried: the temp file is removed and the exception
                    // marks the whole task failed.
                    if (!UpdateManager.sha256Of(tempFile).equals(expectedHash)) {
                        tempFile.delete();
                        throw new IllegalStateException("empreinte");
                    }
                    tempFile.renameTo(apkFile);
                    break;
                }
            }
            objSafeResult = Boolean.TRUE;
        } catch (Throwable th) {
            objSafeResult = new Result.Failure(th);
        }
        // Only a Failure maps to false, since the success path always stores TRUE.
        boolean booleanValue = objSafeResult instanceof Result.Failure ? false : ((Boolean) objSafeResult).booleanValue();
        UpdateManager.mainHandler.post(new UpdateResultTask(activity, booleanValue, update, apkFile, progressDialog));
        return Unit.INSTANCE;
    }
}
