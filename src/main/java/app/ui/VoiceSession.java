/*
 * Runs a live two-way voice conversation over a WebSocket: a mic thread reads 16 kHz audio from an
 * AudioRecord, and a PcmPlayer plays replies on its own thread, both on one audio session so the
 * echo, noise and gain effects apply to them. start() sets up focus, routing, the recorder, the
 * effects and the player, then connects or resends the start messages on the open socket.
 * connect() builds the request from the session id, the resume state and the settings headers, and
 * passes socket events to socketListener. stop() clears the resume state and calls release(),
 * which stops capture before it frees the effects and the player and restores the audio mode.
 * keepAlive() keeps or opens a socket while the session is idle, and sampleLevel() reads the level
 * of the chunk being played.
 */
package app.ui;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.PlaybackParams;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.collections.ArrayDeque;
import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import org.json.JSONObject;

public final class VoiceSession {
    /**
     * Tipos de evento que no son audio.
     */
    public static final Set textEventTypes = SetsKt.setOf(new String[]{"mood", "language_warning", "partner_left"});
    /**
     * Salidas con auricular (cable, USB o Bluetooth SCO).
     */
    public static final Set headsetDeviceTypes = SetsKt.setOf(new Integer[]{3, 4, 22, 7});
    /**
     * Kept so release() can abandon the same focus request that start() made; null when no focus
     * is held.
     */
    public AudioFocusRequest focusRequest;
    /**
     * Null before connect() and after stop(); start() uses null to decide between connecting and
     * resending on the open socket.
     */
    public volatile WebSocket webSocket;
    public volatile boolean connected;
    public volatile boolean started;
    /**
     * True from the audio setup in start() until release(), which clears it before it joins the
     * mic thread; start() skips the audio setup while it is true.
     */
    public volatile boolean recording;
    public volatile PcmPlayer player;
    public boolean idle;
    /**
     * Sent as X-Resume-Handle when set; stop() clears it along with sessionId and lastSeq.
     */
    public String resumeHandle;
    public int attempt;
    /**
     * Created by connect() on first use and reused on later connects until stop() clears it.
     */
    public String sessionId;
    /**
     * Sent before the start message on each connect or restart; when set, the player is built with
     * 1000 rather than 500.
     */
    public volatile String initialMessage;
    public volatile long lastSeq;
    public volatile long lastMessageAt;
    public volatile long connectStartedAt;
    public AudioRecord recorder;
    public Thread micThread;
    /**
     * Effects attached to the recorder's session; release() frees each one and empties the list.
     */
    public final ArrayList<AudioEffect> effects = new ArrayList<>();
    public final String authToken;
    public UserSettings settings;
    public final Function1 onLevel;
    public final Function1 onConnected;
    public final Function0 onClosed;
    public final Function1 onError;
    public final Function1 onEvent;
    public final Function1 onMicLevel;
    public final String roomId;
    public final AudioManager audioManager;
    public final Handler handler;
    public final OkHttpClient httpClient;
    /**
     * connect() and stop() remove reconnectTask, and release() removes stopTask, so no pending
     * post of either outlives those calls.
     */
    public final ServiceTask reconnectTask;
    public final ServiceTask stopTask;
    public final ScheduledTask idleTimeout;
    public final SessionStore socketListener;

    public VoiceSession(Activity activity, String authToken, UserSettings settings, Function1 onLevel, Function1 onConnected,
            Function0 onClosed, Function1 onError, Function1 onEvent, Function1 onMicLevel, String roomId) {
        this.authToken = authToken;
        this.settings = settings;
        this.onLevel = onLevel;
        this.onConnected = onConnected;
        this.onClosed = onClosed;
        this.onError = onError;
        this.onEvent = onEvent;
        this.onMicLevel = onMicLevel;
        this.roomId = roomId;
        audioManager = activity.getSystemService(AudioManager.class);
        handler = new Handler(Looper.getMainLooper());
        TimeUnit unit = TimeUnit.SECONDS;
        // A read timeout of 0 means none, so a quiet socket is not dropped by the client; opening
        // the connection may take up to 10 s.
        httpClient = new OkHttpClient.Builder().connectTimeout(10L, unit).readTimeout(0L, unit).build();
        reconnectTask = new ServiceTask(this, 0);
        stopTask = new ServiceTask(this, 1);
        idleTimeout = new ScheduledTask(1, this);
        socketListener = new SessionStore(this);
    }

