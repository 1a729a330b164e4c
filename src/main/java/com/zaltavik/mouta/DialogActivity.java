/*
 * Shows a generated conversation for one situation, lets the user have its lines translated, and
 * lets them practice it live with a voice tutor. onCreate binds the views and starts
 * generateDialog(), which clears the old dialog and posts a request; dialogJson, translations and
 * vocabulary hold the results, and renderLines() redraws everything from them. startPractice() and
 * stopPractice() switch between the read bar and the practice bar, and renderLines() reads
 * practiceRole to outline the user's own bubbles. generationId and translationRequestId number
 * each request, so a reply can be matched against the request that started it.
 */
package com.zaltavik.mouta;

import app.ui.AdminScreenTask;
import app.ui.Api;
import app.ui.DialogButtonClickListener;
import app.ui.DialogReplyCallback;
import app.ui.WorkerTask;
import app.ui.DeferredAction2;
import app.ui.ReplyHandler;
import app.ui.SessionStore;
import app.ui.SettingsChangeCallback;
import app.ui.SettingsPanel;
import app.ui.SettingsUtils;
import app.ui.EventCallback;
import app.ui.ReplyHandler4;
import app.ui.UserSettings;
import app.ui.VoiceSession;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen per situation; the situation text comes from the launching Intent and is reused on
 * every regeneration.
 */
public final class DialogActivity extends Activity {
    public static final int MARKER = 0;
    /**
     * Never null: onCreate turns a missing "situation" extra into "", and this text is sent as-is
     * in each generate request.
     */
    public String situation = "";

    public SessionStore store;
    public SettingsPanel panel;

    // The dialog itself: {"title":..., "roles":..., "lines":[{"role","text"},...]}.
    public JSONObject dialogJson;
    // Bumped on each generation; the reply callback gets the id it was started with.
    public int generationId = 0;

    // Translations of the LATEST generated dialog only (never persisted), keyed by code.
    public int translationRequestId = 0;
    /**
     * Keyed by the value of store.getTranslation() (for example "fr" or "en"); each list lines up
     * by index with the dialog's lines, and generateDialog() empties the map.
     */
    public final LinkedHashMap < String, List < String >> translations = new LinkedHashMap < String, List < String >> ();

    // Vocabulary card appended under the lines: word pairs {french, english}.
    public LinearLayout vocabularyLayout; // the most-recently-rendered card
    /**
     * Card rows come from first (bold, start column) and second (muted, end column) of each pair.
     */
    public ArrayList < Pair<String, String>> vocabulary; // null while loading
    // While set, renderLines() leaves the vocabulary card out.
    public boolean vocabularyFailed = false;

    public ProgressBar progress;
    public ScrollView scroll;
    public LinearLayout linesView;
    public TextView status;
    public TextView translationButton;

    /**
     * readBar is shown only while not practicing and a dialog is loaded; practiceBar only while
     * practicing.
     */
    public View readBar;
    public View practiceBar;
    public TextView captions; // live tutor text while practicing

    // Practice = a live tutor conversation seeded with the generated dialog.
    public VoiceSession practiceSession;
    public String practiceRole; // "A" or "B" while practicing
    /**
     * Read and then cleared by onRequestPermissionsResult, so each permission answer can start
     * practice at most once.
     */
    public String pendingRole; // role awaiting the microphone permission

    // Accumulated partial tutor text for the current live turn.
    public String captionText = "";
    // Next caption chunk starts a NEW turn.
    public boolean captionsFirst = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = new SessionStore(this);
        // Volume keys adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        setContentView(R.layout.activity_dialog);

        // Both extras are optional; a missing one shows an empty title or subtitle instead of
        // failing.
        String situationExtra = getIntent().getStringExtra("situation");
        situation = situationExtra == null ? "" : situationExtra;
        ((TextView) findViewById(R.id.dialog_title)).setText(situation);
        String frenchExtra = getIntent().getStringExtra("french");
        ((TextView) findViewById(R.id.dialog_french)).setText(frenchExtra != null ? frenchExtra : "");

