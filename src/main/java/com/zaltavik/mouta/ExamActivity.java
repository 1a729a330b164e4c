/*
 * Runs the oral exam as a series of screens drawn into one content layout: the level choice, a
 * spinner while requestPractice or createExam waits, preparation with a countdown, the live exam
 * over a VoiceSession, and the results. Each screen begins with clearContent. The flags
 * inProgress, examRunning, waitingForPartner and examEnded record the active step for back presses
 * and lifecycle callbacks. requestCounter is bumped by every request so callbacks can spot stale
 * replies. With a room extra, the level choice is skipped, the partner room is polled, and the
 * room is left on destroy.
 */
package com.zaltavik.mouta;

import android.view.Gravity;
import app.ui.ActionClickListener;
import app.ui.ActionClickListener4;
import app.ui.AdminScreenTask;
import app.ui.Api;
import app.ui.CircularProgressView;
import app.ui.ClickListener;
import app.ui.DialogReplyCallback;
import app.ui.EventCallback;
import app.ui.ExamActivityTask;
import app.ui.ExamLoadCallback;
import app.ui.ExamPrepTimer;
import app.ui.ExamReplyCallback;
import app.ui.ExamResultRunnable;
import app.ui.ExamUtils;
import app.ui.ExamViewBuilder;
import app.ui.IndexClickListener;
import app.ui.ListEntry;
import app.ui.MenuClickListener;
import app.ui.Mood;
import app.ui.OptionClickListener;
import app.ui.PartnerStatusPoller2;
import app.ui.PressScaleTouchListener;
import app.ui.ReplyHandler;
import app.ui.SessionStore;
import app.ui.SettingsPanel;
import app.ui.UnitSupplier;
import app.ui.UserSettings;
import app.ui.VoiceSession;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.SynchronizedLazy;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The oral exam: level and parts, themes, preparation, the live exam over the voice session, and
 * the results. With a "room" extra it runs the duo exam of that partner room.
 */
public final class ExamActivity extends Activity {
    /**
     * The Teile of each level's oral exam. The key order is the order of the level chips.
     */
    public static final LinkedHashMap LEVEL_ITEMS = new LinkedHashMap();
    /**
     * All five names refer to the same map object as LEVEL_ITEMS, not copies, so a change through
     * one is seen through all of them.
     */
    public static final LinkedHashMap sharedMap = LEVEL_ITEMS, registry = LEVEL_ITEMS, stateMap = LEVEL_ITEMS, itemMap = LEVEL_ITEMS, results = LEVEL_ITEMS;

    static {
        // Each level maps to its part numbers. B2 has only parts 1 and 2, so its full exam counts
        // 2 parts.
        LEVEL_ITEMS.put("A1", CollectionsKt.listOf(1, 2, 3));
        LEVEL_ITEMS.put("A2", CollectionsKt.listOf(1, 2, 3));
        LEVEL_ITEMS.put("B1", CollectionsKt.listOf(1, 2, 3));
        LEVEL_ITEMS.put("B2", CollectionsKt.listOf(1, 2));
    }

    public SessionStore store;
    public SettingsPanel panel;
    public TextView header, sub, captions, bubble;
    public LinearLayout content;
    public KoziView koziView;

    /**
     * The starting level until onCreate replaces it with the stored dialogue level or the room's
     * level.
     */
    public String level = "B1";
    // The partner room of a duo exam; null for a solo exam.
    public String roomId;
    public String partnerName = "";
    // Set once the partner has left, which ends the room poll.
    public Object partner;
    public VoiceSession speechSession;
    // The exam being taken: {"id", "level", "teile":[{"teil", "title"}], "preparation"?}.
    public JSONObject examJson;
    // Bumped on each request; a reply carrying an older number is dropped.
    public int requestCounter;
    public List pendingParts; // parts awaiting the microphone permission

    // Accumulated caption text of the current turn; the next chunk starts a new turn while set.
    public String captionBuffer = "";
    /**
     * Set back to true by stopCaptions at the end of each exam.
     */
    public boolean captionsEnabled = true;