    public VoiceSession(Activity activity, String authToken, UserSettings settings, Function1 onLevel, Function1 onConnected,
            Function0 onClosed, Function1 onError, EventCallback onEvent, EventCallback onMicLevel, int defaultsMask) {
        // Bit 0x80 of defaultsMask replaces onEvent with ReplyHandler(0), and bit 0x100 replaces
        // onMicLevel with ReplyHandler(1); for example, mask 0x180 replaces both. roomId is always
        // null here.
        this(activity, authToken, settings, onLevel, onConnected, onClosed, onError,
                (defaultsMask & 0x80) != 0 ? new ReplyHandler(0) : onEvent,
                (defaultsMask & 0x100) != 0 ? new ReplyHandler(1) : onMicLevel, null);
    }

    public final void start() {
        // Set before connecting, so connect() below sends the start messages on the new socket.
        this.started = true;
        // The audio setup runs once until release(); a second start() while recording only works
        // on the socket.
        if (!recording) {
            AudioManager manager = audioManager;
            // Mode 3 is in-communication mode; release() sets it back to normal (0).
            manager.setMode(3);
            AudioAttributes attributes = new AudioAttributes.Builder().setUsage(2).setContentType(1).build();
            // Transient exclusive focus (4) for voice-communication speech.
            AudioFocusRequest request = new AudioFocusRequest.Builder(4).setAudioAttributes(attributes).build();
            manager.requestAudioFocus(request);
            focusRequest = request;
            int sdk = Build.VERSION.SDK_INT;
            Set headsets = headsetDeviceTypes;
            // API 31 and later choose a communication device, while older levels switch the
            // speakerphone on or off.
            if (sdk >= 31) {
                List<AudioDeviceInfo> devices = manager.getAvailableCommunicationDevices();
                // Primero un auricular; si no hay, el altavoz del teléfono (tipo 2).
                AudioDeviceInfo device = null;
                for (AudioDeviceInfo candidate : devices) {
                    if (headsets.contains(candidate.getType())) {
                        device = candidate;
                        break;
                    }
                }
                if (device == null) {
                    for (AudioDeviceInfo candidate : devices) {
                        if (candidate.getType() == 2) {
                            device = candidate;
                            break;
                        }
                    }
                }
                if (device != null) {
                    // When the list has neither a headset nor the speaker, routing is left
                    // unchanged.
                    AudioRouting.applyCommunicationDevice(manager, device);
                }
            } else {
                // Flag 2 asks for output devices only.
                AudioDeviceInfo[] devices = manager.getDevices(2);
                // Altavoz solo si no hay ningún auricular conectado.
                boolean speakerphone = true;
                for (AudioDeviceInfo device : devices) {
                    if (headsets.contains(device.getType())) {
                        speakerphone = false;
                        break;
                    }
                }
                manager.setSpeakerphoneOn(speakerphone);
            }
            // 16 kHz, mono, PCM de 16 bits, fuente de comunicación de voz.
            int minBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
            // The buffer is the platform minimum but at least 2560 bytes; at 16-bit mono that is
            // 1280 samples, which is 80 ms at 16 kHz.
            AudioRecord record = new AudioRecord(7, 16000, 16, 2, Math.max(minBufferSize, 2560));
            // The echo canceler, noise suppressor and gain control attach to this session id, and
            // the player below is built on the same id. Each effect is enabled only where the
            // platform reports it available and create returned non-null, and is kept in effects
            // until release() frees it.
            int audioSessionId = record.getAudioSessionId();
            if (AcousticEchoCanceler.isAvailable()) {
                AudioEffect effect = AcousticEchoCanceler.create(audioSessionId);
                if (effect != null) {
                    effect.setEnabled(true);
                    effects.add(effect);
                }
            }
            if (NoiseSuppressor.isAvailable()) {
                AudioEffect effect = NoiseSuppressor.create(audioSessionId);
                if (effect != null) {
                    effect.setEnabled(true);
                    effects.add(effect);
                }
            }
            if (AutomaticGainControl.isAvailable()) {
                AudioEffect effect = AutomaticGainControl.create(audioSessionId);
                if (effect != null) {
                    effect.setEnabled(true);
                    effects.add(effect);
                }
            }
            float speed = settings.speed;
            // The player uses the recorder's session id and the current speed; it also gets
            // onLevel and a WorkerTask bound to this session.
            PcmPlayer newPlayer = new PcmPlayer(audioSessionId, speed, this.initialMessage != null ? 1000 : 500, onLevel,
                    new WorkerTask(0, this));
            newPlayer.track.play();
            // Both threads start at once and are not daemon threads; the mic thread is handed this
            // AudioRecord directly.
            ThreadsKt.thread(true, false, null, "mouta-player", -1, new WorkerTask(5, newPlayer));
            player = newPlayer;
            recorder = record;
            recording = true;
            // recording is already true when capture starts and the mic thread is created.
            record.startRecording();
            this.micThread = ThreadsKt.thread(true, false, null, "mouta-mic", -1, new AudioTask(this, record, 0));
        }
        // With no socket, connect() sends the start messages itself because started is already
        // true; with an open socket, initialMessage and then the start message are resent here.
        if (this.webSocket == null) {
            connect();
        } else {
            String message = this.initialMessage;
            if (message != null) {
                WebSocket socket = this.webSocket;
                if (socket != null) {
                    socket.send(message);
                }
            }
            WebSocket socket = this.webSocket;
            if (socket != null) {
                socket.send("{\"type\":\"start\"}");
            }
        }
    }

