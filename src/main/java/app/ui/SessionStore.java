package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.StringsKt;

/**
 * One holder class for several small roles, chosen by the constructor: a
 * header name/value list, a set, a connection pool, a thread pool, the app
 * preferences, a live session's failure handling and list iteration.
 */
public final class SessionStore extends WebSocketListener implements Iterable {
  /** The wrapped object; its type depends on the constructor used. */
  public final Object store;

  public SessionStore(Object store) {
    this.store = store;
  }

  /**
   * Kind 4 gives the header list and kind 6 a set; any other kind builds a connection pool with
   * minutes as the unit.
   */
  public SessionStore(int kind) {
    switch (kind) {
      case 4:
        store = new ArrayList<>(20);
        return;
      case 6:
        store = new LinkedHashSet<>();
        return;
      default:
        {
          TimeUnit unit = TimeUnit.MINUTES;
          ConnectionPool pool = new ConnectionPool(5, 5L, unit);
          store = pool;
          return;
        }
    }
  }

  public SessionStore(Context context) {
    // Mode 0 is Context.MODE_PRIVATE, and PartnerStatusPoller reads the same "mouta" file.
    store = context.getSharedPreferences("mouta", 0);
  }

  public SessionStore(ThreadFactory threadFactory) {
    // No core threads, no upper bound, and idle threads end after 60 s. A SynchronousQueue holds
    // no tasks, so each task reuses an idle thread or starts a new one.
    store = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
  }

  /** Appends a header name and its trimmed value. */
  public void add(String name, String value) {
    // The list alternates name and value: even indexes hold names, odd indexes their values.
    ArrayList store = (ArrayList) this.store;
    store.add(name);
    store.add(StringsKt.trim(value).toString());
  }

  public Headers build() {
    return Headers.of((String[]) ((ArrayList) store).toArray(new String[0]));
  }

  /** The stored dialog level, or the settings level when none is stored. */
  public String getDialogLevel() {
    String string = ((SharedPreferences) store).getString("dialog_level", null);
    // With no stored dialog level, the settings level is used, which is "B1" when unset.
    return string == null ? getSettings().level : string;
  }

  public String getSessionToken() {
    return ((SharedPreferences) store).getString("session_token", null);
  }

  public String getTranslation() {
    String string = ((SharedPreferences) store).getString("translation", "off");
    Intrinsics.checkNotNull(string);
    return string;
  }

  public UserSettings getSettings() {
    SharedPreferences store = (SharedPreferences) this.store;
    boolean transcription = store.getBoolean("transcription", false);
    String personality = store.getString("personality", "curious");
    Intrinsics.checkNotNull(personality);
    String voice = store.getString("voice", "male");
    Intrinsics.checkNotNull(voice);
    float speed = store.getFloat("speed", 1.0F);
    String level = store.getString("level", "B1");
    Intrinsics.checkNotNull(level);
    boolean spicy = store.getBoolean("spicy", false);
    return new UserSettings(transcription, personality, voice, speed, level, spicy);
  }

  /**
   * Routes a socket failure to the live session: 401, 409 and 410 get their
   * own handling (409 also shows the "account in use" dialog).
   */
  @Override
  public void onFailure(WebSocket socket, Throwable e, Response response) {
    // Only a 401 with X-Kozi-Reason "replaced" stamps the end time; the 401 branch below runs
    // either way.
    if (response != null && response.code() == 401 && Intrinsics.areEqual(response.header("X-Kozi-Reason"), "replaced")) {
      ActivityTracker.lastResumeTime = SystemClock.elapsedRealtime();
    }
    // Here store must be a VoiceSession, or the cast fails.
    VoiceSession session = (VoiceSession) store;
    if (response != null && response.code() == 401) {
      session.handler.post(new ServiceTask(session, 4));
      return;
    }
    if (response != null && response.code() == 409) {
      session.handler.post(new ServiceTask(session, 5));
      ActivityTracker.mainHandler.post(new AccountDialogTask(AccountDialogTask.SHOW_DIALOG));
      return;
    }
    if (response != null && response.code() == 410) {
      session.handler.post(new ServiceTask(session, 6));
      return;
    }
    // Any other failure, including one with no response, goes to RetryRunnable.
    RetryRunnable task = new RetryRunnable(socket, session, 0);
    session.handler.post(task);
  }

