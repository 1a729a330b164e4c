/*
 * Drives the partner-matching flows end to end: the app under test is signed in as one account on
 * Home, while a second account calls the stub server directly through post and status. Helpers
 * find visible views by their exact text and click the nearest clickable ancestor, read the latest
 * showing dialog, and either run the main looper until a condition holds (holds) or advance its
 * clock in half-second steps with short real pauses (run), so the app's scheduled polls go out and
 * their replies come back. Tests cover a random search at a level, invites by ID with their error
 * and timeout cases, answering an invite from the dialog on Home, choosing the level and leaving a
 * room. Each checks the screen's PartnerState together with what the server reports for the second
 * account.
 */
package com.zaltavik.mouta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.PartnerInviteNotifier;
import app.ui.PartnerState;
import com.zaltavik.mouta.stubs.TestState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 30 to 34: the app is user A, on Home; user B (ben) acts over plain HTTP. */
@RunWith(RobolectricTestRunner.class)
public class PartnerTest {
    /**
     * email, token and myId belong to the app's account; ben is the second account's token and
     * benId its partner ID, read back from /account/me.
     */
    String email, token, myId, ben, benId;
    HomeActivity home;

    @Before
    public void open() throws Exception {
        // The stub server must be up before any account is created or signed in.
        Stub.server();
        email = Stub.email("anna");
        token = Stub.signIn(email);
        myId = Stub.call("GET", "/account/me", null, token).getString("id");
        ben = Stub.account(Stub.email("ben"));
        benId = Stub.call("GET", "/account/me", null, ben).getString("id");
        PartnerInviteNotifier.registered = false; // a new process: Home registers the invite poll again
        // setup takes Home through create, start and resume, so it is showing when a test begins.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Formats a string resource with arguments, so assertions match the app's own wording exactly.
     */
    String s(int id, Object... args) {
        return home.getString(id, args);
    }

    PartnerActivity partner() {
        // Opens the Partner screen the way a user does, through its card on Home.
        home.findViewById(R.id.home_partner).performClick();
        return Stub.next(home, PartnerActivity.class);
    }

    /** Lets the app's clock run, half a second at a time, so that its polls go out, until done. */
    static void run(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        // done is checked before each step, at most 150 steps of 500 ms, that is 75 s of looper
        // time; ok keeps the last result, so the assertion fails if the condition never held.
        for (int i = 0; i < 150 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The real 50 ms pause lets work outside the main looper move on between steps.
            Thread.sleep(50);
        }
        assertTrue(ok);
    }

    /** Runs the main looper until this holds, as Stub.until does, and asserts it. */
    static void holds(BooleanSupplier done) throws InterruptedException {
        // A one-element array lets the lambda record the condition's last result, which is then
        // asserted here.
        boolean[] ok = {false};
        Stub.until(() -> ok[0] = done.getAsBoolean());
        assertTrue(ok[0]);
    }

    static JSONObject status(String token) {
        return post("/partner/status", token);
    }

    /** A POST with these keys and values, or a GET of /partner/status. */
    static JSONObject post(String path, String token, Object... kv) {
        try {
            JSONObject body = new JSONObject();
            // kv alternates keys and values: ("level", "A2") gives {"level":"A2"}. Keys must be
            // Strings, and an odd count throws, which the catch below turns into an
            // AssertionError.
            for (int i = 0; i < kv.length; i += 2) body.put((String) kv[i], kv[i + 1]);
            // Any path ending in "status" goes out as a GET with no body, whatever kv holds.
            return Stub.call(path.endsWith("status") ? "GET" : "POST", path, path.endsWith("status") ? null : body, token);
        } catch (Exception e) {
            // Wrapping checked exceptions lets the lambdas passed to run and holds call post and
            // status.
            throw new AssertionError(e);
        }
    }

    static View find(View v, String text) {
        // Matches only a shown TextView whose whole text is equal; the search is depth-first, so
        // the first match in child order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the text, or the card holding it. */
    static void tap(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Idling runs whatever the click posted before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null both when no dialog was ever shown and when the latest one has been dismissed.
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    static Intent started(Activity from, Class<?> type) throws InterruptedException {
        Intent[] got = {null};
        // Keeps the clock running until Stub.started yields an intent for that activity type, then
        // returns it.
        run(() -> (got[0] = Stub.started(from, type)) != null);
        return got[0];
    }

    /** Types an ID on the by-ID screen and sends the invite. */
    void invite(PartnerActivity p, String id) {
        // Every EditText among content's direct children gets the ID, since the by-ID screen is
        // checked only at that level.
        for (int i = 0; i < p.content.getChildCount(); i++) {
            if (p.content.getChildAt(i) instanceof EditText) ((EditText) p.content.getChildAt(i)).setText(id);
        }
        tap(p, s(R.string.partner_invite_button));
    }

    /** A invites ben, who is online, from the Partner screen. */
    PartnerActivity invitesBen() throws InterruptedException {
        // Asking for its status is what makes the second account count as online: carl, who never
        // asks, gets the offline error in inviteErrorsKeepTheIdField.
        status(ben);
        PartnerActivity p = partner();
        tap(p, s(R.string.partner_by_id));
        invite(p, benId);
        holds(() -> p.state == PartnerState.WAITING_ANSWER);
        return p;
    }

    void benAnswers(boolean accept) {
        // Reads the incoming invite's id from the second account's status, then answers that
        // invite.
        post("/partner/answer", ben, "invite", status(ben).optJSONObject("incoming").optString("id"), "accept", accept);
    }

    @Test
    public void findsARandomPartnerAtALevel() throws Exception {
        PartnerActivity p = partner();
        tap(p, s(R.string.partner_online));
        tap(p, "A2");
        tap(p, s(R.string.partner_search_button, "A2"));
        // Waits on the server's state rather than the screen's, so the search has reached it.
        holds(() -> status(token).optString("state").equals("searching"));
        assertEquals(PartnerState.SEARCHING, p.state);
        assertTrue(Stub.shows(p, "0:00"));
        // Half a minute on: the timer, and the offer to practise with Kozi.
        p.searchStartMillis -= 31_000;
        p.searchDeadline -= 31_000;
        // Advances the clock until the offer dialog appears.
        run(() -> dialog() != null);
        assertTrue(Stub.shows(p, "0:31"));
        assertTrue(Stub.shows(dialog(), s(R.string.partner_offer_text, "A2")));
        tap(dialog(), s(R.string.partner_keep_searching));
        assertNull(dialog());
        // Ben looks at the same level: both meet and the duo exam opens.
        post("/partner/search", ben, "level", "A2");
        // The second account searching at the same level makes the next poll report a match.
        run(() -> p.state == PartnerState.FOUND);
        assertTrue(Stub.shows(p, s(R.string.partner_found_text, benId)));
        Intent exam = started(p, ExamActivity.class);
        JSONObject room = status(ben).getJSONObject("room");
        // The exam is opened for the very room the server created for both accounts.
        assertEquals(room.getString("id"), exam.getStringExtra("room"));
        // The account that searched first gets role A, with the level and partner ID passed along.
        assertEquals("A", exam.getStringExtra("role"));
        assertEquals("A2", exam.getStringExtra("level"));
        assertEquals(benId, exam.getStringExtra("partner"));
        assertEquals("ready", status(ben).getString("state"));
        // Builds the exam from the intent to check it opens in duo mode, then tears it down.
        org.robolectric.android.controller.ActivityController<ExamActivity> duo = Robolectric.buildActivity(ExamActivity.class, exam).setup();
        assertTrue(duo.get().isDuo());
        duo.pause().stop().destroy();
    }

    @Test
    public void invitesAPartnerById() throws Exception {
        status(ben);
        PartnerActivity p = partner();
        tap(p, s(R.string.partner_by_id));
        // The ID prefix shows at once; the full ID appears only once it has been read.
        assertTrue(Stub.shows(p, "KZ-"));
        holds(() -> Stub.shows(p, s(R.string.partner_my_id, myId)));
        // Sends benId in lower case split by spaces: an ID of the form KZ-ABC123 is typed as "kz
        // abc 123", and the invite still reaches the second account.
        invite(p, "kz " + benId.substring(3, 6).toLowerCase() + " " + benId.substring(6));
        holds(() -> p.state == PartnerState.WAITING_ANSWER);
        assertTrue(Stub.shows(p, s(R.string.partner_invited_text, benId)));
        assertEquals(myId, status(ben).getJSONObject("incoming").getString("from"));
        // Cutting 15 s from the timeout lets the countdown reach a value starting with 0:4.
        p.searchTimeout -= 15_000;
        run(() -> p.countdownView.getText().toString().startsWith("0:4"));
        tap(p, s(R.string.partner_cancel));
        // Cancelling goes back to the by-ID screen, and the invite is withdrawn on the server as
        // well.
        assertEquals(PartnerState.BY_ID, p.state);
        holds(() -> !status(ben).has("incoming"));
    }

    @Test
    public void inviteErrorsKeepTheIdField() throws Exception {
        String carlId = Stub.call("GET", "/account/me", null, Stub.account(Stub.email("carl"))).getString("id");
        // The second account is searching at B1, so an invite to it is the busy case.
        post("/partner/search", ben, "level", "B1");
        PartnerActivity p = partner();
        tap(p, s(R.string.partner_by_id));
        // In order: a malformed ID, a well-formed unknown one, the user's own ID, an account that
        // never asked for its status, and one that is searching.
        String[][] cases = {{"KZ-AB1", s(R.string.partner_bad_id)}, {"KZ-000000", s(R.string.partner_unknown_id)},
                {myId, s(R.string.partner_self)}, {carlId, s(R.string.partner_offline, carlId)}, {benId, s(R.string.partner_busy, benId)}};
        for (String[] c : cases) {
            invite(p, c[0]);
            // After each failed invite both the error and the typed ID stay on screen.
            holds(() -> Stub.shows(p, c[1]) && Stub.shows(p, c[0]));
        }
    }

    @Test
    public void refusedAndUnansweredInvites() throws Exception {
        PartnerActivity p = invitesBen();
        benAnswers(false);
        run(() -> Stub.shows(p, s(R.string.partner_refused, benId)));
        tap(p, s(R.string.partner_retry));
        assertEquals(PartnerState.BY_ID, p.state);
        invite(p, benId);
        holds(() -> p.state == PartnerState.WAITING_ANSWER);
        // Ages this account's invites on the server, so the next poll finds the invite unanswered.
        TestState.ageInvites(Stub.server, email);
        run(() -> Stub.shows(p, s(R.string.partner_no_answer, benId)));
        // The expired invite is gone from the second account's status too.
        assertFalse(status(ben).has("incoming"));
        tap(p, s(R.string.partner_retry));
        // Retry returns to the by-ID screen with the same ID still filled in.
        assertTrue(Stub.shows(p, benId));
    }

    @Test
    public void answersAnInviteOnAnyScreen() throws Exception {
        // Repeats until both the second account's status and its invite come back without an error
        // field; asking for the status first makes it online.
        run(() -> !status(ben).has("error") && !post("/partner/invite", ben, "id", myId).has("error"));
        run(() -> dialog() != null);
        assertTrue(Stub.shows(dialog(), s(R.string.partner_invite_text, benId)));
        tap(dialog(), s(R.string.partner_accept));
        // Accepting from the dialog on Home starts the Partner screen, which is then built from
        // that intent.
        Intent intent = started(home, PartnerActivity.class);
        PartnerActivity p = Robolectric.buildActivity(PartnerActivity.class, intent).setup().get();
        // The screen opens straight into the room.
        assertEquals(PartnerState.ROOM, p.state);
        assertTrue(Stub.shows(p, s(R.string.partner_room_sub, benId)));
        // The inviter chooses the level, so the second account's state is choose_level.
        assertEquals("choose_level", status(ben).getString("state"));
        // Ben picks the level: both enter the room.
        post("/partner/level", ben, "level", "B2");
        Intent exam = started(p, ExamActivity.class);
        // Accepting an invite gives role B; the level is the one the inviter picked.
        assertEquals("B", exam.getStringExtra("role"));
        assertEquals("B2", exam.getStringExtra("level"));
    }

    @Test
    public void refusedWithdrawnAndExpiredInvites() throws Exception {
        run(() -> !status(ben).has("error") && !post("/partner/invite", ben, "id", myId).has("error"));
        run(() -> dialog() != null);
        tap(dialog(), s(R.string.partner_refuse));
        JSONObject[] answer = {null};
        // Keeps the last status reply so its "by" field can be checked.
        holds(() -> (answer[0] = status(ben)).optString("state").equals("refused"));
        assertEquals(myId, answer[0].optString("by"));
        // Unanswered, the dialog goes after a minute.
        post("/partner/invite", ben, "id", myId);
        run(() -> dialog() != null);
        // One jump of 61 s passes the minute the unanswered dialog stays up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(dialog());
        // Withdrawn before the answer: the invite is gone.
        post("/partner/cancel", ben);
        post("/partner/invite", ben, "id", myId);
        run(() -> dialog() != null);
        // The invite is withdrawn while the dialog is still up, so accepting it gets the gone
        // toast and starts no Partner screen.
        post("/partner/cancel", ben);
        tap(dialog(), s(R.string.partner_accept));
        run(() -> s(R.string.partner_invite_gone).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Stub.started(home, PartnerActivity.class));
    }

    @Test
    public void inviterChoosesTheLevel() throws Exception {
        PartnerActivity p = invitesBen();
        benAnswers(true);
        assertEquals("waiting_level", status(ben).getString("state"));
        // The inviter reaches level choice once a poll sees the invite accepted.
        run(() -> p.state == PartnerState.CHOOSE_LEVEL);
        assertTrue(Stub.shows(p, s(R.string.partner_accepted_sub, benId)));
        tap(p, "A1");
        tap(p, s(R.string.partner_level_go));
        Intent exam = started(p, ExamActivity.class);
        assertEquals("A", exam.getStringExtra("role"));
        assertEquals("A1", exam.getStringExtra("level"));
        assertEquals(benId, exam.getStringExtra("partner"));
        assertEquals("ready", status(ben).getString("state"));
        // The level chosen by the inviter is stored in the server's room.
        assertEquals("A1", status(ben).getJSONObject("room").getString("level"));
    }

    @Test
    public void cancelsLeavesAndPractisesAlone() throws Exception {
        PartnerActivity p = partner();
        tap(p, s(R.string.partner_online));
        // No level is tapped, so the search button already names B1.
        tap(p, s(R.string.partner_search_button, "B1"));
        holds(() -> status(token).optString("state").equals("searching"));
        tap(p, s(R.string.partner_cancel));
        assertEquals(PartnerState.ONLINE, p.state);
        holds(() -> status(token).optString("state").equals("idle"));
        tap(p, s(R.string.partner_search_button, "B1"));
        holds(() -> status(token).optString("state").equals("searching"));
        // Back during a search returns to the first choice and stops the search on the server.
        p.onBackPressed();
        assertEquals(PartnerState.CHOICE, p.state);
        holds(() -> status(token).optString("state").equals("idle"));
        // Invited while on this screen: accepted, then left; the first screen stays behind.
        run(() -> !status(ben).has("error") && !post("/partner/invite", ben, "id", myId).has("error"));
        run(() -> dialog() != null);
        tap(dialog(), s(R.string.partner_accept));
        // The room screen is built from the intent this screen started after the accept.
        PartnerActivity room = Robolectric.buildActivity(PartnerActivity.class, started(p, PartnerActivity.class)).setup().get();
        for (int i = 0; i < 20; i++) { // the room screen's first poll is answered before leaving
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Leaving returns to the first choice and tells the second account that its partner left.
        tap(room, s(R.string.partner_leave));
        assertEquals(PartnerState.CHOICE, room.state);
        holds(() -> status(ben).optString("state").equals("partner_left"));
        // Practise alone, from the search's offer.
        tap(room, s(R.string.partner_online));
        tap(room, s(R.string.partner_search_button, "B1"));
        run(() -> { // the search's time is up, also after an "idle" reply restarts it
            room.searchDeadline = 0;
            return dialog() != null;
        });
        tap(dialog(), s(R.string.partner_with_kozi));
        // Practising alone opens the exam with no room extra, with the searched level kept in the
        // store.
        assertNull(started(room, ExamActivity.class).getStringExtra("room"));
        assertEquals("B1", room.store.getDialogLevel());
        // Taking the offer also ends the search on the server.
        holds(() -> status(token).optString("state").equals("idle"));
    }

    @Test
    public void aPartnerLeavingEndsTheRoom() throws Exception {
        PartnerActivity p = invitesBen();
        benAnswers(true);
        run(() -> p.state == PartnerState.CHOOSE_LEVEL);
        // The second account leaves while the app is still choosing the level.
        post("/partner/cancel", ben);
        tap(p, s(R.string.partner_level_go));
        holds(() -> Stub.shows(p, s(R.string.partner_room_gone)));
        // The first error carries no retry; the retry comes with the next poll.
        assertNull(find(p.content, s(R.string.partner_retry)));
        // The next poll shows that ben left, with a retry, and leaves the room.
        run(() -> Stub.shows(p, s(R.string.partner_left)));
        assertTrue(Stub.shows(p, s(R.string.partner_retry)));
        // After that poll the app's account is idle again on the server.
        holds(() -> status(token).optString("state").equals("idle"));
    }
}