    public final void connect() {
        // Cancels a pending reconnect, so a direct connect() is not followed by a second one.
        handler.removeCallbacks(reconnectTask);
        String id = this.sessionId;
        if (id == null) {
            id = UUID.randomUUID().toString();
            this.sessionId = id;
        }
        Request.Builder builder = new Request.Builder();
        // The mouta.voice system property can replace the default endpoint.
        builder.url(System.getProperty("mouta.voice", "wss://voice.example/live"));
        builder.header("Authorization", "Bearer " + authToken);
        builder.header("X-Session-Id", id);
        // Sends the last sequence seen, which is 0 on a fresh session.
        builder.header("X-Last-Seq", String.valueOf(lastSeq));
        builder.header("X-Voice", this.settings.voice);
        builder.header("X-Personality", this.settings.personality);
        builder.header("X-Speed", String.valueOf(this.settings.speed));
        builder.header("X-Level", this.settings.level);
        builder.header("X-Spicy", String.valueOf(this.settings.spicy));
        String handle = resumeHandle;
        // The resume and room headers are sent only when they are set.
        if (handle != null) {
            builder.header("X-Resume-Handle", handle);
        }
        String room = this.roomId;
        if (room != null) {
            builder.header("X-Duo-Room", room);
        }
        Request request = builder.build();
        connectStartedAt = System.currentTimeMillis();
        WebSocket socket = httpClient.newWebSocket(request, socketListener);
        // Stored before anything is sent; OkHttp queues messages sent before the handshake
        // completes.
        webSocket = socket;
        // When started is false, as on the keepAlive path, the socket opens without start
        // messages.
        if (started) {
            String message = this.initialMessage;
            if (message != null) {
                socket.send(message);
            }
            socket.send("{\"type\":\"start\"}");
        }
    }

