/*
 * Tests spoken conversations on the talk screen against the server's WebSocket endpoint, with
 * Robolectric's audio shadows as devices. The recorder source serves 16-bit samples from said at
 * 16 kHz and real-time pace, and the speaker listener records the peak level and bytes played
 * while blocking at 24 kHz pace. Tests poll with Stub.until and push the main looper's clock with
 * later(). Covered are the first talk with a screenshot check, laughter, the microphone
 * permission, talking over a reply, reconnecting a silent line with a resume handle, a spent
 * allowance, the voice menu, an account busy on another device, and sign-out by a newer session.
 */
package com.zaltavik.mouta;

import static com.zaltavik.mouta.Stub.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.ui.ActivityTracker;
import app.ui.Mood;
import app.ui.PcmPlayer;
import app.ui.VoiceSession;
import com.zaltavik.mouta.stubs.TestState;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ShortBuffer;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 13 to 16 and 8: talking with Kozi by voice on the talk screen, against the voice stand-in.
 * The microphone hears what the test says, at 16 kHz and in real time; the speaker plays at 24 kHz.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    /**
     * Swapped by the test thread and read by the recorder thread, hence volatile; once it is spent
     * the microphone hears silence.
     */
    volatile ShortBuffer said = ShortBuffer.allocate(0);
    /**
     * Total bytes the speaker has taken, across the audio thread and the test thread.
     */
    final AtomicInteger played = new AtomicInteger();
    volatile int loudest;
    final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        // Decodes little-endian 16-bit samples: the low byte is masked to 0..255 and the high byte
        // shifted with its sign, so bytes 0x40, 0x1F give 8000; an odd last byte is skipped.
        for (int i = 0; i + 1 < data.length; i += 2) {
            loudest = Math.max(loudest, Math.abs((short) ((data[i] & 255) | data[i + 1] << 8)));
        }
        played.addAndGet(data.length);
        // 24 kHz of 16-bit samples in one channel is 48 bytes per millisecond, so a 4,800-byte
        // write blocks 100 ms, as a real speaker would.
        LockSupport.parkNanos(data.length * 1_000_000L / 48);
    };
    ActivityController<MainActivity> talk;
    MainActivity main;

    @Before
    public void devices() throws Exception {
        Stub.server();
        ActivityTracker.foreground = false; // a new process: the launcher registers the tracker
        // Drops a dialog a previous test left in the tracker, so waits on currentDialog see only
        // this test's dialog.
        ActivityTracker.currentDialog = null;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] pcm, int offset, int size, boolean blocking) {
                // 16 kHz of 16-bit samples is 32 bytes per millisecond, so each byte waits 31,250
                // ns; a 640-byte read takes 20 ms.
                LockSupport.parkNanos(size * 31_250L);
                ShortBuffer voice = said;
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = voice.hasRemaining() ? voice.get() : 0;
                    // Writes each sample little-endian, low byte first, the way the speaker
                    // listener decodes it.
                    pcm[offset + i] = (byte) s;
                    pcm[offset + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener(speaker);
        // Granted up front so tapping the mic starts recording; the refusal test denies it itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void leave() {
        if (talk != null) {
            // Destroys the talk screen so its session ends before the next test.
            talk.pause().stop().destroy();
            talk = null;
        }
        ShadowAudioTrack.removeAudioDataListener(speaker);
        ShadowAudioRecord.clearSource();
        // Reset so each test starts with no recorded resume; the sign-out test relies on it
        // turning non-zero.
        ActivityTracker.lastResumeTime = 0;
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mouta", 0);
    }

    /** Opens the talk screen: from the launcher through Home's card, or as Home's card opens it. */
    void open(boolean launcher) {
        // With a stored session the launcher starts Home, and Stub.next throws if it does not.
        HomeActivity home = launcher ? Stub.next(Robolectric.buildActivity(AuthActivity.class).setup().get(), HomeActivity.class) : null;
        if (home != null) {
            home.findViewById(R.id.home_free).performClick();
        }
        // Without the launcher the screen gets a null intent; otherwise it gets exactly the intent
        // Home's card started.
        talk = Robolectric.buildActivity(MainActivity.class, home == null ? null : Stub.started(home, MainActivity.class)).setup();
        main = talk.get();
    }

    /** Opens the talk screen and starts talking. */
    void talking(String name) throws Exception {
        Stub.signIn(name);
        open(false);
        // The mic is tapped only once the session is connected.
        Stub.until(() -> main.conversation.connected);
        main.mic.performClick();
    }

    /** A voice of ms milliseconds at 16 kHz, cut into bursts of gap ms if gap > 0. */
    static short[] voice(int ms, int gap) {
        // 16 samples per millisecond at 16 kHz.
        short[] pcm = new short[ms * 16];
        for (int i = 0; i < pcm.length; i++) {
            // A 220 Hz sine of amplitude 8000; with a gap, every odd block of gap × 16 samples is
            // zeroed, so voice(720, 120) makes six blocks of 1,920 samples, tone and silence in
            // turn.
            pcm[i] = (short) (gap > 0 && i / (gap * 16) % 2 == 1 ? 0 : 8000 * Math.sin(i * 2 * Math.PI * 220 / 16000));
        }
        return pcm;
    }

    void say(short[] pcm) {
        // A new buffer takes effect on the next read, cutting off whatever was still being said.
        said = ShortBuffer.wrap(pcm);
    }

    static boolean inUse(String token) {
        try {
            // optBoolean gives false when the field is absent.
            return Stub.call("GET", "/account/me", null, token).optBoolean("inUse");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void later(long ms) {
        // Moves the main looper's clock and runs the tasks that come due, so timers fire without
        // real waiting; the audio threads still run in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static Bitmap drawn(View root) {
        // Needs a laid-out view; with NATIVE graphics the canvas draws real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void talksWithKoziFromTheLauncher() throws Exception {
        String token = Stub.signIn("talk");
        // Transcription on, so the heard-seconds caption can appear; the laugh test leaves it off
        // and checks that captions stay GONE.
        prefs().edit().putBoolean("transcription", true).apply();
        open(true);
        Stub.until(() -> main.conversation.connected);
        main.mic.performClick();
        assertEquals(main.getString(R.string.talk_connecting), main.moodText.getText().toString());
        say(voice(1000, 0));
        // One second of steady tone, then a wait for the speaking mood.
        Stub.until(() -> main.currentMood == Mood.TALK);
        assertTrue(Stub.shows(main, "Sekunden gehört"));
        assertEquals(main.getString(R.string.talk_speaking), main.moodText.getText().toString());

        View root = main.getWindow().getDecorView();
        Bitmap shot = drawn(root);
        new File("target").mkdirs();
        // Saves the screenshot under target so it can be looked at after the run.
        try (FileOutputStream out = new FileOutputStream("target/talk.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.kozi.setVisibility(View.INVISIBLE);
        Bitmap bare = drawn(root);
        main.kozi.setVisibility(View.VISIBLE);
        int kozi = 0; // the pixels that hiding Kozi changes
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                kozi += shot.getPixel(x, y) != bare.getPixel(x, y) ? 1 : 0;
            }
        }
        // More than a tenth of the kozi view's area must change: a 300 × 300 view needs over 9,000
        // pixels.
        assertTrue("Kozi is not on the talk screen", kozi > main.kozi.getWidth() * main.kozi.getHeight() / 10);

        // Kozi's answer (the user played back) is played out without an underrun; "played" ends the turn.
        Stub.until(() -> main.conversation.resumeHandle != null);
        // Half the amplitude of 8000 that the test speaks, so the played reply must carry the
        // voice and not silence.
        assertTrue("the speaker got no voice", loudest > 4000);
        assertEquals(500, main.conversation.player.level);
        // 1.2 s of looper time without speech returns the mood to listening.
        later(1200);
        assertEquals(Mood.LISTEN, main.currentMood);
        // Tapping the kozi view stops listening.
        main.kozi.performClick();
        assertFalse(main.listening);
        Stub.until(() -> !inUse(token)); // closed with 1000
        assertFalse(inUse(token));
    }

    @Test
    public void laughsWithTheUser() throws Exception {
        talking("laugh");
        // Three 120 ms bursts with gaps between them, the pattern that must bring the laugh mood.
        say(voice(720, 120));
        Stub.until(() -> main.currentMood == Mood.LAUGH);
        assertEquals(main.getString(R.string.talk_laugh), main.moodText.getText().toString());
        assertEquals(View.GONE, main.captions.getVisibility()); // transcription is off
        // 2.6 s later the laugh mood has passed.
        later(2600);
        assertNotEquals(Mood.LAUGH, main.currentMood);
    }

    @Test
    public void asksForTheMicrophoneAndExplainsARefusal() throws Exception {
        // Denied before the tap, so the tap asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        talking("mic");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 1 is also what onRequestPermissionsResult must be given below.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // A refusal shows a toast and opens the app's system settings page.
        main.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.mic_needed), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(main.listening);
        // A later grant starts listening and creates the player.
        main.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.listening);
        assertNotNull(main.conversation.player);
    }

    @Test
    public void talkingOverKoziPausesHim() throws Exception {
        talking("barge");
        say(voice(3000, 0)); // a long answer, so the user talks over its middle
        // Waits for the first reply bytes to reach the speaker.
        Stub.until(() -> played.get() > 0);
        // The user starts talking again while the reply is still playing.
        say(voice(600, 0));
        PcmPlayer player = main.conversation.player;
        Stub.until(() -> player.paused);
        int heard = played.get();
        Stub.until(() -> !said.hasRemaining()); // the user is done before Kozi may go on
        // A 300 ms margin in which the played count must not grow.
        Thread.sleep(300);
        assertEquals("Kozi talks on over the user", heard, played.get());
        // After 1.2 s of looper time with no speech, the player is no longer paused.
        later(1200);
        assertFalse(player.paused);
        Stub.until(() -> played.get() > heard);
        assertTrue(played.get() > heard);
    }

    @Test
    public void aSilentLineIsCutAndResumed() throws Exception {
        talking("quiet");
        say(voice(600, 0));
        VoiceSession session = main.conversation;
        // A finished turn leaves a resume handle to reconnect with.
        Stub.until(() -> session.resumeHandle != null);
        String handle = session.resumeHandle;
        WebSocket line = session.webSocket;
        // Back-dates the last message by 21 s so the line looks silent; later(5000) lets the check
        // on it run.
        session.lastMessageAt -= 21_000;
        later(5000);
        // A new socket object shows the line was cut and reopened.
        Stub.until(() -> session.webSocket != line);
        later(300);
        Stub.until(() -> session.connected);
        RecordedRequest request, last = null;
        // Drains recorded requests, waiting up to 200 ms for each; last keeps the latest one
        // carrying this session's X-Session-Id, which is the reconnect handshake.
        while ((request = Stub.server.server.takeRequest(200, TimeUnit.MILLISECONDS)) != null) {
            last = session.sessionId.equals(request.getHeader("X-Session-Id")) ? request : last;
        }
        // The reconnect sent the handle saved before the cut.
        assertEquals(handle, last.getHeader("X-Resume-Handle"));
    }

    @Test
    public void aSpentAllowanceEndsTheTalkWithThePlans() throws Exception {
        JSONObject in = Stub.call("POST", "/auth/login", new JSONObject().put("email", Stub.ADMIN).put("password", "geheim123"), null);
        // Logs in if the admin account exists, otherwise registers and verifies it.
        String admin = in.has("token") ? in.getString("token") : Stub.account(Stub.ADMIN);
        JSONObject config = Stub.call("GET", "/admin/overview", null, admin).getJSONObject("config");
        // Edits a copy made through toString, so config stays the original for the restore in
        // finally; the free allowance becomes zero minutes.
        Stub.call("POST", "/admin/config", new JSONObject(config.toString()).put("free", new JSONObject().put("amount", 0).put("unit", "minutes")), admin);
        try {
            talking("quota");
            // The allowance dialog opens at once, and listening does not start.
            Stub.until(() -> ShadowDialog.getLatestDialog() != null);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(Stub.shows(dialog, main.getString(R.string.quota_free_title)));
            assertFalse(main.listening);
            // Its subscribe button starts the plans screen.
            find(dialog, main.getString(R.string.quota_subscribe)).performClick();
            assertNotNull(Stub.started(main, PlansActivity.class));
        } finally {
            Stub.call("POST", "/admin/config", config, admin);
        }
    }

    @Test
    public void theMenuChangesTheVoiceWhileTalkingAndBackLeaves() throws Exception {
        // signIn keeps an address that contains @, so this same address can be used to read the
        // voice the server stored.
        String email = Stub.email("menu");
        talking(email);
        main.findViewById(R.id.talk_menu).performClick();
        View panel = main.findViewById(R.id.panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.findViewById(R.id.voice_girl).performClick();
        // The chosen voice reaches the server through the session while talking.
        Stub.until(() -> "female".equals(TestState.voice(Stub.server, email)));
        assertEquals("female", TestState.voice(Stub.server, email)); // the settings message
        assertTrue(main.kozi.getGirl());
        // Back first closes the panel without finishing; later(400) lets the closing run.
        main.onBackPressed();
        later(400);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(main.isFinishing());
        // The back button in the screen's bar then finishes it.
        main.findViewById(R.id.talk_back).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void anotherDeviceTalkingShowsTheAccountInUse() throws Exception {
        String token = Stub.signIn("busy");
        // A second socket with another session id holds the account, as another device would.
        WebSocket other = Stub.http.newWebSocket(new Request.Builder().url(Stub.server.wsUrl()).header("Authorization", "Bearer " + token)
                .header("X-Session-Id", "other-device").build(), new WebSocketListener() {});
        Stub.until(() -> inUse(token));
        open(true);
        // The in-use dialog is shown through the tracker.
        Stub.until(() -> ActivityTracker.currentDialog != null);
        Dialog dialog = ActivityTracker.currentDialog;
        assertTrue(Stub.shows(dialog.getWindow().getDecorView(), main.getString(R.string.account_in_use_title)));
        other.close(1000, null);
        Stub.until(() -> !inUse(token));
        // Once the other socket has closed, retry dismisses the dialog.
        find(dialog.getWindow().getDecorView(), main.getString(R.string.account_in_use_retry)).performClick();
        Stub.until(() -> !dialog.isShowing());
        main.mic.performClick();
        Stub.until(() -> main.conversation.connected);
        // After the mic tap this device holds the account.
        assertTrue(inUse(token));
    }

    @Test
    public void aNewerSessionElsewhereSignsThisDeviceOut() throws Exception {
        String email = Stub.email("replaced");
        // Keeps the first token to present again at the handshake below.
        String old = Stub.signIn(email);
        open(false);
        Stub.until(() -> main.conversation.connected);
        // During a talk: a password reset on another device takes the session, the stand-in ends its socket.
        Stub.call("POST", "/auth/forgot", new JSONObject().put("email", email), null);
        // A reset with the mailed code issues a new session, which ends the old socket.
        Stub.call("POST", "/auth/reset", new JSONObject().put("email", email).put("code", Stub.server.lastCode(email)).put("password", "neues1234"), null);
        // The app erases its stored token when it is signed out.
        Stub.until(() -> prefs().getString("session_token", null) == null);
        AuthActivity auth = Stub.next(main, AuthActivity.class);
        assertEquals(auth.getString(R.string.error_account_replaced), auth.error.getText().toString());
        // At the handshake: the socket answers 401 with X-Kozi-Reason "replaced".
        leave();
        // Zeroed so the last assertion proves a new resume was recorded.
        ActivityTracker.lastResumeTime = 0;
        // Puts the replaced token back so the next connection presents it.
        prefs().edit().putString("session_token", old).apply();
        open(false);
        // The rejected handshake sends the user to the sign-in screen.
        Stub.until(() -> Stub.started(main, AuthActivity.class) != null);
        assertNull(prefs().getString("session_token", null));
        assertNotEquals(0, ActivityTracker.lastResumeTime);
    }
}
