/*
 * App-wide update flow driven by activity lifecycle callbacks, with all state kept in static
 * fields. Each resume records the foreground activity and then works through three steps in order.
 * It installs an APK that is waiting for the install permission, or else re-shows a stored
 * required update, or else starts a background fetch of /version at most every six hours.
 * showUpdateDialog builds a mood dialog from the version JSON, and downloadUpdate clears stale
 * files and hands the transfer to FileDownloadTask on a worker thread. download resumes an APK
 * over HTTP, sha256Of digests a file, and installApk streams the APK into a PackageInstaller
 * session that reports back through UpdateReceiver.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.zaltavik.mouta.R;
import com.zaltavik.mouta.UpdateReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.CloseableKt;
import org.json.JSONArray;
import org.json.JSONObject;

import builders.GrowableList;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.ProgressDialog;
import kotlin.text.StringsKt;

public final class UpdateManager implements Application.ActivityLifecycleCallbacks {
    public static boolean dialogPending;
    /**
     * Set on every resume and cleared on pause only if the pausing activity is still the recorded
     * one, so a late pause of another activity does not clear it.
     */
    public static Activity resumedActivity;
    /**
     * Set by downloadUpdate. It blocks a second download and stops onActivityResumed from
     * re-showing the update dialog.
     */
    public static boolean downloading;
    /**
     * elapsedRealtime of the last check start. 0 means no check yet, which forces one on the first
     * resume.
     */
    public static long lastCheckTime;
    /**
     * Kept so the dialog is not shown twice, and dropped when its owner activity is destroyed.
     */
    public static Dialog updateDialog;
    public static final UpdateManager INSTANCE = new UpdateManager();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared client that allows 15 s to connect and 60 s per read, so a stalled transfer fails
     * instead of hanging.
     */
    public static final OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
    public static boolean checking = false;
    /**
     * Version JSON that onActivityResumed offers again when it is required and no dialog or
     * download is active.
     */
    public static JSONObject pendingUpdate = null;
    /**
     * APK waiting for the install-packages permission. onActivityResumed installs it and clears
     * this field once canRequestPackageInstalls is true.
     */
    public static File pendingApk = null;

    public static void showUpdateDialog(Activity activity, JSONObject jSONObject) {
        try {
            // Nothing is shown for a finishing activity or while an earlier update dialog is still
            // showing.
            if (!activity.isFinishing()) {
                Dialog dialog = updateDialog;
                if (dialog == null || !dialog.isShowing()) {
                    boolean required = isUpdateRequired(jSONObject);
                    JSONArray optJSONArray = jSONObject.optJSONArray("notes");
                    GrowableList lines = new GrowableList(10);
                    // A missing notes array counts as empty, and the message then holds only the
                    // version text.
                    int length = optJSONArray != null ? optJSONArray.length() : 0;
                    for (int i = 0; i < length; i++) {
                        lines.add("\u2022 " + optJSONArray.getString(i));
                    }
                    // The list is frozen read-only after filling, and an empty list is swapped for
                    // the shared EMPTY instance.
                    lines.checkIsMutable();
                    lines.readOnly = true;
                    GrowableList notes = lines.length <= 0 ? GrowableList.EMPTY : lines;
                    StringBuilder builder = new StringBuilder();
                    builder.append(activity.getString(required ? R.string.update_required_text : R.string.update_text,
                            jSONObject.optString("versionName")));
                    // For two notes, the message gets a blank line and then two lines, each
                    // starting with the bullet prefix added above.
                    if (!notes.isEmpty()) {
                        builder.append("\n\n");
                        builder.append(CollectionsKt.joinToString(notes, "\n", "", "", -1, "...", null));
                    }
                    String message = builder.toString();
                    // Shared between the update button and the dismiss listener
                    Ref.BooleanRef clicked = new Ref.BooleanRef();
                    Mood mood = Mood.PROUD;
                    String title = activity.getString(R.string.update_title, jSONObject.optString("versionName"));
                    String button = activity.getString(R.string.update_button);
                    DeferredAction action = new DeferredAction(clicked, activity, jSONObject, 3);
                    Dialog result = null;
                    // A required update gets null instead of a "later" label, and below it is also
                    // made non-cancelable. Outside taps never cancel any update dialog.
                    Dialog shown = OfferDialog.showMoodDialog(activity, mood, title, message, button, action,
                            required ? null : activity.getString(R.string.update_later), null, 128);
                    if (shown != null) {
                        // The owner is set so that onActivityDestroyed can drop this dialog when
                        // that activity goes away.
                        shown.setOwnerActivity(activity);
                        shown.setCancelable(!required);
                        shown.setCanceledOnTouchOutside(false);
                        // The dismiss listener shares the clicked flag with the update action and
                        // also gets the required state and version JSON.
                        shown.setOnDismissListener(new UpdateDismissListener(clicked, required, activity, jSONObject));
                        result = shown;
                    }
                    // Stays null when showMoodDialog returns no dialog, so a later call may try
                    // again.
                    updateDialog = result;
                }
            }
        } catch (Throwable th) {
            // Any throwable, checked or not, reaches the caller unchanged.
            throw sneakyThrow(th);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the dialog belongs to the destroyed activity, so another
        // live activity's dialog is kept.
        Dialog dialog = updateDialog;
        if ((dialog != null ? dialog.getOwnerActivity() : null) == activity) {
            updateDialog = null;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
        File file = pendingApk;
        // A waiting APK takes priority and ends this call. Without the permission it stays pending
        // for a later resume.
        if (file != null && activity.getPackageManager().canRequestPackageInstalls()) {
            pendingApk = null;
            installApk(activity, file);
            return;
        }
        JSONObject jSONObject = pendingUpdate;
        // Optional updates are not offered again here. A required one is shown again unless a
        // dialog is visible or a download is running.
        if (jSONObject != null && isUpdateRequired(jSONObject)) {
            Dialog dialog = updateDialog;
            if (!(dialog != null && dialog.isShowing()) && !downloading) {
                showUpdateDialog(activity, jSONObject);
                return;
            }
        }
        // Check for a new version at most every 6 hours
        if (SystemClock.elapsedRealtime() - lastCheckTime > 21600000 || lastCheckTime == 0) {
            // While a check is already running, this returns without touching lastCheckTime.
            if (checking) {
                return;
            }
            // The flag is set before the thread starts, so a resume that arrives during the fetch
            // returns early above.
            checking = true;
            lastCheckTime = SystemClock.elapsedRealtime();
            String url = Api.baseUrl + "/version";
            // Starts a non-daemon thread named kozi-version at default priority to run
            // FetchJsonTask on the version URL.
            ThreadsKt.thread(true, false, null, "kozi-version", -1, new FetchJsonTask(activity, url, false));
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
    }

    public static boolean isUpdateRequired(JSONObject jSONObject) {
        // optInt gives 0 for a missing or non-numeric minVersionCode, which never requires an
        // update. A value of 33 does, while 32 does not.
        return 32 < jSONObject.optInt("minVersionCode");
    }

    public static void downloadUpdate(Activity activity, JSONObject jSONObject) {
        // A second call made while a download is running returns immediately.
        if (downloading) {
            return;
        }
        downloading = true;
        int optInt = jSONObject.optInt("versionCode");
        long optLong = jSONObject.optLong("size");
        String optString = jSONObject.optString("sha256");
        File file = new File(activity.getCacheDir(), "updates");
        file.mkdirs();
        File[] listFiles = file.listFiles();
        // listFiles returns null when the directory cannot be listed, and cleanup is then skipped.
        if (listFiles != null) {
            // Remove leftovers of other versions
            ArrayList<File> arrayList = new ArrayList<>();
            for (File file2 : listFiles) {
                String name = file2.getName();
                // Keeps only names starting with "Kozi-<versionCode>.", so a .part file for the
                // same version survives and can be resumed. For version 34, Kozi-33.apk is
                // deleted.
                if (!StringsKt.startsWith(name, "Kozi-" + optInt + '.', false)) {
                    arrayList.add(file2);
                }
            }
            for (File file3 : arrayList) {
                file3.delete();
            }
        }
        // The bytes go to the .part file, and the final .apk name is passed alongside with the
        // expected hash and size.
        File file3 = new File(file, "Kozi-" + optInt + ".apk.part");
        File file4 = new File(file, "Kozi-" + optInt + ".apk");
        String string = activity.getString(R.string.update_downloading);
        ProgressDialog poster = new ProgressDialog(activity, string);
        String string2 = activity.getString(R.string.update_progress);
        String str = string2;
        // The dialog shows 0 of size bytes before the worker thread starts.
        poster.setProgress(0L, optLong, str);
        ThreadsKt.thread(true, false, null, "kozi-update", -1,
                new FileDownloadTask(file4, optString, jSONObject, file3, optLong, poster, str, activity));
    }

    /**
     * Blocking HTTP GET that either appends to file or rewrites it, calling progress with the byte
     * count so far. It returns at once when total is positive and the file already holds that many
     * bytes.
     */
    public static void download(String str, File file, long total, kotlin.jvm.functions.Function1 progress) throws IOException {
        long j2 = 0;
        long j = file.exists() ? file.length() : 0L;
        if (total > 0 && j >= total) {
            return;
        }
        Request.Builder builder = new Request.Builder();
        builder.url(str);
        // Resume a partial download
        if (j > 0) {
            // With 1000 bytes on disk, this asks the server for bytes=1000- onward.
            builder.header("Range", "bytes=" + j + "-");
        }
        Request build = builder.build();
        OkHttpClient httpClient2 = httpClient;
        Response response = httpClient2.newCall(build).execute();
        try {
            int i = response.code();
            boolean append = true;
            // Any status outside 200–299 fails with an IOException that names the code.
            if (200 > i || i >= 300) {
                throw new IOException("HTTP " + i);
            }
            // Only 206 shows the server honored the range. Any other 2xx sends the whole file, so
            // writing starts over and the count restarts at 0.
            if (i != 206) {
                append = false;
            }
            if (!append) {
                j = 0;
            }
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new IOException("vide");
            }
            FileOutputStream out = new FileOutputStream(file, append);
            try {
                InputStream inputStream = responseBody.source().inputStream();
                try {
                    byte[] bArr = new byte[65536];
                    while (true) {
                        int read = inputStream.read(bArr);
                        if (read < 0) {
                            break;
                        }
                        out.write(bArr, 0, read);
                        j += read;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Progress is reported at most every 120 ms. j2 starts at 0, so the first
                        // chunk reports right away.
                        if (elapsedRealtime - j2 > 120) {
                            progress.invoke(j);
                            j2 = elapsedRealtime;
                        }
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(inputStream, th);
                    }
                }
                CloseableKt.closeFinally(inputStream, null);
            } catch (Throwable th2) {
                try {
                    throw th2;
                } finally {
                    CloseableKt.closeFinally(out, th2);
                }
            }
            CloseableKt.closeFinally(out, null);
            // A final report after the stream closes gives the exact total, which the throttling
            // may have skipped.
            progress.invoke(j);
        } catch (Throwable th3) {
            try {
                throw th3;
            } finally {
                // The response is closed on every exit, including the status and empty-body
                // throws.
                CloseableKt.closeFinally(response, th3);
            }
        }
        CloseableKt.closeFinally(response, null);
    }

    /**
     * Feeds the file in 64 KiB chunks into a SHA-256 digest, then joins the 32 digest bytes with
     * no separator, formatting each byte with ReplyHandler.
     */
    public static String sha256Of(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("SHA-256");
        FileInputStream inputStream = new FileInputStream(file);
        try {
            byte[] bArr = new byte[65536];
            while (true) {
                int read = inputStream.read(bArr);
                if (read < 0) {
                    break;
                }
                instance.update(bArr, 0, read);
            }
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(inputStream, th);
            }
        }
        CloseableKt.closeFinally(inputStream, null);
        byte[] digest = instance.digest();
        return ArraysKt.joinToString(digest, "", "", "", -1, "...", new ReplyHandler(11));
    }

    public static void installApk(Activity activity, File file) {
        Object result;
        try {
            PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
            // Mode 1 is a full install. The session id also serves as the PendingIntent request
            // code, so each session gets its own intent.
            int i = packageInstaller.createSession(new PackageInstaller.SessionParams(1));
            PackageInstaller.Session session = packageInstaller.openSession(i);
            try {
                OutputStream outputStream = session.openWrite("kozi.apk", 0L, file.length());
                try {
                    InputStream inputStream = new FileInputStream(file);
                    try {
                        byte[] bArr = new byte[8192];
                        for (int read = inputStream.read(bArr); read >= 0; read = inputStream.read(bArr)) {
                            outputStream.write(bArr, 0, read);
                        }
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(inputStream, th);
                        }
                    }
                    CloseableKt.closeFinally(inputStream, null);
                    // fsync flushes the written bytes into the session before the stream closes
                    // and the session is committed.
                    session.fsync(outputStream);
                } catch (Throwable th3) {
                    try {
                        throw th3;
                    } finally {
                        CloseableKt.closeFinally(outputStream, th3);
                    }
                }
                CloseableKt.closeFinally(outputStream, null);
                // The install result comes back as a broadcast with this action to UpdateReceiver.
                Intent action = new Intent(activity, UpdateReceiver.class).setAction("com.zaltavik.mouta.UPDATE_STATUS");
                // FLAG_MUTABLE | FLAG_UPDATE_CURRENT
                session.commit(PendingIntent.getBroadcast(activity, i, action, 167772160).getIntentSender());
            } catch (Throwable th4) {
                try {
                    throw th4;
                } finally {
                    CloseableKt.closeFinally(session, th4);
                }
            }
            CloseableKt.closeFinally(session, null);
            result = Unit.INSTANCE;
        } catch (Throwable th2) {
            result = new Result.Failure(th2);
        }
        // Any failure while opening, writing or committing ends in a long toast, and the exception
        // is not passed on.
        if ((result instanceof Result.Failure ? ((Result.Failure) result).exception : null) != null) {
            Toast.makeText(activity, R.string.update_install_failed, 1).show();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
