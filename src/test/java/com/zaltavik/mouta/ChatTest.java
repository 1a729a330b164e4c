/*
 * Tests the chat screen reached through the home's chat widget, with other accounts posting and
 * reacting through the chat API while the screen picks changes up on its four-second poll. open()
 * waits for the home's session reply, clicks the widget, takes the started ChatActivity and waits
 * for pendingId, which the tests compare with the sender of the user's own messages. poll() moves
 * the main looper forward four seconds and then waits for a condition. Sessions are switched by
 * writing "session_token" into the "mouta" preferences before opening or polling.
 */
package com.zaltavik.mouta;

import static com.zaltavik.mouta.Stub.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 35, 36 and 12: the community chat, opened from the home's chat widget, and its unread badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Before
    public void start() throws Exception {
        Stub.server();
    }

    static String post(String token, String text) throws Exception {
        // Returns the new message's id, used later for reacting and for the after= query.
        return Stub.call("POST", "/chat", new JSONObject().put("text", text), token).getJSONObject("message").getString("id");
    }

    /** Opens the chat from the home's chat widget, once the home's status reply is in. */
    static ChatActivity open(HomeActivity home) throws InterruptedException {
        Stub.until(() -> home.sessionJson != null);
        home.findViewById(R.id.home_chat).performClick();
        ChatActivity chat = Stub.next(home, ChatActivity.class);
        Stub.until(() -> chat.pendingId != null);
        return chat;
    }

    static ChatActivity open() throws InterruptedException {
        return open(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    /** Lets the 4 s poll run once more. */
    static void poll(BooleanSupplier done) throws InterruptedException {
        // idleFor runs the main-looper tasks due within the next four seconds, such as the next
        // poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Stub.until(done);
    }

    @Test
    public void chatsWithAnotherUser() throws Exception {
        Stub.signIn("anna");
        String ben = Stub.account(Stub.email("ben"));
        ChatActivity chat = open();
        post(ben, "Hallo Anna");
        poll(() -> Stub.shows(chat.list, "Hallo Anna"));
        assertTrue(Stub.shows(chat.list, "Hallo Anna"));
        // The spaces around the text are trimmed in the list, and the input is cleared after
        // sending.
        chat.input.setText(" Hallo Ben ");
        chat.findViewById(R.id.chat_send).performClick();
        Stub.until(() -> Stub.shows(chat.list, "Hallo Ben"));
        assertEquals("", chat.input.getText().toString());
        // Each bubble is as wide as its text; one's own sit on the right.
        TextView mine = find(chat.list, "Hallo Ben"), theirs = find(chat.list, "Hallo Anna");
        // Own bubbles touch the row's right edge; the other user's start at 0 and are narrower
        // than the row.
        assertTrue(mine.getLeft() > 0 && mine.getRight() == ((View) mine.getParent()).getWidth());
        assertTrue(theirs.getLeft() == 0 && theirs.getRight() < ((View) theirs.getParent()).getWidth());
        JSONArray seenByBen = Stub.call("GET", "/chat", null, ben).getJSONArray("messages");
        JSONObject last = seenByBen.getJSONObject(seenByBen.length() - 1);
        assertEquals("Hallo Ben", last.getString("text"));
        // The server records pendingId as the sender of the user's own message.
        assertEquals(chat.pendingId, last.getString("from"));
        // The "chat" preferences keep the newest message id under "seen".
        assertEquals(last.getString("id"), chat.getSharedPreferences("chat", 0).getString("seen", null));
        // A second message within 3 s, by Enter, is refused: the text stays and Kozi asks to wait.
        chat.input.setText("Noch was");
        // The send action of the keyboard takes the same path as the button; within three seconds
        // of the last send a toast asks to wait and the text is kept.
        chat.input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Stub.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(chat.getString(R.string.chat_slow_down), ShadowToast.getTextOfLatestToast());
        assertEquals("Noch was", chat.input.getText().toString());
    }

    @Test
    public void reactsCopiesAndAdminDeletes() throws Exception {
        Stub.signIn("carl");
        String dora = Stub.account(Stub.email("dora"));
        String id = post(dora, "Wer übt heute?");
        ChatActivity chat = open();
        TextView bubble = find(chat.list, "Wer übt heute?");
        View row = (View) bubble.getParent();
        bubble.performLongClick();
        ViewGroup menu = (ViewGroup) chat.reactionPopup.getContentView();
        // For a non-admin the popup holds exactly one child per reaction emoji.
        assertEquals(ChatActivity.reactionEmojis.size(), menu.getChildCount());
        menu.getChildAt(0).performClick();
        // The first emoji's chip must show a count of 1 after the tap.
        Stub.until(() -> Stub.shows(row, "\ud83d\udc4d 1"));
        assertTrue(Stub.shows(row, "\ud83d\udc4d 1"));
        // Dora's reaction shows on Carl's screen at the next poll.
        Stub.call("POST", "/chat/react", new JSONObject().put("id", id).put("emoji", "\ud83d\udc4d"), dora);
        poll(() -> Stub.shows(row, "\ud83d\udc4d 2"));
        assertTrue(Stub.shows(row, "\ud83d\udc4d 2"));
        // Tapping the chip takes Carl's own reaction back.
        find(row, "\ud83d\udc4d 2").performClick();
        Stub.until(() -> Stub.shows(row, "\ud83d\udc4d 1"));
        assertTrue(Stub.shows(row, "\ud83d\udc4d 1"));
        // A single tap on a bubble copies its text to the clipboard.
        bubble.performClick();
        ClipboardManager clipboard = chat.getSystemService(ClipboardManager.class);
        assertEquals("Wer übt heute?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The admin deletes it after confirming; it goes from Carl's screen too.
        String carl = chat.store.getSessionToken();
        String admin = Stub.account(Stub.ADMIN);
        chat.getSharedPreferences("mouta", 0).edit().putString("session_token", admin).apply();
        ChatActivity boss = open();
        assertTrue(boss.isAdmin);
        find(boss.list, "Wer übt heute?").performLongClick();
        // In the admin's popup the delete entry is the child at emoji count plus one.
        View delete = ((ViewGroup) boss.reactionPopup.getContentView()).getChildAt(ChatActivity.reactionEmojis.size() + 1);
        delete.performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), boss.getString(R.string.chat_delete)).performClick();
        Stub.until(() -> find(boss.list, "Wer übt heute?") == null);
        assertNull(find(boss.list, "Wer übt heute?"));
        // after=id-1 asks for messages newer than id-1, so an empty list means the message with
        // this id is gone from the server.
        assertEquals(0, Stub.call("GET", "/chat?after=" + (Long.parseLong(id) - 1), null, dora).getJSONArray("messages").length());
        // The first user's token goes back so the first screen's next poll runs under that
        // session.
        chat.getSharedPreferences("mouta", 0).edit().putString("session_token", carl).apply();
        // A null parent means the poll detached the deleted message's row from the list.
        poll(() -> row.getParent() == null);
        assertNull(row.getParent());
    }

    @Test
    public void homeBadgeCountsUnreadMessages() throws Exception {
        Stub.signIn("emil");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ChatActivity chat = open(home.get());
        // Home is paused and stopped while the chat is open; two new accounts then post, the chat
        // closes and home resumes, so its badge must count those 2 messages.
        home.pause().stop();
        post(Stub.account(Stub.email("fina")), "Wer ist da?");
        post(Stub.account(Stub.email("gabi")), "Ich!");
        chat.finish();
        home.restart().start().resume();
        TextView badge = home.get().findViewById(R.id.home_chat_badge);
        Stub.until(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
    }
}