  /** The live session's socket is open: it counts as connected and the retry count restarts. */
  @Override
  public void onOpen(WebSocket socket, Response response) {
    VoiceSession session = (VoiceSession) store;
    session.connected = true;
    session.attempt = 0;
    session.lastMessageAt = System.currentTimeMillis();
    session.handler.post(new ServiceTask(session, 3));
  }

  /**
   * Routes a text message of the live session to the main thread: captions, turn ends, the
   * resume handle, the quota and sign-out errors; any other event goes to onEvent.
   */
  @Override
  public void onMessage(WebSocket socket, String text) {
    VoiceSession session = (VoiceSession) store;
    session.lastMessageAt = System.currentTimeMillis();
    JSONObject message;
    try {
      message = new JSONObject(text);
    } catch (JSONException e) {
      return;
    }
    if (message.has("seq")) {
      session.lastSeq = message.optLong("seq");
    }
    switch (message.optString("type")) {
      case "transcript":
        session.handler.post(new MessageRunnable(session, message.optString("text"), 1));
        return;
      case "turn_end":
        session.handler.post(new ServiceTask(session, 2));
        return;
      case "resume":
        session.handler.post(new JsonRunnable(session, message, 0));
        return;
      case "audio_end":
        // Kozi's audio for this turn is all queued: the player drains it and sends "played".
        PcmPlayer player = session.player;
        if (player != null) {
          player.playing = true;
        }
        return;
      case "keepalive":
        return;
      case "quota":
        session.handler.post(new MessageRunnable(session, message.optString("source"), 0));
        return;
      case "error":
        if (Intrinsics.areEqual(message.optString("error"), "unauthorized")) {
          // As at the handshake, a replaced session stamps the time the login screen reads.
          if (Intrinsics.areEqual(message.optString("reason"), "replaced")) {
            ActivityTracker.lastResumeTime = SystemClock.elapsedRealtime();
          }
          session.handler.post(new ServiceTask(session, 4));
        }
        return;
      default:
        session.handler.post(new JsonRunnable(session, message, 1));
    }
  }

  /** Kozi's audio, 24 kHz PCM, queued for the player. */
  @Override
  public void onMessage(WebSocket socket, ByteString bytes) {
    VoiceSession session = (VoiceSession) store;
    session.lastMessageAt = System.currentTimeMillis();
    PcmPlayer player = session.player;
    if (player != null) {
      byte[] pcm = bytes.toByteArray();
      player.pendingWrites.addAndGet(pcm.length);
      player.pending.offer(pcm);
    }
  }

  @Override
  public void onClosing(WebSocket socket, int code, String reason) {
    socket.close(1000, null);
  }

  @Override
  public void onClosed(WebSocket socket, int code, String reason) {
    VoiceSession session = (VoiceSession) store;
    session.handler.post(new RetryRunnable(socket, session, 0));
  }

  /** Removes every header with this name, ignoring case. */
  public void removeAll(String name) {
    // A match removes the name and then its value at the same index, and i -= 2 offsets the step
    // so the pair shifted into i is checked. Removing "a" from [a,1,b,2] leaves [b,2] with i back
    // at 0.
    int i = 0;
    while (true) {
      ArrayList store = (ArrayList) this.store;
      if (i >= store.size()) {
        return;
      }
      if (name.equalsIgnoreCase((String) store.get(i))) {
        store.remove(i);
        store.remove(i);
        i -= 2;
      }
      i += 2;
    }
  }

  public void setDialogLevel(String value) {
    ((SharedPreferences) store).edit().putString("dialog_level", value).apply();
  }

  @Override
  public Iterator iterator() {
    return ((List) store).iterator();
  }

  /**
   * Only the session keys are removed; settings and dialog level remain.
   */
  public void clearSession() {
    ((SharedPreferences) store).edit().remove("session_token").remove("session_email").remove("is_admin")
      .remove("collaborator").apply();
  }
}