    // The live exam views, built by startExam().
    public TextView statusText, hiddenText, youChip, partnerChip;
    public Button doneButton;
    public LinearLayout messageLayout;
    public CountDownTimer waitTimer;
    // The Teil of the last exam step.
    public int elapsedSeconds;
    public String lastCaption;
    public boolean examEnded, waitingForPartner, examRunning, inProgress;
    public long lastTick;
    public boolean resumed, pendingStart;
    /**
     * Index of the chosen option card on the current sheet. -1 means none, and buildInfoCard
     * resets it for every sheet.
     */
    public int choice = -1;

    public final SynchronizedLazy tipSheet;
    /**
     * Kept so onDestroy can shut down the builder's helper, which showResults starts.
     */
    public ExamViewBuilder resultBuilder;

    public ExamActivity() {
        // The tips sheet builder is made on first use.
        this.tipSheet = new SynchronizedLazy(new ExamActivityTask(this, 13));
    }

    public static TextView addInfoText(ExamActivity activity, ViewGroup parent, String text, float size, boolean bold, int color, boolean centered, int topMargin, int flags) {
        // Bit 32 replaces centered with false.
        if ((flags & 32) != 0) {
            // For example, flags 32 with centered true draws left-aligned text. Every call here
            // passes 0, so centered is used as given.
            centered = false;
        }
        TextView view = new TextView(activity);
        view.setText(text);
        // Sizes are multiplied by scaleFactor; for example, 16 becomes 18.4 on a screen at least
        // 600dp wide.
        view.setTextSize(size * activity.scaleFactor());
        view.setTextColor(color);
        if (bold) {
            // Style 1 is Typeface.BOLD, applied on top of the current typeface.
            view.setTypeface(view.getTypeface(), 1);
        }
        if (centered) {
            view.setGravity(Gravity.CENTER);
        }
        view.setLineSpacing(0.0f, 1.1f);
        parent.addView(view, activity.topMarginParams(topMargin));
        return view;
    }

    public static Button addBottomButton(ExamActivity activity, String text, int topMargin, Function0 onClick, int flags) {
        // Bit 4 gives the outline style; otherwise the button is filled.
        boolean outline = (flags & 4) != 0;
        Button button = new Button(activity);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(17.0f * activity.scaleFactor());
        button.setTextColor(outline ? -8635667 : -1);
        button.setTypeface(button.getTypeface(), 1);
        button.setBackgroundResource(outline ? R.drawable.button_outline_kozi : R.drawable.button_kozi);
        // Removing the state list animator drops the default press elevation, leaving press
        // feedback to the touch listener.
        button.setStateListAnimator(null);
        button.setOnTouchListener(new PressScaleTouchListener());
        button.setOnClickListener(new ActionClickListener(onClick, 1));
        // Full width and 56dp high. The button is always appended to content, whichever screen is
        // being built.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, activity.dp(56));
        params.topMargin = activity.dp(topMargin);
        activity.content.addView(button, params);
        return button;
    }

    /**
     * Shows the answer chosen for a theme: its emoji or number in the circle and its title, or the
     * dice and "at random" while none is chosen.
     */
    public static void bindSpeaker(TextView circle, TextView title, ExamActivity activity, String key, List options, Map answers) {
        // answers maps a theme key to the chosen option index; a missing key means nothing has
        // been chosen yet.
        Integer index = (Integer) answers.get(key);
        if (index == null) {
            circle.setText("🎲");
            title.setText(activity.getString(R.string.exam_pick_random));
            return;
        }
        ListEntry entry = ExamUtils.parseLabel(index, (String) options.get(index));
        // Without a label the circle shows the 1-based position; for example, index 0 shows 1.
        circle.setText(entry.label != null ? entry.label : String.valueOf(index + 1));
        title.setText(entry.title);
    }

    public static String formatTime(long ms, ExamActivity activity) {
        return PartnerActivity.formatDuration(ms);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = new SessionStore(this);
        // The volume keys on this screen adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        setContentView(R.layout.activity_exam);
        header = findViewById(R.id.exam_header);
        sub = findViewById(R.id.exam_sub);
        content = findViewById(R.id.exam_content);
        captions = findViewById(R.id.exam_captions);
        bubble = findViewById(R.id.exam_bubble);
        koziView = findViewById(R.id.exam_kozi);
        findViewById(R.id.exam_back).setOnClickListener(new MenuClickListener(this, 1));
        panel = new SettingsPanel(this, store, true, false, null, null, 56);

        roomId = getIntent().getStringExtra("room");
        if (roomId != null) {
            // A duo exam runs whole, at the room's level; the room is watched until the exam is
            // loaded.
            level = getIntent().getStringExtra("level");
            partnerName = getIntent().getStringExtra("partner");
            // The room poll starts before task 12 runs, and the level list is never shown for a
            // duo exam.
            new PartnerStatusPoller2(this, store.getSessionToken()).run();
            new ExamActivityTask(this, 12).invoke();
        } else {
            // A solo exam starts at the level saved in the session store and opens on the level
            // choice.
            level = store.getDialogLevel();
            showLevelSelect();
        }
    }