        progress = findViewById(R.id.dialog_progress);
        scroll = findViewById(R.id.dialog_scroll);
        linesView = findViewById(R.id.dialog_lines);
        status = findViewById(R.id.dialog_status);
        captions = findViewById(R.id.dialog_captions);
        readBar = findViewById(R.id.dialog_read_bar);
        practiceBar = findViewById(R.id.dialog_practice_bar);

        // The gear panel over this screen.
        panel = new SettingsPanel(this, store, true, true, new SettingsChangeCallback(5, this),
            new WorkerTask(1, this));

        // translationButton must be assigned before updateTranslationButton(false), which writes
        // its label.
        translationButton = (TextView) findViewById(R.id.dialog_translation);
        translationButton.setOnClickListener(new DialogButtonClickListener(this, 0));
        updateTranslationButton(false);

        findViewById(R.id.dialog_regenerate).setOnClickListener(new DialogButtonClickListener(this, 1));
        findViewById(R.id.dialog_practice).setOnClickListener(new DialogButtonClickListener(this, 2));
        findViewById(R.id.dialog_swap).setOnClickListener(new DialogButtonClickListener(this, 3));
        findViewById(R.id.dialog_stop).setOnClickListener(new DialogButtonClickListener(this, 4));
        status.setOnClickListener(new DialogButtonClickListener(this, 5));
        SettingsUtils.bindLevelChips(this, store,
            new AdminScreenTask(0, this, DialogActivity.class, "generate", "generate()V", 5));

