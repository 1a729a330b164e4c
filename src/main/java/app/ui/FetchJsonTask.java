/*
 * Fetches a JSON object from a URL with a blocking call. It then posts an UpdateCheckTask to
 * UpdateManager's handler, carrying the object (or null on any problem) plus the notify flag.
 * Because execute() blocks, invoke must run off the main thread.
 */
package app.ui;

import android.app.Activity;

import app.ui2.Failure;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONObject;

public final class FetchJsonTask implements Function0 {
    public final Activity activity;
    public final boolean notify;
    public final String url;

    public FetchJsonTask(Activity activity, String url, boolean notify) {
        this.url = url;
        this.notify = notify;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        Object jVar;
        String string;
        try {
            OkHttpClient okHttpClient = UpdateManager.httpClient;
            Request request = new Request.Builder().url(this.url).build();
            Response response = okHttpClient.newCall(request).execute();
            try {
                int i = response.code();
                boolean z = true;
                // Only 2xx codes are parsed. For example, 404 or 304 leave the result null without
                // an exception.
                if (!(200 <= i && i < 300)) {
                    z = false;
                }
                if (z) {
                    ResponseBody responseBody = response.body();
                    // A missing body becomes an empty string, which JSONObject rejects with a
                    // JSONException that lands in the outer catch and yields null.
                    if (responseBody == null || (string = responseBody.string()) == null) {
                        string = "";
                    }
                    jVar = new JSONObject(string);
                } else {
                    jVar = null;
                }
            } catch (Throwable th) {
                // closeFinally closes the response and attaches any close error to th as
                // suppressed before it is rethrown.
                CloseableKt.closeFinally(response, th);
                throw th;
            }
            CloseableKt.closeFinally(response, null);
        } catch (Throwable th) {
            jVar = new Failure(th);
        }
        // Any failure is reported as a missing result
        if (jVar instanceof Failure) {
            jVar = null;
        }
        UpdateManager.mainHandler.post(new UpdateCheckTask(this.activity, (JSONObject) jVar, this.notify));
        return Unit.INSTANCE;
    }
}