    public final int dp(int value) {
        // Truncates to whole pixels; for example, 14dp at density 2.625 gives 36.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public final float scaleFactor() {
        // On screens whose smallest width is 600dp or more, text is drawn 15 percent larger.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1.15f : 1.0f;
    }

    public final LinearLayout.LayoutParams topMarginParams(int top) {
        // -1 is match_parent for the width and -2 is wrap_content for the height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(top);
        return params;
    }

    public final boolean isDuo() {
        return roomId != null;
    }

    public final boolean isBusy() {
        return examRunning || waitingForPartner;
    }

    public final void clearContent() {
        content.removeAllViews();
        ((ScrollView) findViewById(R.id.exam_scroll)).scrollTo(0, 0);
    }

    public final void setMood(Mood mood) {
        koziView.setMood(mood);
    }

    public final void setKoziBubble(String text, boolean pop) {
        bubble.setText(text);
        bubble.setVisibility(View.VISIBLE);
        // A popped bubble starts at 80 percent and springs to full size over 260 ms, overshooting
        // on the way.
        if (pop) {
            bubble.setScaleX(0.8f);
            bubble.setScaleY(0.8f);
            bubble.animate().scaleX(1.0f).scaleY(1.0f).setDuration(260L).setInterpolator(new OvershootInterpolator(2.0f)).start();
        }
    }

