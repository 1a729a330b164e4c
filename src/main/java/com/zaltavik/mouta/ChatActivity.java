/*
 * Shows the community chat and keeps it in step with the server. onResume posts a ScheduledTask
 * that leads to fetchMessages. Its reply comes back through ReplyHandler2 kind 3 to showMessages,
 * which adds rows with addMessage, redraws reactions with renderReactions and removes rows whose
 * ids are gone. emojiCounts is the shared map from message id to chip row. onPause stops the loop
 * by clearing the polling flag and every pending handler callback. Text and reactions are sent
 * through sendMessage and sendReaction, whose replies go to ChatReplyCallback.
 */
package com.zaltavik.mouta;

import app.ui.ActionClickListener4;
import app.ui.Api;
import app.ui.ChatClickListener;
import app.ui.ChatReplyCallback;
import app.ui.ClickListener;
import app.ui.MessageMenuListener;
import app.ui.PressScaleTouchListener;
import app.ui.ReplyHandler2;
import app.ui.ScheduledTask;
import app.ui.SendOnEnterListener;
import app.ui.SessionStore;
import app.ui.TaskRunnable;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;


import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The community chat. Every 4 s while shown it reloads the recent messages and brings the rows in
 * line with them: new ones are added, reactions redrawn and deleted ones removed.
 */
public final class ChatActivity extends Activity {
    /**
     * The fixed set of reaction emojis, held in a read-only Kotlin list shared by all instances.
     */
    public static final List reactionEmojis = CollectionsKt.listOf(new String[]{"\ud83d\udc4d", "\u2764\ufe0f", "\ud83d\ude02", "\ud83d\ude2e", "\ud83d\ude22", "\ud83d\udc4f"});
    public SessionStore store;
    public TextView input;
    public LinearLayout list;
    public ScrollView scroll;
    /**
     * Read from the admin intent extra in onCreate; false when the extra is missing.
     */
    public boolean isAdmin;
    /**
     * Set in onResume and cleared in onPause, so it is true only while the screen is in the
     * foreground.
     */
    public boolean polling;
    /**
     * Bound to the main looper, so posted polls run on the UI thread where views may be changed.
     * onPause removes every callback on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PopupWindow reactionPopup;
    /**
     * The user's own Kozi ID, known once the first list reply is in.
     */
    public String pendingId;
    /**
     * Message id to the row of reaction chips under its bubble, for every row shown.
     */
    public final LinkedHashMap emojiCounts = new LinkedHashMap();

