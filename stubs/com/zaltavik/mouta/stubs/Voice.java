package com.zaltavik.mouta.stubs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * VOICE STAND-IN for wss://voice.example/live. It is NO SPEECH AI: it hears only levels and
 * durations. Kozi's "voice" is either the user's own utterance played back (free talk) or a
 * buzz of one tone per syllable of a known text (dialogue lines, exam prompts).
 *
 * Handshake (HTTP upgrade on /live): Authorization "Bearer <session token>" must be the account's
 * current session, else 401 {"error":"unauthorized"} (with header "X-Kozi-Reason: replaced" when
 * a newer login replaced that token). 409 {"error":"account_in_use"} when the account already has
 * an open socket with another X-Session-Id (the same X-Session-Id takes the old socket over; the
 * old one is closed with 4000). X-Duo-Room naming a room that is gone, left, or not the user's:
 * 410 {"error":"room_gone"}. Read: X-Session-Id, X-Voice (male/female: buzz pitch), X-Level,
 * X-Resume-Handle (restores the dialogue line / exam of that handle). X-Last-Seq, X-Speed,
 * X-Personality, X-Spicy are accepted and unused; no seq numbers are sent.
 *
 * Client to server:
 *   binary  IMA-ADPCM packet exactly as AudioTask writes it: int16 LE first sample, 1 byte step
 *           index, then 4-bit codes (even sample = low nibble), PCM16 mono 16 kHz. Counted and
 *           heard only after "start".
 *   {"type":"start"}                  begin (resent after each reconnect)
 *   {"type":"dialog_start","title","roles":{A,B},"userRole":"A"|"B","lines":[{role,text}]}
 *                                     Kozi speaks the lines of the other role, in order, each
 *                                     after the user's line before it (silence ends the user's line)
 *   {"type":"exam_start","id":"<exam id from POST /exam/create>"}   initial message of the exam
 *   {"type":"settings","voice","personality","speed","level","spicy"}
 *   {"type":"played"}                 the client played Kozi's audio: the server sends turn_end
 *   {"type":"exam_done"}              the user ends the current exam step
 *   close 1000                        stop (in a duo exam before its end: leaves the room)
 * Server to client:
 *   binary  Kozi's audio: PCM16 LE mono 24 kHz, frames of at most 4800 bytes (100 ms)
 *   {"type":"resume","handle":"<h>"}  after open and each turn: send back as X-Resume-Handle
 *   {"type":"transcript","text":"<t>"}  caption chunk of Kozi's turn (sent before its audio) ->
 *                                     onCaption(text)
 *   {"type":"turn_end"}               Kozi's turn is over (on "played", or audio length + 1.5 s)
 *                                     -> onCaption(null)
 *   {"type":"mood","mood":"laugh"}    the user's utterance was 3+ short bursts ("ha ha ha")
 *   {"type":"keepalive"}              every 10 s (the client watchdog wants traffic within 20 s)
 *   {"type":"quota","source":"free"|"trial_over"|"paid","usedSeconds":n,"allowanceSeconds":n}
 *                                     the day's allowance is spent; then close 4002 "quota"
 *                                     (suggested: onError("quota:" + source))
 *   {"type":"error","error":"unauthorized","reason":"replaced"|"ended"}  then close 4001
 *                                     (the token was replaced by a newer login, or logged out /
 *                                     suspended: handle like a 401)
 *   {"type":"error","error":"<code>"} other failures (unknown_exam), socket stays open
 *   exam events: {"type":"exam_step","teil","kind":"prompt"|"listen"|"duo","actor":"kozi"|null,
 *     "index","total","hint","maxMs"}; {"type":"duo_wait"}; {"type":"duo_go"};
 *     {"type":"caption","who":"you"|"partner"|"kozi"}; {"type":"exam_grading"};
 *     {"type":"exam_result","result","transkript"}; {"type":"exam_end"}; {"type":"exam_error"};
 *     {"type":"partner_left"} (duo partner left the room). "language_warning" is never sent.
 * Seconds counted: every uplink second after "start" (session time) goes to the day's usage; the
 * allowance is Billing's. In a duo step each side's uplink is relayed to the other as 24 kHz audio.
 */
