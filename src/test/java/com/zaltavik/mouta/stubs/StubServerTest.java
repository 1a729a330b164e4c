package com.zaltavik.mouta.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server over plain OkHttp: the sign-up run, then one voice exchange. */
public class StubServerTest {
    final OkHttpClient http = new OkHttpClient();
    StubServer server;
    int status;

    @Before
    public void start() throws Exception {
        server = new StubServer().start();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    JSONObject call(String path, String token, JSONObject body) throws Exception {
        Request.Builder b = new Request.Builder().url(server.url() + path);
        if (body != null) b.post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")));
        if (token != null) b.header("Authorization", "Bearer " + token);
        try (Response r = http.newCall(b.build()).execute()) {
            status = r.code();
            return new JSONObject(r.body().string());
        }
    }

    String signUp(String email) throws Exception {
        JSONObject creds = new JSONObject().put("email", email).put("password", "geheim123").put("device", "d-" + email);
        call("/auth/register", null, creds);
        assertEquals(200, status);
        assertEquals("not_verified", call("/auth/login", null, creds).optString("error"));
        String code = server.lastCode(email);
        assertTrue(code.matches("\\d{6}"));
        call("/auth/verify", null, new JSONObject().put("email", email).put("code", code));
        assertEquals(200, status);
        JSONObject login = call("/auth/login", null, creds);
        assertEquals(200, status);
        return login.getString("token");
    }

    @Test
    public void registerVerifyLoginAndBillingStatus() throws Exception {
        String token = signUp("ana@example.org");
        JSONObject billing = call("/billing/status", token, null);
        assertEquals(200, status);
        assertEquals("free", billing.getString("kind"));
        assertEquals(600, billing.getInt("remainingSeconds"));
        assertEquals(3, billing.getJSONArray("plans").length());
        assertTrue(call("/billing/checkout", token, new JSONObject().put("plan", "h1")).getString("url").startsWith("https://"));
        assertEquals("free", call("/billing/status", token, null).getString("kind"));
        assertTrue(call("/account/me", token, null).getString("id").matches("KZ-[A-Z0-9]{6}"));
        call("/account/me", "nope", null);
        assertEquals(401, status);
    }

    /** Packs PCM16 samples as AudioTask does: first sample, step index 0, 4-bit codes. */
    static byte[] adpcm(short[] pcm, int from, int n) {
        byte[] p = new byte[(n + 1) / 2 + 3];
        int pred = pcm[from], idx = 0;
        p[0] = (byte) pred;
        p[1] = (byte) (pred >> 8);
        for (int i = 0; i < n; i++) {
            int delta = pcm[from + i] - pred, step = Voice.STEPS[idx], code = delta < 0 ? 8 : 0, abs = Math.abs(delta);
            if (abs >= step) { code |= 4; abs -= step; }
            if (abs >= step >> 1) { code |= 2; abs -= step >> 1; }
            if (abs >= step >> 2) code |= 1;
            int d = step >> 3;
            if ((code & 4) != 0) d += step;
            if ((code & 2) != 0) d += step >> 1;
            if ((code & 1) != 0) d += step >> 2;
            pred = Math.max(-32768, Math.min(32767, pred + ((code & 8) != 0 ? -d : d)));
            idx = Math.max(0, Math.min(88, idx + Voice.INDEX[code & 7]));
            p[3 + i / 2] |= (byte) ((i & 1) == 1 ? code << 4 : code);
        }
        return p;
    }

    @Test
    public void voiceAnswersWithWhatItHeard() throws Exception {
        String token = signUp("ben@example.org");
        LinkedBlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
        AtomicInteger audioBytes = new AtomicInteger();
        WebSocket ws = http.newWebSocket(new Request.Builder().url(server.wsUrl())
                .header("Authorization", "Bearer " + token).header("X-Session-Id", "s1").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket w, String text) {
                try {
                    events.add(new JSONObject(text));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onMessage(WebSocket w, ByteString bytes) {
                audioBytes.addAndGet(bytes.size());
            }
        });
        ws.send("{\"type\":\"start\"}");
        short[] pcm = new short[32000]; // 1 s of a 300 Hz tone, then 1 s of silence, at 16 kHz
        for (int i = 0; i < 16000; i++) pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 300 * i / 16000.0));
        for (int i = 0; i < pcm.length; i += 640) ws.send(ByteString.of(adpcm(pcm, i, 640)));
        JSONObject caption = null;
        for (JSONObject e; (e = events.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (e.getString("type").equals("transcript")) {
                caption = e;
                break;
            }
        }
        assertNotNull(caption);
        assertTrue(caption.getString("text"), caption.getString("text").contains("1,0 Sekunden"));
        for (int i = 0; i < 50 && audioBytes.get() < 48000; i++) Thread.sleep(100);
        assertTrue("audio " + audioBytes.get(), audioBytes.get() >= 48000 && audioBytes.get() < 60000);
        assertEquals("audio_end", events.poll(5, TimeUnit.SECONDS).getString("type"));
        ws.send("{\"type\":\"played\"}");
        JSONObject end = events.poll(5, TimeUnit.SECONDS);
        assertEquals("turn_end", end.getString("type"));
        ws.close(1000, null);
        assertEquals(2, call("/billing/status", token, null).getInt("usedSeconds"));
    }
}