    public final void setInitialMessage(String message) {
        // Only a replacement message is pushed live: the player is reset and the new message is
        // sent on the open socket. The first message set is only stored and goes out with the next
        // start() or connect().
        boolean hadMessage = this.initialMessage != null;
        this.initialMessage = message;
        if (hadMessage) {
            PcmPlayer current = this.player;
            if (current != null) {
                current.reset();
            }
            WebSocket socket = this.webSocket;
            if (socket != null) {
                socket.send(message);
            }
        }
    }

    public final void stop() {
        // The idle timer and the resume identity are cleared first, then the audio is released,
        // and finally the socket is closed with code 1000 (normal closure) and dropped.
        idle = false;
        started = false;
        handler.removeCallbacks(idleTimeout);
        resumeHandle = null;
        sessionId = null;
        lastSeq = 0L;
        release();
        handler.removeCallbacks(reconnectTask);
        connected = false;
        WebSocket socket = this.webSocket;
        if (socket != null) {
            socket.close(1000, null);
        }
        this.webSocket = null;
    }

    /**
     * Writes three shape values and returns the level of the chunk about 960 frames ahead of the
     * playback head. The array is zeroed and 0 returned when there is no player, the player is
     * inactive or paused, or no buffered chunk covers that point.
     */
    public final float sampleLevel(float[] shape) {
        PcmPlayer current = this.player;
        float level = 0.0F;
        if (current != null) {
            // The chunk queue is read under the player's lock, the same lock that release() and
            // updateSettings() take.
            synchronized (current.lock) {
                ArraysKt.fill(shape, 0.0F, 0, shape.length);
                if (current.active && !current.paused) {
                    // The head position is an int frame count; masking with 0xffffffffL reads it
                    // as unsigned, so past 2^31 frames it keeps growing instead of turning
                    // negative.
                    long position = current.track.getPlaybackHeadPosition() & 0xffffffffL;
                    // Descarta los trozos que ya se reprodujeron.
                    while (!current.buffer.isEmpty()) {
                        ArrayDeque chunks = current.buffer;
                        if (chunks.isEmpty()) {
                            throw new NoSuchElementException("ArrayDeque is empty.");
                        }
                        // Chunks are in play order: each one ending at or before the head is
                        // dropped, and the loop stops at the first one still playing or still
                        // ahead.
                        if (((PlaybackChunk) chunks.first()).end > position) {
                            break;
                        }
                        current.buffer.removeFirst();
                    }
                    ArrayDeque chunks = current.buffer;
                    PlaybackChunk first = (PlaybackChunk) chunks.firstOrNull();
                    // Nothing is reported until the first remaining chunk has begun, so a gap
                    // before it reads as 0.
                    if (first != null && first.start <= position) {
                        // Example: with the head at 48 000, the target is 48 960, and the first
                        // chunk ending after it is used; if none does, the last queued chunk is
                        // used.
                        long ahead = position + 960L;
                        PlaybackChunk next = null;
                        Iterator iterator = current.buffer.iterator();
                        while (iterator.hasNext()) {
                            PlaybackChunk candidate = (PlaybackChunk) iterator.next();
                            if (candidate.end > ahead) {
                                next = candidate;
                                break;
                            }
                        }
                        if (next == null) {
                            ArrayDeque remaining = current.buffer;
                            if (remaining.isEmpty()) {
                                throw new NoSuchElementException("ArrayDeque is empty.");
                            }
                            next = (PlaybackChunk) remaining.last();
                        }
                        // That chunk counts only if it has begun by the target point; shape values
                        // are copied only when the array has room for three.
                        if (next.start <= ahead) {
                            if (shape.length >= 3) {
                                shape[0] = next.shape0;
                                shape[1] = next.shape1;
                                shape[2] = next.shape2;
                            }
                            level = next.level;
                        }
                    }
                }
            }
        } else {
            ArraysKt.fill(shape, 0.0F, 0, shape.length);
        }
        return level;
    }

