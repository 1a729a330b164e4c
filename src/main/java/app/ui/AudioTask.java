/*
 * A Function0 that does one of four jobs, chosen by kind, with target and argument cast to
 * whatever that job expects. The caller must therefore pair each kind with matching objects. Kind
 * 0 runs a blocking capture loop: it reads PCM from an AudioRecord, packs every two buffered reads
 * into a 4-bit ADPCM packet for the session's WebSocket, reports input levels and pauses playback
 * when the user keeps talking over it. Kind 1 fires an answer callback with null and closes a
 * dialog. Kind 2 validates a typed partner id and posts an invite. Any other kind starts an update
 * download. Exceptions leave invoke unwrapped through rethrow.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.media.AudioRecord;
import android.widget.EditText;

import com.zaltavik.mouta.PartnerActivity;
import com.zaltavik.mouta.R;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import okhttp3.WebSocket;
import okio.ByteString;
import kotlin.text.StringsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class AudioTask implements Function0 {
    public final int kind;
    public final Object target;
    public final Object argument;

    public AudioTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    // Streams the microphone as ADPCM packets and pauses playback when the user speaks over it.
                    VoiceSession session = (VoiceSession) this.target;
                    AudioRecord audioRecord = (AudioRecord) this.argument;
                    // Each read fills at most 640 bytes. pendingAudio has room for two such reads
                    // before it is encoded.
                    byte[] frame = new byte[640];
                    byte[] pendingAudio = new byte[1280];
                    int loudFrames = 0;
                    int pendingBytes = 0;
                    float noiseFloor = 0.0f;
                    // The loop blocks on audioRecord.read on the calling thread and only ends when
                    // session.recording is cleared elsewhere.
                    while (session.recording) {
                        int read = audioRecord.read(frame, 0, 640);
                        if (read > 0) {
                            // This copy cannot overflow because the buffer is flushed as soon as
                            // another full read might not fit. Trace with two 640-byte reads: the
                            // first leaves pendingBytes at 640, and 640 + 640 = 1280 is not over
                            // 1280, so audio keeps buffering. The second makes it 1280, and 1920 >
                            // 1280 triggers the send.
                            System.arraycopy(frame, 0, pendingAudio, pendingBytes, read);
                            pendingBytes += read;
                            if (pendingBytes + 640 > 1280) {
                                WebSocket socketClient = session.webSocket;
                                if (session.connected && socketClient != null) {
                                    long bufferedAmount;
                                    // queueSize is read while holding the socket's monitor.
                                    synchronized (socketClient) {
                                        bufferedAmount = socketClient.queueSize();
                                    }
                                    // When 4000 or more bytes are already queued, this batch is
                                    // not encoded. It is still discarded by the reset below, so
                                    // audio is dropped instead of piling up.
                                    if (bufferedAmount < 4000L) {
                                        int sampleCount = pendingBytes / 2;
                                        // A 3-byte header, then one nibble per 16-bit sample,
                                        // rounded up. For 1280 bytes: 640 samples, 320 data bytes,
                                        // 323 in total.
                                        int packetSize = (sampleCount + 1) / 2 + 3;
                                        byte[] packet = new byte[packetSize];
                                        int predictor;
                                        if (sampleCount > 0) {
                                            // The low byte is masked and the high byte keeps its
                                            // sign, giving a signed little-endian 16-bit sample.
                                            predictor = (pendingAudio[0] & 255) | (pendingAudio[1] << 8);
                                        } else {
                                            predictor = 0;
                                        }
                                        // Header: first sample as predictor, then the initial step index.
                                        packet[0] = (byte) predictor;
                                        packet[1] = (byte) (predictor >> 8);
                                        packet[2] = 0;
                                        int stepIndex = 0;
                                        for (int sample = 0; sample < sampleCount; sample++) {
                                            // Each sample is coded against the running predictor,
                                            // not the previous raw sample. The first sample equals
                                            // the header predictor, so its delta is 0.
                                            int delta = ((pendingAudio[sample * 2] & 255) | (pendingAudio[(sample * 2) + 1] << 8)) - predictor;
                                            int step = ExamUtils.STEP_TABLE[stepIndex];
                                            int code;
                                            // Bit 8 of the code carries the sign. Bits 4, 2 and 1
                                            // approximate the magnitude in step, step/2 and step/4
                                            // units.
                                            if (delta < 0) {
                                                code = 8;
                                            } else {
                                                code = 0;
                                            }
                                            int abs = Math.abs(delta);
                                            // Example with step 16 and delta 13. 13 < 16, so bit 4
                                            // stays clear. 13 >= 8 sets bit 2 and leaves 5. 5 >= 4
                                            // sets bit 1. The code is 3.
                                            if (abs >= step) {
                                                code |= 4;
                                                abs -= step;
                                            }
                                            int halfStep = step >> 1;
                                            if (abs >= halfStep) {
                                                code |= 2;
                                                abs -= halfStep;
                                            }
                                            if (abs >= step >> 2) {
                                                code |= 1;
                                            }
                                            // The predictor advances through decodeSample on the
                                            // emitted code. The encoder therefore tracks the value
                                            // a decoder will rebuild from this packet.
                                            predictor = ExamUtils.decodeSample(predictor, stepIndex, code);
                                            // Only the three magnitude bits index INDEX_TABLE. The
                                            // result is clamped to 0..88.
                                            stepIndex = RangesKt.coerceIn(stepIndex + ExamUtils.INDEX_TABLE[code & 7], 0, 88);
                                            // Sample n goes into byte n/2 + 3. Even samples use
                                            // the low nibble and odd samples the high nibble, so
                                            // sample 5 is the high nibble of byte 5.
                                            int byteIndex = (sample / 2) + 3;
                                            byte previous = packet[byteIndex];
                                            if ((sample & 1) == 1) {
                                                code <<= 4;
                                            }
                                            // OR works here because a new packet array starts
                                            // zeroed, so the earlier nibble is preserved.
                                            packet[byteIndex] = (byte) (code | previous);
                                        }
                                        socketClient.send(ByteString.of(packet, 0, packetSize));
                                    }
                                }
                                // The buffer is cleared whether or not the packet was sent:
                                // disconnected, missing socket or a full queue all drop it.
                                pendingBytes = 0;
                            }
                            // The level comes from the latest read alone, not from the buffered
                            // batch. Both level callbacks get the same value scaled by 1/12000.
                            float rms = ExamUtils.rms(frame, read, 0);
                            session.onLevel.invoke(rms / 12000.0f);
                            session.onMicLevel.invoke(rms / 12000.0f);
                            PcmPlayer pcmPlayer = session.player;
                            // Talk-over detection only runs while the player has queued or pending
                            // audio and initialMessage is null. Otherwise the counters restart, so
                            // old noise never carries into the next playback.
                            if (pcmPlayer == null || ((pcmPlayer.pending.isEmpty() && !pcmPlayer.hasPendingFrames()) || session.initialMessage != null)) {
                                loudFrames = 0;
                                noiseFloor = 0.0f;
                            } else {
                                // The loudness threshold is the larger of 3000 and 2.5 times the
                                // noise floor. A floor of 2000 gives 5000.
                                float max = Math.max(3000.0f, noiseFloor * 2.5f);
                                if (rms > max) {
                                    loudFrames++;
                                    // Twelve consecutive loud reads are needed, because any quiet
                                    // read resets loudFrames. Playback is paused under the
                                    // player's lock, and stopTask is scheduled 1200 ms later.
                                    if (loudFrames >= 12 && !pcmPlayer.paused) {
                                        synchronized (pcmPlayer.lock) {
                                            pcmPlayer.paused = true;
                                            pcmPlayer.track.pause();
                                        }
                                        session.handler.postDelayed(session.stopTask, 1200L);
                                    }
                                } else {
                                    // The noise floor is an exponential average weighted 5% toward
                                    // the current level. It updates only on quiet reads, so speech
                                    // does not raise it.
                                    noiseFloor = (noiseFloor * 0.95f) + (rms * 0.05f);
                                    loudFrames = 0;
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    ((AnswerSelectionCallback) this.target).invoke(null);
                    // The dialog is read from a shared Ref when the callback runs and may still be
                    // null.
                    Dialog dialog = (Dialog) ((Ref.ObjectRef) this.argument).element;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    List list = PartnerActivity.levels;
                    EditText etId = (EditText) this.argument;
                    String raw = etId.getText().toString();
                    PartnerActivity activity = (PartnerActivity) this.target;
                    // The id is normalized by uppercasing, removing everything but A-Z and 0-9,
                    // and dropping a leading KZ. Exactly six characters must remain. "kz-ab12 34"
                    // becomes "KZAB1234", then "AB1234", then "KZ-AB1234".
                    String upperCase = raw.toUpperCase(Locale.ROOT);
                    Pattern pattern = Pattern.compile("[^A-Z0-9]");
                    String core = pattern.matcher(upperCase).replaceAll("");
                    core = StringsKt.removePrefix(core, "KZ");
                    String partnerId = null;
                    if (core.length() == 6) {
                        partnerId = "KZ-" + core;
                    }
                    if (partnerId == null) {
                        // An invalid id reopens the entry screen with an error and the text
                        // exactly as the user typed it.
                        activity.showIdEntryScreen(activity.getString(R.string.partner_bad_id), etId.getText().toString());
                        return Unit.INSTANCE;
                    }
                    SessionStore sessionStore = activity.store;
                    if (sessionStore == null) {
                        // store must be assigned before this runs, or an uninitialized-property
                        // exception is thrown.
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    String sessionToken = sessionStore.getSessionToken();
                    // Without a session token no request is made and nothing is shown.
                    if (sessionToken != null) {
                        String url = Api.baseUrl;
                        JSONObject body = new JSONObject().put("id", partnerId);
                        Api.postJson$default("/partner/invite", body, sessionToken, new RequestCallback(activity, partnerId, 5), 8);
                        return Unit.INSTANCE;
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    Activity activity = (Activity) this.target;
                    UpdateManager updateManager = UpdateManager.INSTANCE;
                    UpdateManager.downloadUpdate(activity, (JSONObject) this.argument);
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable, checked or
        // not, propagates as is. The RuntimeException return type lets callers write throw
        // rethrow(...) to satisfy flow analysis.
        throw (T) thrown;
    }
}
