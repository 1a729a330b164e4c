/*
 * Drives the exam screen end to end under Robolectric. Tests sign in through Stub, open
 * ExamActivity from home or from a partner room, tap through level, theme and parts by their
 * visible text, and read the results from the screen. A fake microphone is set up before each test
 * and plays a 220 Hz tone while the static counters loud and left run down, so say() can make the
 * app hear speech and silence in real time. waitFor retries Stub.until for work on other threads,
 * while later() moves the main looper's clock for countdowns and polls.
 */
package com.zaltavik.mouta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.ExamUiBuilder;
import app.ui.PartnerState;
import app.ui.SpeechController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Jobs 27, 28, 29 and 54: the oral exam, its tips, the duo exam and the language warning. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    // The microphone: a 220 Hz tone while speaking (in 150 ms syllables, or held), then silence,
    // at the pace of a real one.
    static volatile int left, loud;
    /**
     * Set by say() before it arms loud. When true the tone is cut into syllables; when false it is
     * held for the whole loud span.
     */
    static volatile boolean syllables;
    /**
     * Sample counter shared by every read, used for both the sine's phase and the syllable
     * pattern; it is not reset between reads, so the tone runs on without a jump.
     */
    static int phase;

    /**
     * Each test gets a fresh server, a granted microphone, German in the speech engine and the
     * fake audio source.
     */
    @Before
    public void open() throws Exception {
        Stub.server();
        // Granted up front so the exam's microphone opens without a prompt; the warning test
        // denies it again to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // German is made available so engine() can bring the speech engine up with German.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                try {
                    // Sleeps as long as the bytes would last as audio: 16-bit samples at 16000 a
                    // second are 32 bytes a millisecond, so a 3200-byte read waits 100 ms and
                    // carries 1600 samples, pacing the app's reads like a real device.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // Interrupted while waiting, the read reports no bytes.
                    return 0;
                }
                // Steps two bytes per sample; the i + 1 bound leaves an odd last byte unwritten.
                for (int i = off; i + 1 < off + size; i += 2, phase++) {
                    // In syllables the tone plays the first 2400 samples of every 4000: 150 ms on
                    // and 100 ms off at 16000 samples a second.
                    boolean on = loud > 0 && (!syllables || phase % 4000 < 2400);
                    // A 220 Hz sine of amplitude 8000; silent samples are 0.
                    int s = on ? (int) (8000 * Math.sin(phase * 2 * Math.PI * 220 / 16000)) : 0;
                    // Little-endian 16-bit: the low byte first, then the high byte.
                    b[i] = (byte) s;
                    b[i + 1] = (byte) (s >> 8);
                    // Speech counts down first; silence counts only once loud reaches 0, so say()
                    // stops waiting after both spans have been read.
                    if (loud > 0) loud--;
                    else if (left > 0) left--;
                }
                // Reports the whole requested size as read.
                return size;
            }
        });
    }

    // The exam screen open in this test: its session, and so its microphone, ends with the test.
    static ExamActivity opened;

    @After
    public void close() {
        // Null when the test failed before any exam screen opened.
        if (opened != null) opened.stopSession();
        // Cleared so a later test does not stop this screen's session again.
        opened = null;
    }

    /** Speaks for ms, then is silent for 0.9 s, and waits until the stand-in heard it out. */
    static void say(int ms, boolean inSyllables) throws InterruptedException {
        // Set before the counters, so the first loud sample already follows the chosen pattern.
        syllables = inSyllables;
        // The counts are in samples, 16 per millisecond: 900 ms of silence is 14400 samples.
        left = 900 * 16;
        // Set last, because the reader starts the tone as soon as loud is above 0; 2500 ms gives
        // 40000 samples.
        loud = ms * 16;
        // Returns only after the reader has used up both counts.
        waitFor(() -> left == 0 && loud == 0);
    }

    /**
     * Calls Stub.until up to three times while the condition is still false, then fails the test
     * if it remains false.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
            Stub.until(done);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Moves the main looper's clock ahead by ms and runs whatever falls due, such as countdown
     * ticks and polls; it does not wait for other threads.
     */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search for a visible TextView whose whole text equals text. A view that is not
     * visible hides its whole subtree.
     */
    static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Buttons are TextViews, so this also finds button labels.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Returns the first EditText in the tree, checking children before the view itself; unlike
     * find it ignores visibility.
     */
    static EditText field(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    /** Taps the text as a finger would: the first clickable view holding it. */
    static void tap(View root, String text) {
        // A hidden view with the text does not count, so this only taps what the user could see.
        View view = find(root, text);
        // The text becomes the failure message when nothing visible shows it.
        assertNotNull(text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static View sheet() {
        // The sheet is whichever dialog opened last, and it must still be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** The device's speech engine comes up, with German; returns what it says next. */
    static ShadowTextToSpeech engine(SpeechController speech) {
        // The engine's init callback is fired by hand with SUCCESS, then the main looper is idled
        // so the app's init work runs before ready is checked.
        shadowOf(speech.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(speech.ready);
        return shadowOf(speech.tts);
    }

    /**
     * Signs in a fresh account, opens home and taps its exam card; the exam screen this starts is
     * kept in opened so close() stops it.
     */
    static ExamActivity fromHome() throws Exception {
        Stub.signIn("exam");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_exam).performClick();
        return opened = Stub.next(home, ExamActivity.class);
    }

    /** Waits for the step where the user answers, of this Teil. */
    static void answerStep(ExamActivity exam, int teil) throws InterruptedException {
        // Both must hold: the header names this Teil and the done button is visible.
        waitFor(() -> exam.header.getText().toString().endsWith("Teil " + teil) && exam.doneButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void soloExamFromTheHomeCardToItsResults() throws Exception {
        ExamActivity exam = fromHome();
        assertEquals(exam.getString(R.string.exam_choose_level), exam.header.getText().toString());
        // Picks A2, then the full exam, which goes on through Teil 1 to 3.
        tap(exam, "A2");
        tap(exam, exam.getString(R.string.exam_full));
        waitFor(() -> Stub.shows(exam, exam.getString(R.string.exam_themes_title)));
        // The picker of Teil 2's theme, searched: Freizeit.
        tap(exam, exam.getString(R.string.exam_theme_change, 9));
        // Typing into the picker's field narrows its list: "Wohnen" drops out while "Freizeit"
        // stays.
        field(sheet()).setText("frei");
        assertTrue(find(sheet(), "Wohnen") == null);
        tap(sheet(), "Freizeit");
        assertTrue(Stub.shows(exam, "Freizeit"));
        tap(exam, exam.getString(R.string.exam_start));
        waitFor(() -> exam.inProgress);
        // The preparation: the drawn topic and a countdown, after which the exam starts.
        assertTrue(Stub.shows(exam, "Freizeit"));
        String start = exam.header.getText().toString();
        // The header is the prep title with an m:ss countdown; the pattern accepts values such as
        // 1:00 or 0:58.
        assertTrue(start, start.matches(exam.getString(R.string.exam_prep_title, "[01]:[05]\\d")));
        // Two seconds later the countdown has ticked, so the header text has changed.
        later(2000);
        assertNotEquals(start, exam.header.getText().toString());
        // A further minute takes the countdown past its end, so the exam itself is running.
        later(60_000);
        assertTrue(exam.examRunning);
        answerStep(exam, 1);
        assertEquals("2 / 6", exam.sub.getText().toString());
        // One second into the answer, the hidden timer reads 0:01 of 2:00.
        later(1000);
        assertEquals("0:01 / 2:00", exam.hiddenText.getText().toString());
        // 2.5 s of syllable-paced tone followed by 0.9 s of silence gives the app an answer to
        // hear before Done is tapped.
        say(2500, true);
        tap(exam, exam.getString(R.string.exam_done));
        // Teil 2's sheet: the chosen topic.
        answerStep(exam, 2);
        assertTrue(Stub.shows(exam.messageLayout, "Freizeit"));
        tap(exam, exam.getString(R.string.exam_done));
        answerStep(exam, 3);
        tap(exam, exam.getString(R.string.exam_done));
        // After Teil 3 the screen moves on to grading, then to the results.
        waitFor(() -> Stub.shows(exam, exam.getString(R.string.exam_result_title)));
        // Scores, corrections with the model answer (spoken on a tap), the transcript.
        assertTrue(Stub.shows(exam, " / 75"));
        assertTrue(Stub.shows(exam, exam.getString(R.string.exam_result_fixes)));
        assertTrue(Stub.shows(exam, "✗  Rien entendu"));
        // The result screen's speech engine is brought up so a tap on a model answer is recorded
        // as spoken.
        ShadowTextToSpeech voice = engine(exam.resultBuilder.helper);
        tap(exam, "✓  Ich spiele Fußball im Verein.");
        assertEquals("Ich spiele Fußball im Verein.", voice.getLastSpokenText());
        assertTrue(!Stub.shows(exam, "gesprochen"));
        // After Show is tapped, the toggle offers Hide and the transcript lines are listed.
        tap(exam, exam.getString(R.string.exam_transcript_show));
        assertTrue(Stub.shows(exam, exam.getString(R.string.exam_you) + " : (2,"));
        assertTrue(Stub.shows(exam, exam.getString(R.string.exam_transcript_hide)));
        // New exam, with a partner, back.
        tap(exam, exam.getString(R.string.exam_new));
        // Starting a new exam opens another exam screen, the partner button opens the partner
        // screen, and leaving finishes this one.
        assertNotNull(Stub.started(exam, ExamActivity.class));
        tap(exam, exam.getString(R.string.home_partner));
        assertNotNull(Stub.started(exam, PartnerActivity.class));
        tap(exam, exam.getString(R.string.partner_leave));
        assertTrue(exam.isFinishing());
    }

    @Test
    public void tipsOfAThemeWithAndWithoutAChosenOne() throws Exception {
        ExamActivity exam = fromHome();
        // No level is tapped; the theme list of the full exam opens as it is.
        tap(exam, exam.getString(R.string.exam_full));
        waitFor(() -> Stub.shows(exam, exam.getString(R.string.exam_themes_title)));
        // No theme chosen: the slot's general tips.
        tap(exam, exam.getString(R.string.exam_tips_button));
        assertTrue(Stub.shows(sheet(), exam.getString(R.string.exam_tips_random)));
        assertTrue(Stub.shows(sheet(), "Sprechen Sie in ganzen Sätzen."));
        // Dismissed so the next sheet() finds the theme picker and not this tips sheet.
        ShadowDialog.getLatestDialog().dismiss();
        tap(exam, exam.getString(R.string.exam_theme_change, 9));
        tap(sheet(), "Wohnen");
        tap(exam, exam.getString(R.string.exam_tips_button));
        // The tips sheet is waited for, since it need not show at the moment of the tap.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Stub.shows(sheet(), "Die Miete ist oft teuer."));
        // The tips sheet's builder has its own speech controller, which must be up before the word
        // is tapped.
        ShadowTextToSpeech voice = engine(((ExamUiBuilder) exam.tipSheet.getValue()).motion);
        tap(sheet(), "Wohnung");
        // Tapping a vocabulary word speaks it with its article.
        assertEquals("die Wohnung", voice.getLastSpokenText());
    }

    @Test
    public void aHeldSoundInAnAnswerGetsTheLanguageWarning() throws Exception {
        ExamActivity exam = fromHome();
        // One part alone asks for the microphone first, as the whole exam does.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.RECORD_AUDIO");
        tap(exam, exam.getString(R.string.exam_part, 1));
        // The request carries code 3, which the test answers by hand below.
        assertEquals(3, shadowOf(exam).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // The grant is delivered by calling the result callback directly with the same code.
        exam.onRequestPermissionsResult(3, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Teil 1 has no themes, so it starts at once.
        answerStep(exam, 1);
        // A held 3 s tone with no syllable breaks, which the app answers with the language
        // warning.
        say(3000, false);
        // The warning may come a moment after the silence, so any dialog is waited for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Stub.shows(sheet(), exam.getString(R.string.language_warning_text)));
        tap(sheet(), exam.getString(R.string.language_warning_ok));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void duoExamFromAPartnerRoomStartsForBoth() throws Exception {
        // Two accounts: a is signed in on this device, and b is only a token used to act as the
        // partner over HTTP and the socket.
        String a = Stub.signIn("duoA"), b = Stub.account(Stub.email("duoB"));
        // Both search at A2, b first, so the search can pair them in one room.
        Stub.call("POST", "/partner/search", new JSONObject().put("level", "A2"), b);
        Stub.call("POST", "/partner/search", new JSONObject().put("level", "A2"), a);
        PartnerActivity partner = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        waitFor(() -> partner.state == PartnerState.FOUND);
        // 1.4 s on the main looper lets the partner screen move on to the exam screen.
        later(1400);
        // Kept in opened so close() stops its session.
        ExamActivity exam = opened = Stub.next(partner, ExamActivity.class);
        waitFor(() -> Stub.shows(exam, exam.getString(R.string.duo_themes_text)));
        // The partner's app makes the room's exam; this one finds it on its room poll.
        String id = Stub.call("POST", "/exam/create", new JSONObject().put("room", exam.roomId), b).getString("id");
        waitFor(() -> {
            // Each check first moves the clock 200 ms, so the screen's room poll gets to run.
            later(200);
            return Stub.shows(exam, exam.getString(R.string.duo_waiting_partner, exam.partnerName));
        });
        // The partner joins over the voice protocol and ends each step at once.
        List<String> heard = new ArrayList<>();
        // The socket authenticates as b and names the room in a header.
        WebSocket ws = Stub.http.newWebSocket(new Request.Builder().url(Stub.server.wsUrl())
                .header("Authorization", "Bearer " + b).header("X-Duo-Room", exam.roomId).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket w, String text) {
                // The listener runs on the socket's own thread, so the list is locked both here
                // and when it is read.
                synchronized (heard) {
                    heard.add(text);
                }
                // Answers every duo step at once by ending it.
                if (text.contains("\"kind\":\"duo\"")) w.send("{\"type\":\"exam_done\"}");
            }
        });
        // Joins the created exam first, then starts it.
        ws.send(new JSONObject().put("type", "exam_start").put("id", id).toString());
        ws.send("{\"type\":\"start\"}");
        answerStep(exam, 1);
        // In a duo exam the done button carries the duo label.
        assertEquals(exam.getString(R.string.duo_done), exam.doneButton.getText().toString());
        synchronized (heard) {
            assertTrue(heard.toString(), heard.toString().contains("duo_go") && heard.toString().contains("exam_step"));
        }
        // Closes with code 1000, a normal close; the screen then reports that the partner left.
        ws.close(1000, null);
        waitFor(() -> Stub.shows(exam, exam.getString(R.string.partner_left)));
    }

    @Test
    public void theResultIsPolledWhenTheSocketDropsDuringGrading() throws Exception {
        ExamActivity exam = fromHome();
        tap(exam, exam.getString(R.string.exam_part, 1));
        answerStep(exam, 1);
        // Nothing is said, so the answer is empty.
        tap(exam, exam.getString(R.string.exam_done));
        waitFor(() -> Stub.shows(exam, exam.getString(R.string.exam_grading)));
        // The network drops while the stand-in grades; the first poll, 45 s on, gets the result.
        exam.speechSession.webSocket.cancel();
        // Gives the server real time to finish grading, since later() only moves the looper's
        // clock.
        Thread.sleep(3000);
        // Moves the clock 45 s so the poll timer falls due.
        later(45_000);
        waitFor(() -> Stub.shows(exam, exam.getString(R.string.exam_result_title)));
        // With nothing said, the one part scores 0 of 25.
        assertTrue(Stub.shows(exam, "0 / 25"));
    }
}