    public final void release() {
        try {
            handler.removeCallbacks(stopTask);
            // Capture stops first: recording is cleared and the mic thread gets up to 300 ms to
            // finish before the recorder it was given is stopped and released.
            recording = false;
            Thread thread = this.micThread;
            if (thread != null) {
                thread.join(300L);
            }
            this.micThread = null;
            AudioRecord record = this.recorder;
            if (record != null) {
                record.stop();
                record.release();
            }
            this.recorder = null;
            // The effects are freed after the recorder whose session they are attached to.
            for (AudioEffect effect : effects) {
                effect.release();
            }
            effects.clear();
            PcmPlayer current = this.player;
            if (current != null) {
                // active is cleared under the lock, so sampleLevel() and updateSettings() skip the
                // track once it is released.
                synchronized (current.lock) {
                    current.active = false;
                    current.track.pause();
                    current.track.flush();
                    current.track.release();
                }
            }
            this.player = null;
            int sdk = Build.VERSION.SDK_INT;
            AudioManager manager = audioManager;
            // Undoes the routing start() chose: clears the communication device on API 31 and
            // later, or turns the speakerphone off below that.
            if (sdk >= 31) {
                manager.clearCommunicationDevice();
            } else {
                manager.setSpeakerphoneOn(false);
            }
            AudioFocusRequest request = focusRequest;
            if (request != null) {
                manager.abandonAudioFocusRequest(request);
            }
            focusRequest = null;
            manager.setMode(0);
        } catch (Throwable thrown) {
            // Thread.join can throw InterruptedException, which leaves here unchecked.
            throw sneakyThrow(thrown);
        }
    }

    public final void updateSettings(UserSettings newSettings) {
        try {
            UserSettings previous = this.settings;
            this.settings = newSettings;
            // A speed change applies to the live track at once, under the lock, with pitch kept at
            // 1.0.
            if (newSettings.speed != previous.speed) {
                PcmPlayer current = this.player;
                if (current != null) {
                    float speed = newSettings.speed;
                    synchronized (current.lock) {
                        if (current.active) {
                            current.track.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(1.0F));
                        }
                    }
                }
            }
            boolean sameVoice = newSettings.voice.equals(previous.voice) && newSettings.personality.equals(previous.personality)
                    && newSettings.level.equals(previous.level) && newSettings.spicy == previous.spicy;
            // A change of voice, personality, level or spicy resets the player.
            if (!sameVoice) {
                PcmPlayer current = this.player;
                if (current != null) {
                    current.reset();
                }
            }
            // Either kind of change sends one settings message with all five values; for example,
            // changing only the speed from 1.0 to 1.25 adjusts the track and sends the message
            // without a reset.
            if (!sameVoice || newSettings.speed != previous.speed) {
                WebSocket socket = this.webSocket;
                if (socket != null) {
                    String message = new JSONObject().put("type", "settings").put("voice", newSettings.voice)
                            .put("personality", newSettings.personality).put("speed", newSettings.speed)
                            .put("level", newSettings.level).put("spicy", newSettings.spicy).toString();
                    socket.send(message);
                }
            }
        } catch (Throwable thrown) {
            // JSONObject.put can throw JSONException, which leaves here unchecked.
            throw sneakyThrow(thrown);
        }
    }

    public final void keepAlive() {
        idle = true;
        // Each call pushes the idleTimeout deadline 5 s past the latest call; connect() runs only
        // when there is no socket, and it sends start messages only if started is set.
        handler.removeCallbacks(idleTimeout);
        handler.postDelayed(idleTimeout, 5000L);
        if (webSocket == null) {
            connect();
        }
    }

    // Relanza excepciones comprobadas sin declararlas.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of erasure the cast does no check; the return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