    @Override // android.content.ContextWrapper
    public final void attachBaseContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "newBase");
        Configuration configuration = context.getResources().getConfiguration();
        int i = configuration.smallestScreenWidthDp;
        // Large screens are capped at 800dp smallest width by scaling up the density
        if (i > 800) {
            // For example, a smallest width of 1000dp gives f = 1.25. densityDpi 320 becomes 400
            // and a screenWidthDp of 1280 becomes 1024, so layouts see an 800dp-wide screen drawn
            // larger.
            float f = i / 800.0f;
            Configuration configuration2 = new Configuration(configuration);
            configuration2.densityDpi = (int) (configuration.densityDpi * f);
            configuration2.smallestScreenWidthDp = 800;
            configuration2.screenWidthDp = (int) (configuration.screenWidthDp / f);
            configuration2.screenHeightDp = (int) (configuration.screenHeightDp / f);
            // The base context is swapped before super.attachBaseContext, so every resource lookup
            // of this activity uses the scaled configuration.
            context = context.createConfigurationContext(configuration2);
            Intrinsics.checkNotNullExpressionValue(context, "createConfigurationContext(...)");
        }
        super.attachBaseContext(context);
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SessionStore sessionStore = new SessionStore(this);
        this.store = sessionStore;
        // Without a session token the screen opens sign-in and finishes before any view is bound.
        if (sessionStore.getSessionToken() == null) {
            startActivity(new Intent(this, AuthActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_chat);
        this.isAdmin = getIntent().getBooleanExtra("admin", false);
        this.input = (TextView) findViewById(R.id.chat_input);
        this.list = (LinearLayout) findViewById(R.id.chat_list);
        this.scroll = (ScrollView) findViewById(R.id.chat_scroll);
        findViewById(R.id.chat_back).setOnClickListener(new ChatClickListener(this, 0));
        findViewById(R.id.chat_id).setOnClickListener(new ChatClickListener(this, 1));
        View send = findViewById(R.id.chat_send);
        send.setOnTouchListener(new PressScaleTouchListener());
        send.setOnClickListener(new ChatClickListener(this, 2));
        // The keyboard's action key also sends, through SendOnEnterListener.
        this.input.setOnEditorActionListener(new SendOnEnterListener(this));
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // The first poll is posted immediately rather than after a delay, so returning to the
        // screen loads messages at once.
        this.polling = true;
        this.handler.post(new ScheduledTask(0, this));
    }

    @Override // android.app.Activity
    public final void onPause() {
        super.onPause();
        this.polling = false;
        // Passing null removes every pending callback and message of the handler, which cancels
        // the scheduled poll.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final int dp(int dp) {
        // Converts dp to pixels by the display density and truncates; for example, 12dp at density
        // 2.75 gives 33.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void fetchMessages() {
        SessionStore sessionStore = this.store;
        if (sessionStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        // The reply goes to ReplyHandler2 kind 3, which calls showMessages only when there is no
        // error.
        Api.get("/chat", sessionStore.getSessionToken(), new ReplyHandler2(3, this));
    }

    /**
     * The list reply: {me, messages: [{id, from, text, reactions}]}, oldest first. The last id is
     * saved as the "seen" marker that the home badge counts from.
     */
    public final void showMessages(JSONObject reply) {
        LinearLayout linearLayout = this.list;
        if (linearLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("list");
            throw null;
        }
        // optString returns an empty string for a missing me, which leaves pendingId and the ID
        // label unchanged.
        String me = reply.optString("me");
        if (me.length() > 0) {
            // Set before the rows are built, so the messages in this same reply are already sorted
            // into the user's own and others'.
            this.pendingId = me;
            TextView idView = (TextView) findViewById(R.id.chat_id);
            idView.setText(me);
            idView.setVisibility(View.VISIBLE);
        }
        JSONArray messages = reply.optJSONArray("messages");
        if (messages == null) {
            return;
        }
        // ids collects every id in this reply so the sweep below can find rows that are gone.
        // Because the list is oldest first, last ends as the newest id.
        HashSet ids = new HashSet();
        String last = null;
        boolean added = false;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            String id = message.optString("id");
            ids.add(id);
            last = id;
            LinearLayout chips = (LinearLayout) this.emojiCounts.get(id);
            // For a known id only the reactions are redrawn; the bubble text is not refreshed.
            if (chips != null) {
                renderReactions(chips, id, message.optJSONArray("reactions"));
            } else {
                addMessage(linearLayout, message);
                added = true;
            }
        }
        // A row whose message is no longer in the list was deleted.
        Iterator it = this.emojiCounts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!ids.contains(entry.getKey())) {
                // The map holds the chip row, whose parent is the whole message row, so the entire
                // message disappears.
                linearLayout.removeView((View) ((View) entry.getValue()).getParent());
                // Removing through the iterator keeps the walk over the map valid; removing
                // through the map would throw ConcurrentModificationException.
                it.remove();
            }
        }
        if (last != null) {
            // Written only when the reply held at least one message, so an empty list keeps the
            // previous marker.
            getSharedPreferences("chat", 0).edit().putString("seen", last).apply();
        }
        if (added) {
            ScrollView scrollView = this.scroll;
            if (scrollView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("scroll");
                throw null;
            }
            // Scrolling is posted to the ScrollView so it runs after the new rows are laid out. A
            // reply that only changed reactions or removed rows keeps the scroll position.
            scrollView.post(new TaskRunnable(2, this));
        }
    }

    /**
     * One row: the author's ID above others' messages, the bubble, and its reaction chips. Own
     * messages sit on the right.
     */
    public final void addMessage(LinearLayout parent, JSONObject message) {
        String id = message.optString("id");
        String from = message.optString("from");
        String text = message.optString("text");
        // While pendingId is still unknown, every message is treated as someone else's.
        boolean fromUser = this.pendingId != null && this.pendingId.equals(from);
        LinearLayout row = new LinearLayout(this);
        // 1 is vertical; 8388613 is end and 8388611 is start.
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(fromUser ? 8388613 : 8388611);
        row.setPadding(0, dp(4), 0, dp(4));
        if (!fromUser) {
            TextView author = new TextView(this);
            author.setText(from);
            author.setTextSize(12.0F);
            author.setTextColor(-10791824);
            author.setPadding(dp(6), 0, dp(6), dp(2));
            row.addView(author);
        }
        TextView bubble = new TextView(this);
        bubble.setText(text);
        bubble.setTextSize(15.0F);
        bubble.setTextColor(fromUser ? -1 : -14806216);
        // Caps the bubble at 280dp so long texts wrap.
        bubble.setMaxWidth(dp(280));
        bubble.setPadding(dp(12), dp(8), dp(12), dp(8));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(16));
        background.setColor(fromUser ? -8635667 : -1);
        if (!fromUser) {
            background.setStroke(dp(1), -1647365);
        }
        bubble.setBackground(background);
        // Tap and long press are wired separately: the tap gets the text, and the long press gets
        // the id, the ownership flag and the row for the message menu.
        bubble.setOnClickListener(new ClickListener(this, text, 3));
        bubble.setOnLongClickListener(new MessageMenuListener(this, bubble, id, fromUser, row, message));
        // -2 is wrap_content: the bubble is as wide as its text, up to its max width.
        row.addView(bubble, new LinearLayout.LayoutParams(-2, -2));
        LinearLayout chips = new LinearLayout(this);
        // 0 is horizontal.
        chips.setOrientation(LinearLayout.HORIZONTAL);
        row.addView(chips, new LinearLayout.LayoutParams(-2, -2));
        // Registered before the first render, so the next poll finds the id and only refreshes
        // this row's chips.
        this.emojiCounts.put(id, chips);
        renderReactions(chips, id, message.optJSONArray("reactions"));
        parent.addView(row);
    }

    /**
     * Reactions are [{emoji, count, mine}]; tapping a chip sends that emoji again.
     */
    public final void renderReactions(LinearLayout row, String id, JSONArray reactions) {
        // Old chips are cleared first so a redraw never duplicates them. A null reactions array
        // leaves the row empty.
        row.removeAllViews();
        if (reactions == null) {
            return;
        }
        for (int i = 0; i < reactions.length(); i++) {
            JSONObject reaction = reactions.optJSONObject(i);
            String emoji = reaction.optString("emoji");
            TextView chip = new TextView(this);
            // Each chip reads as the emoji, a space, then the count. optInt gives 0 for a missing
            // count.
            chip.setText(emoji + " " + reaction.optInt("count"));
            chip.setTextSize(13.0F);
            chip.setTextColor(-14806216);
            chip.setPadding(dp(8), dp(2), dp(8), dp(2));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(12));
            // The fill depends on mine, so the user's own reactions are coloured differently.
            background.setColor(reaction.optBoolean("mine") ? -1185282 : -1);
            background.setStroke(dp(1), -1647365);
            chip.setBackground(background);
            chip.setOnClickListener(new ActionClickListener4(this, id, emoji, 2));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMargins(dp(2), dp(4), dp(2), 0);
            row.addView(chip, params);
        }
    }

    public final void sendMessage() {
        TextView textView = this.input;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("input");
            throw null;
        }
        // Surrounding whitespace is trimmed. A blank message is not sent, and the field is left as
        // it is.
        String text = StringsKt.trim(textView.getText().toString()).toString();
        if (text.length() == 0) {
            return;
        }
        // The field is cleared before the request goes out, so it is empty even if the send fails
        // later.
        textView.setText("");
        SessionStore sessionStore = this.store;
        if (sessionStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        try {
            Api.postJson$default("/chat", new JSONObject().put("text", text), sessionStore.getSessionToken(), new ChatReplyCallback(this, text, 1), 8);
        } catch (JSONException e) {
            // JSONObject.put declares JSONException; it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public final void sendReaction(String id, String emoji) {
        SessionStore sessionStore = this.store;
        if (sessionStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        try {
            // The body carries the message id and the emoji, and the ChatReplyCallback of kind 0
            // is given the id.
            Api.postJson$default("/chat/react", new JSONObject().put("id", id).put("emoji", emoji), sessionStore.getSessionToken(), new ChatReplyCallback(this, id, 0), 8);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public final void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(ClipboardManager.class);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Kozi", text));
        // Duration 0 is Toast.LENGTH_SHORT; the copied text fills the confirmation string.
        Toast.makeText(this, getString(R.string.chat_copied, text), 0).show();
    }
}
