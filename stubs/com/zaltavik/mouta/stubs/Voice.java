package com.zaltavik.mouta.stubs;

import static com.zaltavik.mouta.stubs.Backend.o;

import java.util.*;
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
 * durations. Kozi's voice is the user's own utterance played back (free talk), or a buzz of one
 * tone per syllable of a known text (dialogue lines, exam prompts).
 *
 * Handshake on /live: "Authorization: Bearer <token>" must be the account's session, else 401
 * {"error":"unauthorized"} (+ "X-Kozi-Reason: replaced" if a newer login took it); 409
 * {"error":"account_in_use"} if the account has a socket open under another X-Session-Id (the
 * same id takes it over; the old one is closed 4000); 410 {"error":"room_gone"} if X-Duo-Room is
 * gone, left or not the user's. Used: X-Session-Id, X-Voice, X-Resume-Handle, X-Duo-Room; the
 * other X-* headers are accepted and unused (no seq numbers).
 * Client to server:
 *  binary: one IMA-ADPCM packet as AudioTask writes it (PCM16 mono 16 kHz); used after "start".
 *  {"type":"start"}: begin (sent again after a reconnect).
 *  {"type":"dialog_start","title","roles","userRole","lines":[{role,text}]}: Kozi speaks the other
 *    role's lines in order, each after the user's line before it (speech, then 0.7 s of silence).
 *    Resent unchanged after a reconnect it keeps the place; a new one first ends a running turn.
 *  {"type":"exam_start","id":"<id of POST /exam/create>"}: the exam's initial message.
 *  {"type":"settings","voice",...}: the voice sets the buzz pitch.
 *  {"type":"played"}: Kozi's audio was played -> turn_end.
 *  {"type":"exam_done"}: the user ends the exam step (a duo step ends when both did).
 *  close 1000: stop (in a duo exam before its end: leaves the room).
 * Server to client:
 *  binary: Kozi's audio, PCM16 LE mono 24 kHz, frames of at most 4800 bytes (100 ms).
 *  {"type":"resume","handle":h}: after open and each turn; send h back as X-Resume-Handle.
 *  {"type":"transcript","text":t}: caption of Kozi's turn, before its audio -> onCaption(t).
 *  {"type":"audio_end"}: after a turn's last audio frame -> the player drains, then sends "played".
 *  {"type":"turn_end"}: on "played", or audio length + 1.5 s -> onCaption(null).
 *  {"type":"mood","mood":"laugh"}: the user's utterance was 3+ short bursts ("ha ha ha").
 *  {"type":"keepalive"}: every 10 s (the client's watchdog wants traffic within 20 s).
 *  {"type":"quota","source":"free"|"trial_over"|"paid","usedSeconds","allowanceSeconds"}: the
 *    day's allowance is spent; then close 4002 "quota". Listener: onError(source).
 *  {"type":"error","error":"unauthorized","reason":"replaced"|"ended"}, then close 4001: the token
 *    was replaced by a newer login or ended (logout, suspension); handle like a 401.
 *  {"type":"error","error":"unknown_exam"}, then {"type":"exam_error"}: bad exam_start.
 *  exam: {"type":"exam_step","teil","kind":"prompt"|"listen"|"duo","actor":"kozi"|null,"index",
 *    "total","hint","maxMs","sheet":{"teil","titel"} (the part's chosen topic) or null}, "duo_wait",
 *    "duo_go", {"type":"caption","who":"you"|"partner"|"kozi"},
 *    "exam_grading", {"type":"exam_result","result","transkript"}, "exam_end", "partner_left".
 *    Result and transkript are the recipient's (AiStandIn.grade; transkript lines {who:"you"|
 *    "partner"|"kozi", teil, text}), the same as GET /exam/result gives it.
 *  {"type":"language_warning"}: the stand-in can't tell languages; it counts an utterance in an
 *    answer step (listen/duo) of more than 2 s with fewer than 2 syllable-like bursts (one long
 *    unbroken sound: a hum, a held vowel) as not German-like speech; at most one per user and step.
 * Every uplink second after "start" counts as used (session time) against Billing's allowance.
 * In a duo step each side's uplink is relayed to the other as 24 kHz audio.
 */
final class Voice {
  static final int[] STEPS = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
  static final int[] INDEX = {-1, -1, -1, -1, 2, 4, 6, 8};

  /** An exam of POST /exam/create: per part a Kozi prompt step, then a step for the user(s). */
  static final class Exam {
    final String id, level, room;
    String state = "new";
    final List<String> users = new ArrayList<>();
    final JSONArray teile = new JSONArray(), lines = new JSONArray(); // lines: {who: user id or "kozi", teil, text}
    final List<JSONObject> steps = new ArrayList<>();
    final Set<String> done = new HashSet<>(), warned = new HashSet<>(); // warned: "user:step"
    final Map<String, double[]> stats = new HashMap<>(); // "user:teil" -> {seconds, turns, bursts, longest pause, reaction or -1}
    final Map<Integer, String> models = new HashMap<>(); // teil -> model sentence
    final Map<String, JSONObject> results = new HashMap<>(); // user -> result
    int step = -1;
    JSONObject json;
    ScheduledFuture<?> timer;

    Exam(String id, String level, String room) {
      this.id = id;
      this.level = level;
      this.room = room;
    }

    void addTeil(int t, String title, String topic, String model) {
      teile.put(o("teil", t, "title", title, "topic", topic));
      models.put(t, model);
      steps.add(o("teil", t, "kind", "prompt", "actor", "kozi", "hint", "Teil " + t + ": " + title + "." + (topic == null ? "" : " Ihr Thema: " + topic + ".")));
      steps.add(o("teil", t, "kind", room == null ? "listen" : "duo", "actor", null, "hint", room == null ? "Sprechen Sie jetzt." : "Sprechen Sie jetzt miteinander.",
          "maxMs", (room == null ? 90_000 : 180_000) + 30_000L * Backend.LEVELS.indexOf(level), "sheet", topic == null ? null : o("teil", t, "titel", topic)));
    }

    /** The transcript as user reads it: own lines "you", the other candidate's "partner". */
    JSONArray transkript(String user) {
      JSONArray out = new JSONArray();
      for (int i = 0; i < lines.length(); i++) {
        JSONObject l = lines.optJSONObject(i);
        String who = l.optString("who");
        out.put(o("who", who.equals("kozi") ? who : who.equals(user) ? "you" : "partner", "teil", l.optInt("teil"), "text", l.optString("text")));
      }
      return out;
    }
  }

  /** What a resume handle restores. */
  static final class State {
    String user, mode = "talk", dialog, userRole, exam;
    JSONArray lines = new JSONArray();
    int line;
  }

  interface Task {
    void run();
  }

  final class Conn extends WebSocketListener {
    final String user, token, session, room, handle;
    final State st;
    final ArrayDeque<short[]> preroll = new ArrayDeque<>();
    String voice;
    WebSocket ws;
    boolean started, closed, speaking, burstOn, turnPending, first;
    ScheduledFuture<?> turnTimer;
    short[] utter = new short[16000], frame = new short[320];
    int len, loudRun, quietRun, bursts, pending, loudFrames, markStep = -1;
    long pos, mark; // uplink samples so far; end of the last utterance (or start) in exam step markStep
    double floor = 300, loudSq;

    Conn(String user, String token, String session, String room, String handle, State st) {
      this.user = user;
      this.token = token;
      this.session = session;
      this.room = room;
      this.handle = handle;
      this.st = st;
    }

    void send(JSONObject m) {
      if (ws != null && !closed) ws.send(m.toString());
    }

    void send(String type) {
      send(o("type", type));
    }

    @Override
    public void onOpen(WebSocket w, Response response) {
      locked(() -> {
        ws = w;
        send(o("type", "resume", "handle", handle));
      });
    }

    @Override
    public void onMessage(WebSocket w, String text) {
      locked(() -> {
        if (!closed) text(this, Backend.parse(text));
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
    timer.scheduleAtFixedRate(() -> locked(() -> conns.forEach(c -> c.send("keepalive"))), 10, 10, TimeUnit.SECONDS);
  }

  /** Runs under the backend's lock; a failure is printed and ends only this task. */
  void locked(Task t) {
    synchronized (b) {
      try {
        t.run();
      } catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  ScheduledFuture<?> later(long ms, Task t) {
    return timer.schedule(() -> locked(t), ms, TimeUnit.MILLISECONDS);
  }

  MockResponse upgrade(RecordedRequest r) {
    synchronized (b) {
      String token = Backend.tokenOf(r), sid = Objects.requireNonNullElse(r.getHeader("X-Session-Id"), token);
      Backend.User u = b.users.get(b.tokens.get(token));
      if (u == null) {
        MockResponse m = Backend.json(401, o("error", "unauthorized"));
        return b.replaced.containsKey(token) ? m.setHeader("X-Kozi-Reason", "replaced") : m;
      }
      for (Conn c : conns) if (c.user.equals(u.id) && !c.session.equals(sid)) return Backend.json(409, o("error", "account_in_use"));
      String roomId = r.getHeader("X-Duo-Room");
      Backend.Room room = b.rooms.get(roomId == null ? "" : roomId);
      if (roomId != null && (room == null || room.left || !u.id.equals(room.a) && !u.id.equals(room.b))) return Backend.json(410, o("error", "room_gone"));
      for (Conn c : new ArrayList<>(conns)) if (c.user.equals(u.id)) close(c, 4000, "reconnected");
      String handle = Objects.requireNonNullElse(r.getHeader("X-Resume-Handle"), "");
      State st = handles.get(handle);
      if (st == null || !st.user.equals(u.id)) {
        handles.put(handle = UUID.randomUUID().toString(), st = new State());
        st.user = u.id;
      }
      Conn c = new Conn(u.id, token, sid, roomId, handle, st);
      c.voice = r.getHeader("X-Voice");
      conns.add(c);
      u.lastSeen = System.currentTimeMillis();
      return new MockResponse().withWebSocketUpgrade(c);
    }
  }

  void close(Conn c, int code, String reason) {
    c.closed = true;
    conns.remove(c);
    if (c.ws != null) c.ws.close(code, reason);
  }

  boolean inUse(String user) {
    return conns.stream().anyMatch(c -> c.user.equals(user));
  }

  int connections() {
    return conns.size();
  }

  void revoke(String user, String token, String reason) {
    for (Conn c : new ArrayList<>(conns)) {
      if (!c.user.equals(user) || !c.token.equals(token)) continue;
      c.send(o("type", "error", "error", "unauthorized", "reason", reason));
      close(c, 4001, reason);
    }
  }

  void partnerLeft(Backend.Room room, String leaver) {
    for (Conn c : conns) if (room.id.equals(c.room) && !c.user.equals(leaver)) c.send("partner_left");
    Exam e = b.exams.get(room.exam == null ? "" : room.exam);
    if (e != null && e.timer != null) e.timer.cancel(false);
  }

  void shutdown() {
    synchronized (b) {
      new ArrayList<>(conns).forEach(c -> close(c, 1001, "server stopping"));
    }
    timer.shutdownNow();
  }

  /** A socket ended. In a duo before the exam's end: stop leaves the room; a drop, after 10 s. */
  void gone(Conn c, boolean stopped) {
    if (!conns.remove(c)) return;
    c.closed = true;
    Exam e = exam(c);
    Backend.User u = b.users.get(c.user);
    if (c.room == null || e != null && e.state.equals("done")) return;
    Task leave = () -> {
      if (!inUse(c.user) && c.room.equals(u.room)) b.leave(u);
    };
    if (stopped) leave.run();
    else later(10_000, leave);
  }

  void text(Conn c, JSONObject m) {
    State st = c.st;
    switch (m.optString("type")) {
      case "start" -> {
        c.started = true;
        Long rem = b.billing.remaining(b.users.get(c.user));
        if (rem != null && rem <= 0) quota(c);
        else if (st.mode.equals("dialog")) dialogNext(c);
        else if (st.mode.equals("exam")) examStart(c);
      }
      case "dialog_start" -> {
        if (m.toString().equals(st.dialog)) return;
        st.mode = "dialog";
        st.dialog = m.toString();
        st.lines = m.optJSONArray("lines") == null ? new JSONArray() : m.optJSONArray("lines");
        st.userRole = m.optString("userRole", "A");
        st.line = 0;
        endTurn(c); // an interrupted turn ends before the new dialogue's first
        c.speaking = false;
        if (c.started) dialogNext(c);
      }
      case "exam_start" -> {
        Exam e = b.exams.get(m.optString("id"));
        if (e == null || !e.users.contains(c.user)) {
          c.send(o("type", "error", "error", "unknown_exam"));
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
        if (e.done.size() >= e.users.size()) advance(e);
      }
      default -> {
      }
    }
  }

  void quota(Conn c) {
    Backend.User u = b.users.get(c.user);
    c.send(o("type", "quota", "source", b.billing.quotaSource(u), "usedSeconds", b.billing.usedToday(u), "allowanceSeconds", b.billing.allowance(u)));
    c.started = false;
    close(c, 4002, "quota");
  }

  /** Decodes one uplink packet as ExamUtils.decodeSample does. */
  static short[] decode(byte[] p) {
    short[] out = new short[Math.max(0, p.length - 3) * 2];
    int pred = p.length < 3 ? 0 : (short) ((p[0] & 255) | (p[1] << 8)), idx = p.length < 3 ? 0 : Math.max(0, Math.min(88, p[2]));
    for (int i = 0; i < out.length; i++) {
      int code = (p[3 + i / 2] >> ((i & 1) * 4)) & 15, step = STEPS[idx], d = step >> 3;
      if ((code & 4) != 0) d += step;
      if ((code & 2) != 0) d += step >> 1;
      if ((code & 1) != 0) d += step >> 2;
      out[i] = (short) (pred = Math.max(-32768, Math.min(32767, pred + ((code & 8) != 0 ? -d : d))));
      idx = Math.max(0, Math.min(88, idx + INDEX[code & 7]));
    }
    return out;
  }

  void audio(Conn c, short[] pcm) {
    Backend.User u = b.users.get(c.user);
    long ms = pcm.length / 16;
    u.usedMs.merge(Billing.today(), ms, Long::sum);
    u.totalMs += ms;
    u.lastSeen = System.currentTimeMillis();
    Long rem = b.billing.remaining(u);
    if (rem != null && rem <= 0) {
      quota(c);
      return;
    }
    Exam e = exam(c);
    if (e != null && e.room != null && e.step >= 0 && e.step < e.steps.size() && e.steps.get(e.step).optString("kind").equals("duo")) {
      ByteString relay = ByteString.of(pcm24(resample(pcm)));
      for (Conn o : conns) if (o != c && o.ws != null && e.id.equals(o.st.exam)) o.ws.send(relay);
    }
    for (short s : pcm) {
      c.frame[c.pending++] = s;
      if (c.pending == 320) {
        c.pending = 0;
        frame(c, c.frame.clone());
      }
    }
  }

  /** Speech detection on 20 ms frames by level: 3 loud frames start it, 0.7 s of quiet ends it. */
  void frame(Conn c, short[] f) {
    c.pos += f.length;
    double sq = 0;
    for (short s : f) sq += (double) s * s;
    boolean loud = Math.sqrt(sq / f.length) > Math.max(500, c.floor * 3);
    if (!c.speaking) {
      if (!loud) c.floor = c.floor * 0.95 + Math.sqrt(sq / f.length) * 0.05;
      c.preroll.add(f);
      if (c.preroll.size() > 10) c.preroll.removeFirst();
      c.loudRun = loud ? c.loudRun + 1 : 0;
      if (c.loudRun < 3) return;
      c.speaking = c.burstOn = true;
      c.len = c.quietRun = c.loudFrames = 0;
      c.bursts = 1;
      c.loudSq = 0;
      c.preroll.forEach(p -> append(c, p));
      c.preroll.clear();
      Exam e = exam(c);
      if (e == null) return;
      c.send(o("type", "caption", "who", "you"));
      for (Conn o : conns) if (o != c && e.id.equals(o.st.exam)) o.send(o("type", "caption", "who", "partner"));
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
      heard(c, Arrays.copyOf(c.utter, Math.max(320, c.len - c.quietRun * 320)));
    }
  }

  static void append(Conn c, short[] f) {
    if (c.len + f.length > c.utter.length) c.utter = Arrays.copyOf(c.utter, c.utter.length * 2);
    System.arraycopy(f, 0, c.utter, c.len, f.length);
    c.len += f.length;
  }

  /** One utterance heard: the reply depends on the mode. */
  void heard(Conn c, short[] u) {
    double sec = u.length / 16000.0, db = 10 * Math.log10(c.loudSq / Math.max(1, c.loudFrames * 320) / (32768.0 * 32768));
    State st = c.st;
    Exam e = exam(c);
    endTurn(c);
    if (st.mode.equals("exam") && e != null && e.step >= 0 && e.step < e.steps.size()) {
      JSONObject step = e.steps.get(e.step);
      double[] s = e.stats.computeIfAbsent(c.user + ":" + step.optInt("teil"), k -> new double[] {0, 0, 0, 0, -1});
      s[0] += sec;
      s[1]++;
      s[2] += c.bursts;
      if (!step.optString("kind").equals("prompt") && c.markStep == e.step) {
        double gap = Math.max(0, c.pos - c.len - c.mark) / 16000.0;
        if (!c.first) s[3] = Math.max(s[3], gap);
        else if (s[4] < 0) s[4] = gap;
        c.first = false;
        c.mark = c.pos - c.quietRun * 320L;
        if (sec > 2 && c.bursts < 2 && e.warned.add(c.user + ":" + e.step)) c.send("language_warning");
      }
      e.lines.put(o("who", c.user, "teil", step.optInt("teil"), "text", String.format(Locale.GERMAN, "(%.1f s gesprochen, %d %s)", sec, c.bursts, c.bursts == 1 ? "Silbe" : "Silben")));
    } else if (st.mode.equals("dialog")) {
      if (st.line < st.lines.length() && st.lines.optJSONObject(st.line).optString("role").equals(st.userRole)) st.line++;
      dialogNext(c);
    } else if (st.mode.equals("talk")) {
      boolean laugh = c.bursts >= 3 && sec < 3 && sec / c.bursts < 0.4;
      if (laugh) c.send(o("type", "mood", "mood", "laugh"));
      speak(c, String.format(Locale.GERMAN, "%sIch habe %.1f Sekunden gehört, %d Silben, Pegel %.0f dB. (Stand-in, keine Sprach-KI: du hörst dich selbst.) ",
          laugh ? "Haha! " : "", sec, c.bursts, db), resample(u));
    }
  }

  /** 16 kHz to 24 kHz by linear interpolation. */
  static short[] resample(short[] in) {
    short[] out = new short[in.length * 3 / 2];
    for (int j = 0; j < out.length; j++) {
      int i = j * 2 / 3, a = in[i], z = in[Math.min(i + 1, in.length - 1)];
      out[j] = (short) (a + (z - a) * (j * 2 % 3) / 3);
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

  /** 24 kHz buzz: a 150 ms tone per syllable, pauses between words and after sentences. */
  static short[] buzz(String text, boolean female) {
    short[] out = new short[24000];
    int n = 0;
    String[] words = text.trim().split("\\s+");
    for (int w = 0; w < words.length; w++) {
      int syl = Math.max(1, words[w].toLowerCase(Locale.GERMAN).split("[aeiouyäöü]+", -1).length - 1);
      for (int s = 0; s < syl; s++) {
        double f = (female ? 210 : 125) * (1 + 0.08 * Math.sin(w + s)) * (words[w].endsWith("?") && s == syl - 1 ? 1.25 : 1);
        if (n + 30000 > out.length) out = Arrays.copyOf(out, out.length * 2);
        for (int i = 0; i < 3600; i++, n++) {
          double t = i / 24000.0, v = 0;
          for (int k = 1; k <= 4; k++) v += Math.sin(2 * Math.PI * k * f * t) / k;
          out[n] = (short) (7000 * v * Math.min(1, Math.min(t / 0.02, (0.15 - t) / 0.03)));
        }
        n += 840;
      }
      n += words[w].matches(".*[.!?:]") ? 6000 : 1900;
    }
    return Arrays.copyOf(out, n);
  }

  /** Kozi's turn: caption, then audio; turn_end follows on "played" or by timer. */
  void speak(Conn c, String text, short[] pcm) {
    c.send(o("type", "transcript", "text", text));
    byte[] bytes = pcm24(pcm);
    for (int i = 0; i < bytes.length && !c.closed; i += 4800) c.ws.send(ByteString.of(bytes, i, Math.min(4800, bytes.length - i)));
    c.send("audio_end");
    c.turnPending = true;
    if (c.turnTimer != null) c.turnTimer.cancel(false);
    c.turnTimer = later(pcm.length / 24 + 1500, () -> endTurn(c));
  }

  void endTurn(Conn c) {
    if (!c.turnPending) return;
    c.turnPending = false;
    c.send("turn_end");
    c.send(o("type", "resume", "handle", c.handle));
  }

  void dialogNext(Conn c) {
    State st = c.st;
    StringBuilder text = new StringBuilder();
    while (st.line < st.lines.length() && !st.lines.optJSONObject(st.line).optString("role").equals(st.userRole)) {
      text.append(st.lines.optJSONObject(st.line++).optString("text")).append(' ');
    }
    if (text.length() > 0) speak(c, text.toString(), buzz(text.toString(), "female".equals(c.voice)));
  }

  Exam exam(Conn c) {
    return b.exams.get(c.st.exam == null ? "" : c.st.exam);
  }

  /** In a duo both sides must have started (duo_wait, then duo_go); a reconnect gets the step again. */
  void examStart(Conn c) {
    Exam e = exam(c);
    if (e.room != null) {
      if (conns.stream().filter(o -> e.id.equals(o.st.exam) && o.started).count() < 2) {
        c.send("duo_wait");
        return;
      }
      for (Conn o : conns) if (e.id.equals(o.st.exam)) o.send("duo_go");
    }
    if (e.step < 0) advance(e);
    else if (e.step < e.steps.size()) step(c, e);
  }

  void step(Conn c, Exam e) {
    c.mark = c.pos;
    c.markStep = e.step;
    c.first = true;
    JSONObject s = Backend.put(Backend.parse(e.steps.get(e.step).toString()), "type", "exam_step", "index", e.step, "total", e.steps.size());
    c.send(s);
    if (!s.optString("kind").equals("prompt")) return;
    c.send(o("type", "caption", "who", "kozi"));
    speak(c, s.optString("hint"), buzz(s.optString("hint"), "female".equals(c.voice)));
  }

  /** Next step for all sides; after the last: grading, then result and end. */
  void advance(Exam e) {
    if (e.timer != null) e.timer.cancel(false);
    e.done.clear();
    e.state = ++e.step < e.steps.size() ? "running" : "grading";
    List<Conn> in = conns.stream().filter(o -> e.id.equals(o.st.exam)).toList();
    if (e.state.equals("grading")) {
      in.forEach(o -> o.send("exam_grading"));
      later(2000, () -> {
        AiStandIn.grade(e);
        // With the results out, a duo's room is over for both: leaving it later tells no one.
        if (e.room != null) for (String id : e.users) if (e.room.equals(b.users.get(id).room)) b.users.get(id).room = null;
        for (Conn o : conns) {
          if (!e.id.equals(o.st.exam)) continue;
          o.send(o("type", "exam_result", "result", e.results.get(o.user), "transkript", e.transkript(o.user)));
          o.send("exam_end");
        }
      });
      return;
    }
    JSONObject s = e.steps.get(e.step);
    boolean prompt = s.optString("kind").equals("prompt");
    if (prompt) e.lines.put(o("who", "kozi", "teil", s.optInt("teil"), "text", s.optString("hint")));
    in.forEach(o -> step(o, e));
    int at = e.step;
    e.timer = later(prompt ? buzz(s.optString("hint"), false).length / 24 + 1500 : s.optLong("maxMs"), () -> {
      if (e.step == at) advance(e);
    });
  }
}
