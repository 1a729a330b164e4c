package app.ui;

import android.app.Activity;

import A.h_2;
import B.m_2;
import app.ui2.c_2;
import app.ui2.f_2;
import l.a_2;
import org.json.JSONObject;
import t.s_2;
import t.u_2;
import t.w_2;
import t.x_2;
import x.j;

/**
 * The call returns its response directly, so it blocks. Run it off the main thread. The result is
 * always handed back through UpdateManager.mainHandler.
 */
public final class FetchJsonTask implements a_2 {
    public final Activity activity;
    public final boolean notify;
    public final String url;

    public FetchJsonTask(Activity activity, String url, boolean notify) {
        this.url = url;
        this.notify = notify;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        Object jVar;
        String string;
        try {
            s_2 okHttpClient = UpdateManager.httpClient;
            u_2 requestBuilder = new u_2();
            requestBuilder.d(this.url);
            h_2 request = requestBuilder.a();
            okHttpClient.getClass();
            j call = new j(okHttpClient, request, false);
            w_2 response = call.f();
            try {
                int i = response.d;
                boolean z = true;
                // Only a 2xx status reads the body, and a missing body is read as empty text. Any
                // other status gives null without reading anything.
                if (!(200 <= i && i < 300)) {
                    z = false;
                }
                if (z) {
                    x_2 responseBody = response.g;
                    if (responseBody == null || (string = responseBody.j()) == null) {
                        string = "";
                    }
                    jVar = new JSONObject(string);
                } else {
                    jVar = null;
                }
            } catch (Throwable th) {
                m_2.e(response, th);
                throw th;
            }
            m_2.e(response, null);
        } catch (Throwable th) {
            // Any error thrown while fetching or parsing is captured here and becomes null below.
            jVar = new c_2(th);
        }
        // Any failure is reported as a missing result
        if (jVar instanceof c_2) {
            jVar = null;
        }
        // UpdateCheckTask gets null alike for a network error, a non-2xx status or bad JSON.
        // notify passes through unchanged.
        UpdateManager.mainHandler.post(new UpdateCheckTask(this.activity, (JSONObject) jVar, this.notify));
        return f_2.c;
    }
}