        // Runs last because generateDialog() writes to linesView, progress, status and readBar,
        // which are bound above.
        generateDialog();
    }

    /** Ask the backend to write a brand-new dialog (same situation and level). */
    @SneakyThrows
    public final void generateDialog() {
        // The pre-increment gives each request a fresh id: after two taps the ids are 1 and 2, and
        // the callback holds its own id.
        int myGeneration = ++generationId;
        dialogJson = null;
        translations.clear();
        // The vocabulary belongs to the dialog being replaced: reset so its card
        // reloads against the new dialog rather than showing stale terms.
        vocabulary = null;
        // Clearing the failure flag lets the new dialog show a loading vocabulary card again.
        vocabularyFailed = false;
        linesView.removeAllViews();
        progress.setVisibility(View.VISIBLE);
        status.setText(R.string.dialog_generating);
        status.setVisibility(View.VISIBLE);
        readBar.setVisibility(View.GONE);

        // The reply goes to a DialogReplyCallback built with this request's id, not the field, so
        // a later regeneration does not change the id it carries.
        Api.postJson("/dialogs/generate",
            new JSONObject()
            .put("situation", situation)
            .put("level", store.getDialogLevel()),
            store.getSessionToken(), true,
            new DialogReplyCallback(myGeneration, 0, this));
    }

    @SneakyThrows
    public final void translateLines() {
        // Language codes match those in updateTranslationButton: "fr", "en", or "off".
        String language = store.getTranslation();
        final JSONObject dialog = dialogJson;
        if (dialog == null) return;
        // Nothing is sent when no dialog is loaded, translation is off, or this language is
        // already cached for the current dialog.
        if (language.equals("off") || translations.containsKey(language)) return;
        // Only the "text" of each line is sent, in line order, so the reply can be stored by
        // index; three lines give a three-element array.
        JSONArray lines = dialog.getJSONArray("lines");
        final JSONArray texts = new JSONArray();
        for (int i = 0; i < lines.length(); i++) texts.put(lines.getJSONObject(i).getString("text"));
        // The handler receives this request id, the dialog object that was translated and the
        // language, so it can tell whether a reply is outdated.
        final int myRequest = ++translationRequestId;
        updateTranslationButton(true);
        Api.postJson("/dialogs/translate",
            new JSONObject().put("language", language).put("lines", texts),
            store.getSessionToken(), true,
            new ReplyHandler4(myRequest, this, dialog, language));
    }

    /**
     * Builds the first message of a live session: the dialog's title, roles and lines plus which
     * role the user speaks, e.g. {"type":"dialog_start","userRole":"B",...}. dialogJson must be
     * loaded, or the first getString throws.
     */
    @SneakyThrows
    public final String buildStartMessage(String userRole) {
        JSONObject dialog = dialogJson;
        // The lines are parsed again from their text, so the message holds its own copy of the
        // array instead of the live dialogJson one.
        return new JSONObject()
            .put("type", "dialog_start")
            .put("title", dialog.getString("title"))
            .put("roles", dialog.getJSONObject("roles"))
            .put("userRole", userRole)
            .put("lines", new JSONArray(dialog.getJSONArray("lines").toString()))
            .toString();
    }

    /**
     * Without a session token nothing happens: no UI change and no session.
     */
    public final void startPractice(String userRole) {
        String token = store.getSessionToken();
        if (token == null) return;
        // practiceRole is set before renderLines() because renderLines() reads it to decide which
        // bubbles get the "(you)" marker and outline.
        practiceRole = userRole;
        renderLines(); // mark the user's own lines as they'll be spoken
        readBar.setVisibility(View.GONE);
        practiceBar.setVisibility(View.VISIBLE);
        // The level chips are hidden during a live conversation.
        findViewById(R.id.level_chips).setVisibility(View.GONE);
        // Don't let the screen sleep while practicing.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The session runs at the dialog's level.
        UserSettings settings = UserSettings.copy(store.getSettings(), false, null, null, 0.0F,
            store.getDialogLevel(), false, 47);
        // Caption, sign-out and quota events come back through these callbacks into this
        // activity's onCaption, signedOut and quotaReached.
        VoiceSession session = new VoiceSession(this, token, settings,
            new ReplyHandler(3),
            new EventCallback(1, this, DialogActivity.class, "onCaption", "onCaption(Ljava/lang/String;)V", 0),
            new AdminScreenTask(0, this, DialogActivity.class, "signedOut", "signedOut()V", 6),
            new EventCallback(1, this, DialogActivity.class, "quotaReached", "quotaReached(Ljava/lang/String;)V", 1),
            null, null, 896);
        // The initial message is set before start() so the tutor begins with the full dialog and
        // the user's role.
        session.setInitialMessage(buildStartMessage(userRole));
        session.keepAlive();
        session.start();
        practiceSession = session;
    }

    public final void stopPractice() {
        // The fields are reset even when no session exists, so this is also used as a plain UI
        // reset.
        if (practiceSession != null) practiceSession.stop();
        practiceSession = null;
        practiceRole = null;
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        captionText = "";
        captionsFirst = true;
        captions.setVisibility(View.GONE);
        practiceBar.setVisibility(View.GONE);
        // Restore the reading chrome; the read bar only when a dialog is loaded.
        findViewById(R.id.level_chips).setVisibility(View.VISIBLE);
        if (dialogJson != null) readBar.setVisibility(View.VISIBLE);
        renderLines(); // drop the "(you)" emphasis
        // Bring the vocabulary card back into view.
        if (vocabularyLayout != null) {
            LinearLayout v = vocabularyLayout;
            // Posting to the scroll view delays the action until after the pending layout pass,
            // when the freshly built card has a position.
            scroll.post(new DeferredAction2(this, v, 0));
        }
    }

    // ---- Rendering ----

    @SneakyThrows
    public final void renderLines() {
        JSONObject dialog = dialogJson;
        // With no dialog yet (for example while generating), nothing is redrawn and the views keep
        // what they show.
        if (dialog == null) return;
        JSONObject roles = dialog.getJSONObject("roles");
        JSONArray lines = dialog.getJSONArray("lines");
        float density = getResources().getDisplayMetrics().density;
        // Null when translation is off or not yet fetched for the current setting, so the bubbles
        // show no translation block.
        final List < String > translation = translations.get(store.getTranslation());

        linesView.removeAllViews();
        // Every call rebuilds all bubbles and the vocabulary card from scratch, so changing
        // practiceRole, translations or vocabulary only needs another call.
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            String role = line.getString("role");
            // In a practice session, the user's own lines are marked: "(you)".
            boolean isUser = role.equals(practiceRole);

            // Role name (plus the "you" marker), styled as a small bold header.
            String name = roles.getString(role) + (isUser ? getString(R.string.dialog_you) : "");
            // The translation stacks under the target line as a smaller, muted block.
            String shown = name + "\n" + line.getString("text");
            // Translations are matched by index; if the list is shorter than the dialog, the extra
            // lines show no translation.
            String under = translation != null && i < translation.size()
                    ? translation.get(i) : null;
            SpannableString styled = new SpannableString(under != null ? shown + "\n" + under : shown);
            // Only the role header is bold and 80% size; the spoken text keeps the bubble's 16sp.
            styled.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
            styled.setSpan(new RelativeSizeSpan(0.8f), 0, name.length(), 0);
            if (under != null) {
                // The translation spans start at shown.length(), so they include the joining
                // newline: for name "Marie", text "Bonjour" and translation "Hello", shown is 13
                // chars and the span covers 13 to 19.
                styled.setSpan(new StyleSpan(Typeface.ITALIC), shown.length(),
                    styled.length(), 0);
                styled.setSpan(new RelativeSizeSpan(0.88f), shown.length(),
                    styled.length(), 0);
                styled.setSpan(new ForegroundColorSpan(0xFF45587A),
                    shown.length(), styled.length(), 0);
            }

            TextView bubble = new TextView(this);
            bubble.setText(styled);
            bubble.setTextSize(16);
            bubble.setTextColor(0xFF0A3D91);
            // Sizes are in dp scaled by density: at density 2.0 the padding is 24 px across and 16
            // px down.
            bubble.setPadding((int) (12 * density), (int) (8 * density),
                (int) (12 * density), (int) (8 * density));
            android.graphics.drawable.GradientDrawable back = new android.graphics.drawable.GradientDrawable();
            back.setCornerRadius(14 * density);
            // Only "A" is tested, so any other role gets B's color, side and margin.
            back.setColor(role.equals("A") ? 0xFFFFE9A8 : 0xFFB9F3D0);
            if (isUser) back.setStroke((int) (3 * density), 0xFF0A3D91);
            bubble.setBackground(back);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A on the start side, B on the end side.
            params.gravity = role.equals("A") ? Gravity.START : Gravity.END;
            params.topMargin = params.bottomMargin = (int) (5 * density);
            // The 36 dp margin on the opposite side keeps bubbles from spanning the whole width,
            // giving the alternating chat look.
            if (role.equals("A")) params.setMarginEnd((int) (36 * density));
            else params.setMarginStart((int) (36 * density));
            linesView.addView(bubble, params);
        }

        // The vocabulary card rides under the lines whenever the dialog is on screen,
        // unless vocabularyFailed is set.
        if (dialogJson != null && !vocabularyFailed) {
            // Built after the bubbles so the card always sits as the last child of linesView,
            // under the final line.
            float d2 = getResources().getDisplayMetrics().density;
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setPadding((int) (16 * d2), (int) (14 * d2), (int) (16 * d2), (int) (14 * d2));
            GradientDrawable panel = new GradientDrawable();
            panel.setCornerRadius(18 * d2);
            panel.setColor(0xFFFFFFFF);
            panel.setStroke((int) (2 * d2), 0xFFC4B5FD);
            card.setBackground(panel);

            TextView title = new TextView(this);
            title.setText(R.string.dialog_vocabulary_title);
            title.setTextSize(18);
            title.setTypeface(title.getTypeface(), Typeface.BOLD);
            title.setTextColor(0xFF0A3D91);
            card.addView(title);

            // A null vocabulary means its load has not finished, so the card shows a loading line
            // instead of rows.
            if (vocabulary == null) {
                TextView loading = new TextView(this);
                loading.setText(R.string.dialog_vocabulary_loading);
                loading.setTextSize(14);
                loading.setTextColor(0xFF45587A);
                loading.setPadding(0, (int) (6 * d2), 0, 0);
                card.addView(loading);
            } else {
                for (Pair<String, String> pair : vocabulary) {
                    LinearLayout row = new LinearLayout(this);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setPadding(0, (int) (7 * d2), 0, (int) (7 * d2));
                    TextView fr = new TextView(this);
                    fr.setText(pair.first);
                    fr.setTextSize(15.5f);
                    fr.setTypeface(fr.getTypeface(), Typeface.BOLD);
                    fr.setTextColor(0xFF0A3D91);
                    // Both columns use width 0 and weight 1, so the French and English words each
                    // take half of the row.
                    row.addView(fr, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    TextView en = new TextView(this);
                    en.setText(pair.second);
                    en.setTextSize(15);
                    en.setTextColor(0xFF45587A);
                    en.setGravity(Gravity.END);
                    LinearLayout.LayoutParams ep = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    ep.setMarginStart((int) (10 * d2));
                    row.addView(en, ep);
                    card.addView(row);

                    View sep = new View(this);
                    sep.setBackgroundColor(0xFFEDE4FF);
                    // A full-width separator 1 dp tall follows each row, including the last.
                    card.addView(sep, new LinearLayout.LayoutParams(-1, (int) (1 * d2)));
                }
            }
            // Width MATCH_PARENT, height WRAP_CONTENT: the card spans linesView, unlike the
            // bubbles.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.topMargin = (int) (18 * d2);
            lp.bottomMargin = (int) (12 * d2);
            linesView.addView(card, lp);
            // vocabularyLayout always refers to the card currently attached, or is null when none
            // was added, which stopPractice() relies on.
            vocabularyLayout = card;
        } else vocabularyLayout = null;
    }

    /**
     * While busy the loading text replaces the label; otherwise the label shows the selected
     * language or the "off" text.
     */
    public final void updateTranslationButton(boolean busy) {
        String language = store.getTranslation();
        String label;
        if (language.equals("fr")) label = getString(R.string.translation_button_on, "🇫🇷",
            getString(R.string.language_french));
        else if (language.equals("en")) label = getString(R.string.translation_button_on, "🇬🇧",
            getString(R.string.language_english));
        else label = getString(R.string.translation_button_off);
        // The caret is only added to the idle label, not to the loading text.
        translationButton.setText(busy ? getString(R.string.translation_loading) : label + "  ▾");
    }

    public final void signOut() {
        store.clearSession();
        // Clearing the task and starting a new one removes this screen from the back stack, so
        // Back cannot return to it after sign-out.
        startActivity(new Intent(this, AuthActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public final void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        String role = pendingRole;
        // Only request code 2 is handled; practice starts only when a role is waiting and the
        // first result is granted.
        if (code == 2 && role != null &&
            results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            startPractice(role);
        } else if (code == 2) {
            Toast.makeText(this, R.string.mic_needed, Toast.LENGTH_LONG).show();
        }
        // Cleared for every result, so a later grant cannot reuse an old role.
        pendingRole = null;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Leaving the screen ends the live session and turns the screen-on flag off.
        if (practiceRole != null) stopPractice();
    }

    @Override
    public final void onBackPressed() {
        // The gear panel is a layer over this screen: Back closes it first.
        if (!panel.hidePanelIfOpen()) super.onBackPressed();
    }

    @Override
    public final void attachBaseContext(android.content.Context base) {
        // Proportional rendering up to 800 dp smallest width, then a fixed size above.
        android.content.res.Configuration cfg = base.getResources().getConfiguration();
        // Screens with a smallest width of 800 dp or less are left unchanged.
        if (cfg.smallestScreenWidthDp > 800) {
            // The density is scaled up so the layout sees 800 dp: at 1000 dp, k is 1.25, 320 dpi
            // becomes 400, and a 1000×1600 dp screen becomes 800×1280.
            float k = cfg.smallestScreenWidthDp / 800f;
            android.content.res.Configuration override = new android.content.res.Configuration(cfg);
            override.densityDpi = (int) (cfg.densityDpi * k);
            override.smallestScreenWidthDp = 800;
            override.screenWidthDp = (int) (cfg.screenWidthDp / k);
            override.screenHeightDp = (int) (cfg.screenHeightDp / k);
            base = base.createConfigurationContext(override);
        }
        super.attachBaseContext(base);
    }
}
