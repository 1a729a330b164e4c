/*
 * Sends JSON POST and plain GET requests to a backend whose HTTPS base URL is derived from a
 * websocket endpoint. The OkHttp clients are built once in the static initializer and shared by
 * all calls. Each request is enqueued asynchronously, and its outcome reaches the caller's
 * two-argument callback through ResponseCallback.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import net.ResponseCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import kotlin.text.StringsKt;

public final class Api {
    // HTTP base URL derived from the websocket endpoint
    public static final String baseUrl = StringsKt.removeSuffix(System.getProperty("mouta.backend", "wss://".concat("backend.example/live")).replaceFirst("wss://", "https://"), "/live");
    public static final OkHttpClient client;
    public static final Handler mainHandler;
    public static final OkHttpClient longClient;
    public static final MediaType jsonType;

    static {
        // Normal client: 15 s to connect and 40 s to read.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(40L, TimeUnit.SECONDS).build();
        client = okHttpClient;
        // newBuilder keeps the first client's settings and shares its connection pool and
        // dispatcher; only the read timeout is raised, to 150 s.
        longClient = okHttpClient.newBuilder().readTimeout(150L, TimeUnit.SECONDS).build();
        mainHandler = new Handler(Looper.getMainLooper());
        jsonType = MediaType.get("application/json");
    }

    /**
     * The path is appended to baseUrl as is, so it needs its own leading slash. long_ picks the
     * 150 s read client instead of the 40 s one.
     */
    public static void postJson(String p, JSONObject body, String token, boolean long_, Function2 callback) {
        Request.Builder b = new Request.Builder();
        b.url(baseUrl + p);
        String json = body.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        // A JSON media type without a charset gets "; charset=utf-8".
        b.post(RequestBody.create(json, jsonType));
        // With a null token the request goes out with no Authorization header.
        if (token != null) {
            b.header("Authorization", "Bearer ".concat(token));
        }
        Request request = b.build();
        OkHttpClient c2 = long_ ? longClient : client;
        c2.newCall(request).enqueue(new ResponseCallback(callback, request, 1));
    }

    /**
     * Defaulting bridge: when bit 4 of the mask is set, the token is dropped. The long client is
     * never used from here.
     */
    public static void postJson$default(String p, JSONObject body, String token, Function2 callback, int i) {
        if ((i & 4) != 0) {
            token = null;
        }
        postJson(p, body, token, false, callback);
    }

    /**
     * GET counterpart of postJson: it always uses the 40 s client and sends no body.
     */
    public static void get(String p, String token, Function2 callback) {
        Intrinsics.checkNotNullParameter(p, "path");
        Request.Builder b = new Request.Builder();
        b.url(baseUrl + p);
        if (token != null) {
            b.header("Authorization", "Bearer ".concat(token));
        }
        Request request = b.build();
        client.newCall(request).enqueue(new ResponseCallback(callback, request, 1));
    }
}