final class Voice {
    static final int[] STEPS = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
    static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};

    /** An exam made by POST /exam/create and run over the socket. */
    static final class Exam {
        String id, level, room, state = "new";
        final List<String> users = new ArrayList<>();
        final JSONArray teile = new JSONArray(), transkript = new JSONArray();
        final List<JSONObject> steps = new ArrayList<>();
        final Set<String> done = new HashSet<>();
        final Map<String, double[]> stats = new HashMap<>(); // "user:teil" -> {seconds, turns}
        int step = -1;
        JSONObject json, result;
        ScheduledFuture<?> timer;

        void addTeil(int t, String title, String topic, boolean duo) throws Exception {
            teile.put(new JSONObject().put("teil", t).put("title", title));
            String task = "Teil " + t + ": " + title + "." + (topic == null ? "" : " Ihr Thema: " + topic + ".");
            steps.add(new JSONObject().put("teil", t).put("kind", "prompt").put("actor", "kozi").put("hint", task));
            steps.add(new JSONObject().put("teil", t).put("kind", duo ? "duo" : "listen").put("actor", JSONObject.NULL)
                    .put("hint", duo ? "Sprechen Sie jetzt miteinander." : "Sprechen Sie jetzt.")
                    .put("maxMs", (duo ? 180_000 : 90_000) + 30_000L * Backend.LEVELS.indexOf(level)));
        }
    }

    /** What a resume handle restores. */
    static final class State {
        String user, mode = "talk", dialogText, userRole, exam;
        JSONArray lines;
        int line;
    }

    final class Conn extends WebSocketListener {
        final String user, token, session, room;
        State st;
        String handle, voice;
        WebSocket ws;
        boolean started, closed, speaking, turnPending, burstOn;
        ScheduledFuture<?> turnTimer;
        final ArrayDeque<short[]> preroll = new ArrayDeque<>();
        short[] utter = new short[16000];
        int len, loudRun, quietRun, bursts, pending;
        short[] frame = new short[320];
        double floor = 300, loudSq;
        int loudFrames;

        Conn(String user, String token, String session, String room) {
            this.user = user;
            this.token = token;
            this.session = session;
            this.room = room;
        }

        void send(JSONObject m) {
            if (ws != null && !closed) ws.send(m.toString());
        }

        void send(String type) throws Exception {
            send(new JSONObject().put("type", type));
        }

        @Override
        public void onOpen(WebSocket w, Response response) {
            locked(() -> {
                ws = w;
                sendHandle(this);
            });
        }

        @Override
        public void onMessage(WebSocket w, String text) {
            locked(() -> {
                if (!closed) text(this, new JSONObject(text));
            });
        }

        @Override
        public void onMessage(WebSocket w, ByteString bytes) {
            locked(() -> {
                if (!closed && started) audio(this, decode(bytes.toByteArray()));
            });
        }

        @Override
        public void onClosing(WebSocket w, int code, String reason) {
            w.close(1000, null);
            locked(() -> gone(this, code == 1000));
        }

        @Override
        public void onFailure(WebSocket w, Throwable t, Response r) {
            locked(() -> gone(this, false));
        }
    }

    final Backend b;
    final List<Conn> conns = new ArrayList<>();
    final Map<String, State> handles = new HashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-voice");
        t.setDaemon(true);
        return t;
    });

    Voice(Backend b) {
        this.b = b;
        timer.scheduleAtFixedRate(() -> locked(() -> {
            for (Conn c : conns) c.send("keepalive");
        }), 10, 10, TimeUnit.SECONDS);
    }

    interface Task {
        void run() throws Exception;
    }

    /** Runs under the backend's lock; a failure is printed and ends only this task. */
    void locked(Task t) {
        synchronized (b) {
            try {
                t.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ScheduledFuture<?> later(long ms, Task t) {
        return timer.schedule(() -> locked(t), ms, TimeUnit.MILLISECONDS);
    }

    static MockResponse refuse(int status, String code) throws Exception {
        return Backend.json(status, new JSONObject().put("error", code));
    }

    MockResponse upgrade(RecordedRequest r) {
        synchronized (b) {
            try {
                return accept(r);
            } catch (Exception e) {
                e.printStackTrace();
                return Backend.json(500, new JSONObject(Map.of("error", "server")));
            }
        }
    }

    MockResponse accept(RecordedRequest r) throws Exception {
        {
            String token = Backend.tokenOf(r);
            Backend.User u = b.userByToken(token);
            if (u == null) {
                MockResponse m = refuse(401, "unauthorized");
                return b.replaced.containsKey(token) ? m.setHeader("X-Kozi-Reason", "replaced") : m;
            }
            String sid = r.getHeader("X-Session-Id") == null ? UUID.randomUUID().toString() : r.getHeader("X-Session-Id");
            for (Conn c : conns) if (c.user.equals(u.id) && !c.session.equals(sid)) return refuse(409, "account_in_use");
            String roomId = r.getHeader("X-Duo-Room");
            if (roomId != null) {
                Backend.Room room = b.rooms.get(roomId);
                if (room == null || room.left || !(room.a.equals(u.id) || room.b.equals(u.id))) return refuse(410, "room_gone");
            }
            for (Conn c : new ArrayList<>(conns)) {
                if (c.user.equals(u.id)) {
                    c.closed = true;
                    conns.remove(c);
                    if (c.ws != null) c.ws.close(4000, "reconnected");
                }
            }
            Conn c = new Conn(u.id, token, sid, roomId);
            c.voice = r.getHeader("X-Voice");
            State st = handles.get(r.getHeader("X-Resume-Handle") == null ? "" : r.getHeader("X-Resume-Handle"));
            if (st != null && st.user.equals(u.id)) {
                c.handle = r.getHeader("X-Resume-Handle");
            } else {
                st = new State();
                st.user = u.id;
                c.handle = UUID.randomUUID().toString();
                handles.put(c.handle, st);
            }
            c.st = st;
            conns.add(c);
            u.lastSeen = System.currentTimeMillis();
            return new MockResponse().withWebSocketUpgrade(c);
        }
    }

    boolean inUse(String user) {
        for (Conn c : conns) if (c.user.equals(user)) return true;
        return false;
    }

    int connections() {
        return conns.size();
    }

    void revoke(String user, String token, String reason) throws Exception {
        for (Conn c : new ArrayList<>(conns)) {
            if (!c.user.equals(user) || !c.token.equals(token)) continue;
            c.send(new JSONObject().put("type", "error").put("error", "unauthorized").put("reason", reason));
            c.closed = true;
            conns.remove(c);
            if (c.ws != null) c.ws.close(4001, reason);
        }
    }

    void partnerLeft(Backend.Room room, String leaver) throws Exception {
        for (Conn c : conns) if (room.id.equals(c.room) && !c.user.equals(leaver)) c.send("partner_left");
        Exam e = room.exam == null ? null : b.exams.get(room.exam);
        if (e != null && e.timer != null && !e.state.equals("done")) e.timer.cancel(false);
    }

    void shutdown() {
        synchronized (b) {
            for (Conn c : conns) if (c.ws != null) c.ws.close(1001, "server stopping");
            conns.clear();
        }
        timer.shutdownNow();
    }

    void gone(Conn c, boolean stopped) throws Exception {
        if (!conns.remove(c)) return;
        c.closed = true;
        if (c.room == null) return;
        Exam e = c.st.exam == null ? null : b.exams.get(c.st.exam);
        if (e != null && e.state.equals("done")) return;
        Backend.User u = b.users.get(c.user);
        Task leave = () -> {
            if (!inUse(c.user) && c.room.equals(u.room)) b.leave(u);
        };
        if (stopped) leave.run();
        else later(10_000, leave);
    }

    void sendHandle(Conn c) throws Exception {
        c.send(new JSONObject().put("type", "resume").put("handle", c.handle));
    }

    // ---------------------------------------------------------------- messages

    void text(Conn c, JSONObject m) throws Exception {
        State st = c.st;
        switch (m.optString("type")) {
            case "start" -> {
                c.started = true;
                if (remaining(c) != null && remaining(c) <= 0) quota(c);
                else if (st.mode.equals("dialog")) dialogNext(c);
                else if (st.mode.equals("exam")) examStart(c);
            }
            case "dialog_start" -> {
                String text = m.toString();
                if (!text.equals(st.dialogText)) {
                    st.mode = "dialog";
                    st.dialogText = text;
                    st.lines = m.optJSONArray("lines") == null ? new JSONArray() : m.getJSONArray("lines");
                    st.userRole = m.optString("userRole", "A");
                    st.line = 0;
                    c.turnPending = false;
                    c.speaking = false;
                    if (c.started) dialogNext(c);
                }
            }
            case "exam_start" -> {
                Exam e = b.exams.get(m.optString("id"));
                if (e == null || !e.users.contains(c.user)) {
                    c.send(new JSONObject().put("type", "error").put("error", "unknown_exam"));
                    c.send("exam_error");
                    return;
                }
                st.mode = "exam";
                st.exam = e.id;
                if (c.started) examStart(c);
            }
            case "settings" -> c.voice = m.optString("voice", c.voice);
            case "played" -> endTurn(c);
            case "exam_done" -> {
                Exam e = exam(c);
                if (e == null || e.step < 0 || e.step >= e.steps.size() || e.steps.get(e.step).optString("kind").equals("prompt")) return;
                e.done.add(c.user);
                if (e.done.size() >= (e.room == null ? 1 : 2)) advance(e);
            }
            default -> {
            }
        }
    }

    Long remaining(Conn c) throws Exception {
        return b.billing.remaining(b.users.get(c.user));
    }

    void quota(Conn c) throws Exception {
        Backend.User u = b.users.get(c.user);
        Long a = b.billing.allowance(u);
        c.send(new JSONObject().put("type", "quota").put("source", b.billing.quotaSource(u))
                .put("usedSeconds", b.billing.usedToday(u)).put("allowanceSeconds", a == null ? JSONObject.NULL : a));
        c.started = false;
        if (c.ws != null) c.ws.close(4002, "quota");
    }

    // ---------------------------------------------------------------- audio in

    static short[] decode(byte[] p) {
        if (p.length < 3) return new short[0];
        short[] out = new short[(p.length - 3) * 2];
        int pred = (short) ((p[0] & 255) | (p[1] << 8)), idx = Math.max(0, Math.min(88, p[2]));
        for (int i = 0; i < out.length; i++) {
            int code = (p[3 + i / 2] >> ((i & 1) * 4)) & 15, step = STEPS[idx], d = step >> 3;
            if ((code & 4) != 0) d += step;
            if ((code & 2) != 0) d += step >> 1;
            if ((code & 1) != 0) d += step >> 2;
            pred = Math.max(-32768, Math.min(32767, pred + ((code & 8) != 0 ? -d : d)));
            idx = Math.max(0, Math.min(88, idx + INDEX[code & 7]));
            out[i] = (short) pred;
        }
        return out;
    }

    void audio(Conn c, short[] pcm) throws Exception {
        Backend.User u = b.users.get(c.user);
        long ms = pcm.length * 1000L / 16000;
        u.usedMs.merge(Billing.today(), ms, Long::sum);
        u.totalMs += ms;
        u.lastSeen = System.currentTimeMillis();
        Long rem = remaining(c);
        if (rem != null && rem <= 0) {
            quota(c);
            return;
        }
        Exam e = exam(c);
        if (e != null && e.room != null && e.step >= 0 && e.step < e.steps.size() && e.steps.get(e.step).optString("kind").equals("duo")) {
            byte[] relay = pcm24(resample(pcm, pcm.length));
            for (Conn o : conns) if (o != c && o.ws != null && e.id.equals(o.st.exam)) o.ws.send(ByteString.of(relay));
        }
        for (short s : pcm) {
            c.frame[c.pending++] = s;
            if (c.pending == 320) {
                c.pending = 0;
                frame(c, c.frame.clone());
            }
        }
    }

    /** Level-based speech detection on 20 ms frames: 3 loud frames start, 700 ms quiet ends. */
    void frame(Conn c, short[] f) throws Exception {
        double sq = 0;
        for (short s : f) sq += (double) s * s;
        double rms = Math.sqrt(sq / f.length), thr = Math.max(500, c.floor * 3);
        boolean loud = rms > thr;
        if (!c.speaking) {
            if (!loud) c.floor = c.floor * 0.95 + rms * 0.05;
            c.preroll.add(f);
            if (c.preroll.size() > 10) c.preroll.removeFirst();
            c.loudRun = loud ? c.loudRun + 1 : 0;
            if (c.loudRun < 3) return;
            c.speaking = true;
            c.len = 0;
            c.bursts = 1;
            c.burstOn = true;
            c.quietRun = 0;
            c.loudSq = 0;
            c.loudFrames = 0;
            for (short[] p : c.preroll) append(c, p);
            c.preroll.clear();
            speechStart(c);
            return;
        }
        append(c, f);
        if (loud) {
            if (!c.burstOn) c.bursts++;
            c.burstOn = true;
            c.quietRun = 0;
            c.loudSq += sq;
            c.loudFrames++;
        } else if (++c.quietRun >= 3) {
            c.burstOn = false;
        }
        if (c.quietRun >= 35 || c.len >= 16000 * 20) {
            c.speaking = false;
            heard(c, java.util.Arrays.copyOf(c.utter, Math.max(320, c.len - c.quietRun * 320)));
        }
    }

    static void append(Conn c, short[] f) {
        if (c.len + f.length > c.utter.length) c.utter = java.util.Arrays.copyOf(c.utter, c.utter.length * 2);
        System.arraycopy(f, 0, c.utter, c.len, f.length);
        c.len += f.length;
    }

    void speechStart(Conn c) throws Exception {
        Exam e = exam(c);
        if (e == null) return;
        c.send(new JSONObject().put("type", "caption").put("who", "you"));
        for (Conn o : conns) if (o != c && e.id.equals(o.st.exam)) o.send(new JSONObject().put("type", "caption").put("who", "partner"));
    }

    /** One utterance heard: reply by mode. */
    void heard(Conn c, short[] u) throws Exception {
        double sec = u.length / 16000.0, db = 20 * Math.log10(Math.sqrt(c.loudSq / Math.max(1, c.loudFrames * 320)) / 32768);
        endTurn(c);
        State st = c.st;
        if (st.mode.equals("exam")) {
            Exam e = exam(c);
            if (e == null || e.step < 0 || e.step >= e.steps.size()) return;
            int teil = e.steps.get(e.step).optInt("teil");
            double[] s = e.stats.computeIfAbsent(c.user + ":" + teil, k -> new double[3]);
            s[0] += sec;
            s[1]++;
            e.transkript.put(new JSONObject().put("who", "candidate").put("user", b.users.get(c.user).publicId).put("teil", teil)
                    .put("text", String.format(Locale.GERMAN, "(%.1f s gesprochen)", sec)));
        } else if (st.mode.equals("dialog")) {
            if (st.line < st.lines.length() && st.lines.getJSONObject(st.line).optString("role").equals(st.userRole)) st.line++;
            dialogNext(c);
        } else {
            boolean laugh = c.bursts >= 3 && sec < 3 && sec / c.bursts < 0.4;
            if (laugh) c.send(new JSONObject().put("type", "mood").put("mood", "laugh"));
            String caption = String.format(Locale.GERMAN, "%sIch habe %.1f Sekunden gehört, %d Silben, Pegel %.0f dB. "
                    + "(Stand-in, keine Sprach-KI: du hörst dich selbst.) ", laugh ? "Haha! " : "", sec, c.bursts, db);
            speak(c, caption, resample(u, u.length));
        }
    }

    // ---------------------------------------------------------------- audio out

    static short[] resample(short[] in, int n) {
        short[] out = new short[n * 3 / 2];
        for (int j = 0; j < out.length; j++) {
            double pos = j * 2 / 3.0;
            int i = (int) pos;
            double f = pos - i;
            int a = in[Math.min(i, n - 1)], z = in[Math.min(i + 1, n - 1)];
            out[j] = (short) Math.round(a + (z - a) * f);
        }
        return out;
    }

    static byte[] pcm24(short[] s) {
        byte[] out = new byte[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            out[2 * i] = (byte) s[i];
            out[2 * i + 1] = (byte) (s[i] >> 8);
        }
        return out;
    }

    /** A buzz at 24 kHz: one 150 ms tone per syllable of the text, pauses at words and sentences. */
    static short[] buzz(String text, boolean female) {
        List<Short> out = new ArrayList<>();
        double f0 = female ? 210 : 125;
        String[] words = text.trim().split("\\s+");
        for (int w = 0; w < words.length; w++) {
            int syl = Math.max(1, words[w].toLowerCase(Locale.GERMAN).split("[aeiouyäöü]+", -1).length - 1);
            for (int s = 0; s < syl; s++) {
                double f = f0 * (1 + 0.08 * Math.sin(w + s)) * (words[w].endsWith("?") && s == syl - 1 ? 1.25 : 1);
                for (int i = 0; i < 3600; i++) {
                    double t = i / 24000.0, env = Math.min(1, Math.min(t / 0.02, (0.15 - t) / 0.03)), v = 0;
                    for (int k = 1; k <= 4; k++) v += Math.sin(2 * Math.PI * k * f * t) / k;
                    out.add((short) (7000 * env * v));
                }
                for (int i = 0; i < 840; i++) out.add((short) 0);
            }
            int gap = words[w].matches(".*[.!?:]$") ? 6000 : 1900;
            for (int i = 0; i < gap; i++) out.add((short) 0);
        }
        short[] a = new short[out.size()];
        for (int i = 0; i < a.length; i++) a[i] = out.get(i);
        return a;
    }

    /** Kozi's turn: caption, then audio frames; turn_end follows on "played" or a timer. */
    void speak(Conn c, String text, short[] pcm24) throws Exception {
        c.send(new JSONObject().put("type", "transcript").put("text", text));
        byte[] bytes = pcm24(pcm24);
        for (int i = 0; i < bytes.length && !c.closed; i += 4800) {
            c.ws.send(ByteString.of(bytes, i, Math.min(4800, bytes.length - i)));
        }
        c.turnPending = true;
        if (c.turnTimer != null) c.turnTimer.cancel(false);
        c.turnTimer = later(pcm24.length / 24 + 1500, () -> endTurn(c));
    }

    void endTurn(Conn c) throws Exception {
        if (!c.turnPending) return;
        c.turnPending = false;
        c.send("turn_end");
        sendHandle(c);
    }

    // ---------------------------------------------------------------- dialogue

    void dialogNext(Conn c) throws Exception {
        State st = c.st;
        StringBuilder text = new StringBuilder();
        while (st.line < st.lines.length() && !st.lines.getJSONObject(st.line).optString("role").equals(st.userRole)) {
            text.append(st.lines.getJSONObject(st.line++).optString("text")).append(' ');
        }
        if (text.length() > 0) speak(c, text.toString(), buzz(text.toString(), "female".equals(c.voice)));
    }

    // ---------------------------------------------------------------- exam

    Exam exam(Conn c) {
        return c.st.exam == null ? null : b.exams.get(c.st.exam);
    }

    void examStart(Conn c) throws Exception {
        Exam e = exam(c);
        if (e == null) return;
        if (e.room != null) {
            int ready = 0;
            for (Conn o : conns) if (e.id.equals(o.st.exam) && o.started) ready++;
            if (ready < 2) {
                c.send("duo_wait");
                return;
            }
            for (Conn o : conns) if (e.id.equals(o.st.exam)) o.send("duo_go");
        }
        if (e.step < 0) advance(e);
        else if (e.step < e.steps.size()) step(c, e);
    }

    void step(Conn c, Exam e) throws Exception {
        JSONObject s = new JSONObject(e.steps.get(e.step).toString()).put("type", "exam_step").put("index", e.step).put("total", e.steps.size());
        c.send(s);
        if (s.optString("kind").equals("prompt")) {
            c.send(new JSONObject().put("type", "caption").put("who", "kozi"));
            speak(c, s.getString("hint"), buzz(s.getString("hint"), "female".equals(c.voice)));
        }
    }

    void advance(Exam e) throws Exception {
        if (e.timer != null) e.timer.cancel(false);
        e.done.clear();
        e.step++;
        e.state = "running";
        List<Conn> in = new ArrayList<>();
        for (Conn o : conns) if (e.id.equals(o.st.exam)) in.add(o);
        if (e.step >= e.steps.size()) {
            e.state = "grading";
            for (Conn o : in) o.send("exam_grading");
            later(2000, () -> {
                AiStandIn.grade(e);
                for (Conn o : conns) {
                    if (!e.id.equals(o.st.exam)) continue;
                    o.send(new JSONObject().put("type", "exam_result").put("result", e.result).put("transkript", e.transkript));
                    o.send("exam_end");
                }
            });
            return;
        }
        JSONObject s = e.steps.get(e.step);
        if (s.optString("kind").equals("prompt")) {
            e.transkript.put(new JSONObject().put("who", "kozi").put("teil", s.optInt("teil")).put("text", s.optString("hint")));
        }
        for (Conn o : in) step(o, e);
        long wait = s.optString("kind").equals("prompt") ? buzz(s.optString("hint"), false).length / 24 + 1500 : s.optLong("maxMs");
        int at = e.step;
        e.timer = later(wait, () -> {
            if (e.step == at && !e.state.equals("done")) advance(e);
        });
    }
}
