package app.ui;

import android.os.Handler;
import android.os.Looper;

import A.h_2;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import l.p_2;
import m.d_2;
import net.ResponseCallback;
import org.json.JSONObject;
import s.a_2;
import s.c_2;
import s.e_2;
import t.q_2;
import t.r_2;
import t.s_2;
import t.u_2;
import u.b_2;
import x.j;

/**
 * Request paths are appended to baseUrl by plain string concatenation.
 */
public final class Api {
    // HTTP base URL derived from the websocket endpoint
    public static final String baseUrl = e_2.N("wss://".concat("backend.example/live").replaceFirst("wss://", "https://"), "/live");
    public static final s_2 client;
    public static final Handler mainHandler;
    public static final s_2 longClient;
    public static final q_2 jsonType;

    static {
        // longClient is built from a builder taken from client, with only the 40 s timeout raised
        // to 150 s.
        r_2 b = new r_2();
        b.v = b_2.b(15L, TimeUnit.SECONDS);
        b.a(40L, TimeUnit.SECONDS);
        s_2 okHttpClient = new s_2(b);
        client = okHttpClient;
        r_2 b2 = okHttpClient.a();
        b2.a(150L, TimeUnit.SECONDS);
        longClient = new s_2(b2);
        // Handler bound to the main looper, for posting results back to the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        jsonType = B.d_2.l("application/json");
    }

    public static void postJson(String p, JSONObject body, String token, boolean long_, p_2 callback) {
        u_2 b = new u_2();
        b.d(baseUrl + p);
        String json = body.toString();
        d_2.d(json, "toString(...)");
        Charset charset = a_2.a;
        q_2 mt = jsonType;
        Charset charset2 = charset;
        // If the JSON media type has no charset, "; charset=utf-8" is appended and the type is
        // parsed again. A failed parse leaves the type null, and the body then uses a_2.a.
        if (mt != null) {
            Charset c = mt.a(null);
            if (c == null) {
                String str = mt + "; charset=utf-8";
                d_2.e(str, "<this>");
                q_2 mt2 = null;
                try {
                    mt2 = B.d_2.l(str);
                } catch (IllegalArgumentException unused) {
                }
                charset2 = charset;
                mt = mt2;
            } else {
                charset2 = c;
            }
        }
        byte[] bytes = json.getBytes(charset2);
        d_2.d(bytes, "this as java.lang.String).getBytes(charset)");
        int length = bytes.length;
        b_2.c(bytes.length, 0, length);
        b.c("POST", new c_2(mt, length, bytes, 0));
        // A null token sends no Authorization header.
        if (token != null) {
            b.b("Authorization", "Bearer ".concat(token));
        }
        h_2 request = b.a();
        // long_ selects the 150 s client.
        s_2 c2 = long_ ? longClient : client;
        c2.getClass();
        new j(c2, request, false).e(new ResponseCallback(callback, request, 1));
    }

    /**
     * Bit value 4 in i drops the token to null. long_ is always false on this path.
     */
    public static void postJson$default(String p, JSONObject body, String token, p_2 callback, int i) {
        if ((i & 4) != 0) {
            token = null;
        }
        postJson(p, body, token, false, callback);
    }

    /**
     * GET requests always use the default client, never longClient.
     */
    public static void get(String p, String token, p_2 callback) {
        d_2.e(p, "path");
        u_2 b = new u_2();
        b.d(baseUrl + p);
        if (token != null) {
            b.b("Authorization", "Bearer ".concat(token));
        }
        h_2 request = b.a();
        s_2 c = client;
        c.getClass();
        new j(c, request, false).e(new ResponseCallback(callback, request, 1));
    }
}