    public final LinearLayout createCard(boolean highlighted) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(16), dp(14), dp(16), dp(14));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(18));
        background.setColor(highlighted ? -725249 : -1);
        // A highlighted card gets a 2dp stroke instead of 1dp.
        background.setStroke(dp(highlighted ? 2 : 1), highlighted ? -8635667 : -1383432);
        card.setBackground(background);
        card.setElevation(dp(1));
        return card;
    }

    public final void showLevelSelect() {
        // The level list is not an exam step, so a back press from here closes the screen.
        inProgress = false;
        clearContent();
        header.setText(R.string.exam_choose_level);
        sub.setText(R.string.exam_level_sub);
        setMood(Mood.HAPPY);
        setKoziBubble(getString(R.string.exam_kozi_level), true);
        LinearLayout chips = new LinearLayout(this);
        chips.setOrientation(LinearLayout.HORIZONTAL);
        Iterator iterator = LEVEL_ITEMS.keySet().iterator();
        while (iterator.hasNext()) {
            String lvl = (String) iterator.next();
            // The chip of the current level is drawn filled, and the others outlined.
            boolean selected = lvl.equals(level);
            TextView chip = new TextView(this);
            chip.setText(lvl);
            chip.setGravity(Gravity.CENTER);
            chip.setTextSize(17.0f * scaleFactor());
            chip.setTypeface(chip.getTypeface(), 1);
            chip.setTextColor(selected ? -1 : -8635667);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(22));
            background.setColor(selected ? -8635667 : -1);
            background.setStroke(dp(1), selected ? -8635667 : -1647365);
            chip.setBackground(background);
            chip.setOnTouchListener(new PressScaleTouchListener());
            chip.setOnClickListener(new ClickListener(this, lvl, 4));
            // Width 0 with weight 1 shares the row equally, so four chips each get a quarter of
            // it, less their end margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(48), 1.0f);
            params.setMarginEnd(dp(6));
            chips.addView(chip, params);
        }
        content.addView(chips, topMarginParams(8));
        // level must be a key of LEVEL_ITEMS here. The part count fills the full-exam text; for
        // example, 3 for B1.
        List parts = (List) LEVEL_ITEMS.get(level);
        LinearLayout full = createCard(true);
        addInfoText(this, full, getString(R.string.exam_full), 18.0f, true, -14806216, false, 0, 0);
        addInfoText(this, full, getString(R.string.exam_full_text, parts.size()), 14.0f, false, -10791824, false, 4, 0);
        full.setOnTouchListener(new PressScaleTouchListener());
        full.setOnClickListener(new ActionClickListener(new ExamActivityTask(this, 6), 1));
        content.addView(full, topMarginParams(16));
        for (Object teil : parts) {
            int number = (Integer) teil;
            LinearLayout row = createCard(false);
            addInfoText(this, row, getString(R.string.exam_part, number), 16.0f, true, -14806216, false, 0, 0);
            addInfoText(this, row, getString(R.string.exam_part_text), 13.0f, false, -10791824, false, 2, 0);
            row.setOnTouchListener(new PressScaleTouchListener());
            // Each part card passes its single part number through IndexClickListener, separately
            // from the full-exam card above.
            row.setOnClickListener(new IndexClickListener(number, 1, this));
            content.addView(row, topMarginParams(10));
        }
        addBottomButton(this, getString(R.string.home_partner), 20, new ExamActivityTask(this, 2), 6);
        addBottomButton(this, getString(R.string.exam_back), 10, new ExamActivityTask(this, 3), 6);
    }

    public final void requestMicPermission(List parts) {
        // With the permission already granted the request goes out at once; otherwise the parts
        // wait in pendingParts for the system's answer.
        if (checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            requestPractice(parts);
        } else {
            pendingParts = parts;
            // 3 is the request code that onRequestPermissionsResult checks for.
            requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 3);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int code, String[] permissions, int[] grants) {
        List parts = pendingParts;
        // pendingParts is cleared before the check, so a later result cannot send the same parts
        // twice.
        pendingParts = null;
        // Only request code 3 is handled. A denial, an empty grant array or no waiting parts shows
        // the microphone notice instead.
        if (code == 3 && parts != null && grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
            requestPractice(parts);
        } else if (code == 3) {
            Toast.makeText(this, R.string.mic_needed, Toast.LENGTH_LONG).show();
        }
    }

    /** Asks for the theme slots of the chosen parts; the reply builds the theme cards. */
    public final void requestPractice(List parts) {
        // A single part (IndexClickListener) comes here directly: it asks for the microphone too.
        if (checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            // Goes back through requestMicPermission, which returns here once the permission is
            // granted.
            requestMicPermission(parts);
            return;
        }
        String token = store.getSessionToken();
        if (token == null) {
            // A missing token means the session has ended, so the user is signed out instead of a
            // request being sent.
            signOut();
            return;
        }
        // The incremented number is handed to the callback so that a reply to an earlier request
        // can be recognised.
        int request = ++requestCounter;
        showProgress();
        // The level goes in the query string, and the callback keeps the parts so the theme cards
        // are built for them.
        Api.get("/exam/themes?level=" + level, token, new ExamReplyCallback(request, this, parts));
    }

    @SneakyThrows
    public final void createExam(List parts, JSONObject answers) {
        int request = ++requestCounter;
        showProgress();
        // org.json drops a key whose value is null, so a solo exam sends no room field.
        JSONObject body = new JSONObject().put("level", level).put("parts", new JSONArray(parts)).put("answers", answers).put("room", roomId);
        Api.postJson("/exam/create", body, store.getSessionToken(), true, new DialogReplyCallback(request, 2, this));
    }

    public final void showProgress() {
        // Clearing first replaces the current step with a centred 48dp spinner until the reply
        // arrives.
        clearContent();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(48), dp(48));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = dp(32);
        content.addView(new ProgressBar(this), params);
    }

    /** The preparation time: the topics drawn and a countdown, after which the exam starts. */
    public final void showPrep(JSONObject preparation) {
        inProgress = true;
        clearContent();
        // The duration is given in seconds and defaults to 60 when missing; for example, 90 gives
        // 90000 ms.
        long ms = preparation.optLong("seconds", 60L) * 1000L;
        header.setText(getString(R.string.exam_prep_title, formatTime(ms, this)));
        sub.setText(R.string.exam_prep_sub);
        setMood(Mood.LISTEN);
        JSONArray topics = preparation.optJSONArray("topics");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            content.addView(buildInfoCard(topics.optJSONObject(i), true), topMarginParams(10));
        }
        // Any running countdown is cancelled first, so only one timer can be counting down.
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        waitTimer = new ExamPrepTimer(ms, this).start();
        // The filled start button, running task 11, is placed below the topic cards.
        addBottomButton(this, getString(R.string.exam_prep_start), 16, new ExamActivityTask(this, 11), 2);
    }

    /** Builds the live exam screen and opens the voice session that drives it. */
    @SneakyThrows
    public final void startExam() {
        String token = store.getSessionToken();
        // Without a token the exam is not started and the screen stays as it is.
        if (token == null) return;
        if (waitTimer != null) {
            waitTimer.cancel();
        }
        // All step flags are reset together, so only examRunning is true while the exam is live.
        inProgress = false;
        pendingStart = false;
        examEnded = false;
        waitingForPartner = false;
        examRunning = true;
        elapsedSeconds = 0;
        lastCaption = null;
        // The screen stays on during the exam; stopSession clears this flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        clearContent();
        header.setText(isDuo() ? getString(R.string.duo_title, level) : getString(R.string.exam_title, level));
        sub.setText("");
        bubble.setVisibility(View.GONE);
        LinearLayout speakers = new LinearLayout(this);
        speakers.setOrientation(LinearLayout.HORIZONTAL);
        speakers.setGravity(Gravity.CENTER_HORIZONTAL);
        youChip = addSpeaker(speakers, getString(R.string.exam_you));
        // The second chip names the partner in a duo exam.
        partnerChip = addSpeaker(speakers, isDuo() ? partnerName : getString(R.string.exam_kozi));
        content.addView(speakers, topMarginParams(4));
        // Called with null, so both chips start unhighlighted.
        highlightSpeaker(null);
        statusText = addInfoText(this, content, "", 16.0f, true, -14806216, true, 12, 0);
        hiddenText = addInfoText(this, content, "", 15.0f, true, -8635667, true, 6, 0);
        hiddenText.setVisibility(View.GONE);
        messageLayout = new LinearLayout(this);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(messageLayout, topMarginParams(10));
        doneButton = addBottomButton(this, getString(R.string.exam_done), 16, new ExamActivityTask(this, 4), 2);
        // The done button is created hidden.
        doneButton.setVisibility(View.GONE);

        // The exam runs at its own level, whatever the settings say.
        UserSettings settings = UserSettings.copy(store.getSettings(), false, null, null, 0.0f, level, false, 47);
        // The callbacks are bound to this activity's onCaption, signOut, onError and onEvent
        // methods. roomId, null for a solo exam, is the last argument.
        VoiceSession session = new VoiceSession(this, token, settings,
            new ReplyHandler(5),
            new EventCallback(1, this, ExamActivity.class, "onCaption", "onCaption(Ljava/lang/String;)V", 2),
            new AdminScreenTask(0, this, ExamActivity.class, "signOut", "signOut()V", 7),
            new EventCallback(1, this, ExamActivity.class, "onError", "onError(Ljava/lang/String;)V", 3),
            new EventCallback(1, this, ExamActivity.class, "onEvent", "onEvent(Lorg/json/JSONObject;)V", 4),
            new ExamLoadCallback(this, 1), roomId);
        koziView.setSpeechSource(new ExamLoadCallback(this, 0));
        // examJson must be set before this call, because its id fills the exam_start message
        // handed to the session.
        session.setInitialMessage(new JSONObject().put("type", "exam_start").put("id", examJson.optString("id")).toString());
        session.keepAlive();
        session.start();
        // The session is stored only after it has started; stopSession reads it to end the exam.
        speechSession = session;
    }

    public final TextView addSpeaker(LinearLayout row, String name) {
        TextView chip = new TextView(this);
        chip.setText(name);
        chip.setTextSize(14.0f * scaleFactor());
        chip.setTypeface(chip.getTypeface(), 1);
        chip.setPadding(dp(14), dp(6), dp(14), dp(6));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMarginEnd(dp(8));
        row.addView(chip, params);
        return chip;
    }

    /** Marks who speaks now: "you", "partner" (Kozi in a solo exam), "both", or anyone else. */
    public final void highlightSpeaker(String who) {
        boolean both = "both".equals(who);
        TextView[] chips = {youChip, partnerChip};
        // For example, both marks both chips, you marks only the first, and null or any other
        // value marks none.
        boolean[] on = {both || "you".equals(who), both || "partner".equals(who)};
        for (int i = 0; i < 2; i++) {
            // Chips are null until startExam builds them, and are skipped until then.
            if (chips[i] == null) continue;
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(16));
            background.setColor(on[i] ? -8635667 : -1186561);
            chips[i].setBackground(background);
            chips[i].setTextColor(on[i] ? -1 : -8635667);
        }
    }

    /**
     * A sheet of the exam, {"teil", "titel", "text", "punkte":[...], "optionen":[...]}, the options
     * being answer cards to choose from. The highlighted card is a preparation topic.
     */
    public final View buildInfoCard(JSONObject sheet, boolean highlighted) {
        LinearLayout card = createCard(highlighted);
        int teil = sheet.optInt("teil");
        // A teil of 0 or a missing teil gives no part heading.
        if (teil > 0) {
            // Locale.ROOT keeps the upper-casing the same whatever the device language.
            addInfoText(this, card, getString(R.string.exam_part, teil).toUpperCase(Locale.ROOT), 12.5f, true, -8753258, false, 0, 0);
        }
        String title = sheet.optString("titel");
        if (title.length() > 0) {
            addInfoText(this, card, title, 17.0f, true, -14806216, false, 0, 0);
        }
        String text = sheet.optString("text");
        if (text.length() > 0) {
            addInfoText(this, card, text, 15.0f, false, -14806216, false, 6, 0);
        }
        JSONArray points = sheet.optJSONArray("punkte");
        for (int i = 0; points != null && i < points.length(); i++) {
            addInfoText(this, card, "•  " + points.optString(i), 15.0f, false, -14806216, false, 6, 0);
        }
        JSONArray options = sheet.optJSONArray("optionen");
        // Every OptionClickListener receives this same list, which ends up holding all option
        // cards of the sheet, along with its own index.
        ArrayList cards = new ArrayList();
        choice = -1;
        for (int i = 0; options != null && i < options.length(); i++) {
            LinearLayout option = new LinearLayout(this);
            option.setPadding(dp(14), dp(10), dp(14), dp(10));
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(14));
            background.setColor(-1186561);
            option.setBackground(background);
            addInfoText(this, option, options.optString(i), 15.0f, true, -14806216, false, 0, 0);
            option.setOnTouchListener(new PressScaleTouchListener());
            option.setOnClickListener(new OptionClickListener(this, i, cards, 0));
            cards.add(option);
            card.addView(option, topMarginParams(8));
        }
        return card;
    }

    /** The results of the exam, or the "no result" screen when result is null. */
    @SneakyThrows
    public final void showResults(JSONObject result, JSONArray transcript) {
        // The exam is marked ended, and the session and captions are stopped, before any result
        // view is drawn.
        examEnded = true;
        waitingForPartner = false;
        stopSession();
        stopCaptions();
        clearContent();
        header.setText(R.string.exam_result_title);
        sub.setText(isDuo() ? getString(R.string.duo_title, level) : getString(R.string.exam_title, level));
        ArrayList parts = new ArrayList();
        ArrayList partNames = new ArrayList();
        // Part numbers and titles come from the exam as created, in its order. A missing examJson
        // gives empty lists.
        JSONArray examParts = examJson != null ? examJson.optJSONArray("teile") : null;
        for (int i = 0; examParts != null && i < examParts.length(); i++) {
            parts.add(examParts.getJSONObject(i).optInt("teil"));
            partNames.add(examParts.getJSONObject(i).optString("title"));
        }
        ExamViewBuilder builder = new ExamViewBuilder(this, scaleFactor(), parts, partNames, level);
        // The builder's helper is started here and shut down in onDestroy.
        builder.helper.init(new UnitSupplier(0));
        resultBuilder = builder;
        // A null result shows the no-result screen with three buttons and returns.
        if (result == null) {
            setMood(Mood.SAD);
            addInfoText(this, content, getString(R.string.exam_result_missing), 17.0f, true, -14806216, true, 24, 0);
            addBottomButton(this, getString(R.string.exam_new), 20, new ExamActivityTask(this, 1), 2);
            addBottomButton(this, getString(R.string.exam_other_level), 10, new ExamActivityTask(this, 9), 6);
            addBottomButton(this, getString(R.string.partner_leave), 10, new ExamActivityTask(this, 10), 6);
            return;
        }
        JSONObject total = result.optJSONObject("total");
        double score = total != null ? total.optDouble("score", 0.0d) : 0.0d;
        double max = total != null ? total.optDouble("max", 0.0d) : 0.0d;
        // For example, 42 of 60 gives 0.7, so the mood is PROUD and the ring shows 70. A max of 0
        // or a missing total gives 0 and the SAD mood; exactly 0.6 still counts as proud.
        float ratio = max > 0.0d ? (float) (score / max) : 0.0f;
        setMood(ratio >= 0.6f ? Mood.PROUD : Mood.SAD);
        LinearLayout.LayoutParams ringParams = new LinearLayout.LayoutParams(dp(150), dp(150));
        ringParams.gravity = Gravity.CENTER_HORIZONTAL;
        ringParams.topMargin = dp(8);
        content.addView(new CircularProgressView(this, Math.round(ratio * 100), ExamViewBuilder.scoreColor(ratio)), ringParams);
        addInfoText(this, content, ExamViewBuilder.formatNumber(score) + " / " + ExamViewBuilder.formatNumber(max), 17.0f, true, -14806216, true, 6, 0);
        JSONArray teile = result.optJSONArray("teile");
        if (teile != null && teile.length() > 0) {
            LinearLayout card = builder.card(-1, -1383432);
            for (int i = 0; i < teile.length(); i++) {
                JSONObject teil = teile.getJSONObject(i);
                // Each part's row shows title, letter, score, max and note. The first row has no
                // top margin, and the later ones 14dp.
                card.addView(builder.scoreRow(teil.optString("title"), teil.optString("letter"), teil.optDouble("score", 0.0d), teil.optDouble("max", 0.0d), teil.optString("note")), builder.topMarginParams(i == 0 ? 0 : 14));
            }
            content.addView(card, builder.topMarginParams(16));
        }
        JSONArray good = result.optJSONArray("strengths");
        if (good != null && good.length() > 0) {
            // The list cards show their item count as a badge and are skipped when the list is
            // missing or empty.
            content.addView(builder.listCard(getString(R.string.exam_result_good), String.valueOf(good.length()), good, "✓", -15293622, -983564, -4458544), builder.topMarginParams(12));
        }
        JSONArray improve = result.optJSONArray("improve");
        if (improve != null && improve.length() > 0) {
            content.addView(builder.listCard(getString(R.string.exam_result_improve), String.valueOf(improve.length()), improve, "•", -2525434, -4651, -1383432), builder.topMarginParams(12));
        }
        JSONArray corrections = result.optJSONArray("corrections");
        if (corrections != null && corrections.length() > 0) {
            LinearLayout card = builder.card(-1, -1383432);
            builder.addTitleRow(card, getString(R.string.exam_result_fixes), String.valueOf(corrections.length()));
            for (int i = 0; i < corrections.length(); i++) {
                JSONObject fix = corrections.getJSONObject(i);
                int teil = fix.optInt("teil");
                // A correction tied to a part is labelled with that part; teil 0 gives no label.
                card.addView(builder.answerBlock(fix.optString("wrong"), fix.optString("right"), fix.optString("note"), teil > 0 ? getString(R.string.exam_part, teil) : null), builder.topMarginParams(12));
            }
            content.addView(card, builder.topMarginParams(12));
        }
        if (transcript != null && transcript.length() > 0) {
            TextView toggle = addInfoText(this, content, getString(R.string.exam_transcript_show), 15.0f, true, -8635667, true, 16, 0);
            LinearLayout lines = builder.card(-1, -1383432);
            // The transcript starts hidden, and the toggle text above it switches it.
            lines.setVisibility(View.GONE);
            for (int i = 0; i < transcript.length(); i++) {
                JSONObject line = transcript.getJSONObject(i);
                String who = line.optString("who");
                // In a duo exam, who "partner" shows the partner's name. In a solo exam it shows
                // the examiner's name, as "kozi" does. Any other value, including "you", is the
                // user.
                String name = "partner".equals(who) && isDuo() ? partnerName : "kozi".equals(who) || "partner".equals(who) ? getString(R.string.exam_kozi) : getString(R.string.exam_you);
                // The user's lines are coloured differently from the others.
                lines.addView(builder.createText(name + " : " + line.optString("text"), 14.5f, "you".equals(who) ? -8635667 : -14806216, false), builder.topMarginParams(i == 0 ? 0 : 6));
            }
            toggle.setOnClickListener(new ActionClickListener4(lines, toggle, builder, 5));
            content.addView(lines, builder.topMarginParams(8));
        }
        // After the results the user can start a new exam, pick another level, look for a partner
        // or leave.
        addBottomButton(this, getString(R.string.exam_new), 20, new ExamActivityTask(this, 1), 2);
        addBottomButton(this, getString(R.string.exam_other_level), 10, new ExamActivityTask(this, 5), 6);
        addBottomButton(this, getString(R.string.home_partner), 10, new ExamActivityTask(this, 8), 6);
        addBottomButton(this, getString(R.string.partner_leave), 10, new ExamActivityTask(this, 10), 6);
    }

    public final void showPartnerLeft() {
        stopSession();
        stopCaptions();
        // Setting partner marks that the partner has left. Clearing roomId makes isDuo false, so
        // onDestroy no longer cancels the room.
        partner = partnerName;
        roomId = null;
        inProgress = false;
        clearContent();
        header.setText(R.string.partner_title);
        sub.setText("");
        setMood(Mood.SAD);
        setKoziBubble(getString(R.string.partner_left), true);
        addInfoText(this, content, getString(R.string.partner_left), 18.0f, true, -14806216, true, 24, 0);
        addBottomButton(this, getString(R.string.home_partner), 20, new ExamActivityTask(this, 2), 2);
        addBottomButton(this, getString(R.string.partner_with_kozi), 10, new ExamActivityTask(this, 0), 6);
    }

    public final void showError(String code) {
        // An unauthorized code signs out; any other code shows a generic toast and returns to the
        // level choice.
        if ("unauthorized".equals(code)) {
            signOut();
            return;
        }
        Toast.makeText(this, R.string.exam_error, Toast.LENGTH_LONG).show();
        showLevelSelect();
    }

    public final void stopSession() {
        // Also works with no session: it then only cancels the timer and clears examRunning and
        // the keep-screen-on flag.
        if (speechSession != null) speechSession.stop();
        speechSession = null;
        if (waitTimer != null) waitTimer.cancel();
        examRunning = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public final void stopCaptions() {
        captions.setVisibility(View.GONE);
        captionBuffer = "";
        // Captions are switched back on, so the next exam starts with them shown.
        captionsEnabled = true;
    }

    /** Asks for the graded result after delayMs; the reply polls again until it is done. */
    public final void schedulePoll(long delayMs) {
        // Posted on koziView with the exam id and the current token, so examJson must already be
        // set.
        koziView.postDelayed(new ExamResultRunnable(this, examJson.optString("id"), store.getSessionToken()), delayMs);
    }

    public final void signOut() {
        store.clearSession();
        // CLEAR_TASK with NEW_TASK removes this screen from the back stack.
        startActivity(new Intent(this, AuthActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // resumed records whether the screen is in the foreground.
        resumed = true;
        // A preparation that ended in the background starts the exam now.
        if (pendingStart) {
            startExam();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopSession();
        // The builder exists only once showResults has run.
        if (resultBuilder != null) resultBuilder.helper.shutdown();
        // Leaving the screen leaves the duo room.
        if (roomId != null) {
            // An empty body is posted to the cancel endpoint. After the partner has left, roomId
            // is null and no request is sent.
            Api.postJson$default("/partner/cancel", new JSONObject(), store.getSessionToken(), new ReplyHandler(4), 8);
        }
    }

    @Override
    public final void onBackPressed() {
        // An open settings panel is closed first, and that back press does nothing else.
        if (panel.hidePanelIfOpen()) return;
        // Back during the preparation or the exam returns to the level choice.
        if (examRunning || inProgress) {
            // The session is stopped before the level list is drawn.
            stopSession();
            showLevelSelect();
            return;
        }
        // Otherwise the default back closes the screen, and onDestroy leaves any duo room.
        super.onBackPressed();
    }
}
