/*
 * Runs the voice conversation screen. onCreate needs a stored session token and otherwise leaves
 * for sign-in; with one, it builds a VoiceSession whose callbacks are bound to this activity and
 * wires the mic, character, back and menu controls. The mic goes through toggleListening, which
 * asks for RECORD_AUDIO when it is missing and otherwise flips setListening and starts or stops
 * the session; onRequestPermissionsResult finishes the same start after a grant. setListening
 * drives setMood, which keeps the character, the mood caption and the pulsing glow in step through
 * the shared currentMood and animators fields. onStart keeps the session alive and onStop stops it
 * and resets the screen to idle.
 */
package com.zaltavik.mouta;



import app.ui.AdminScreenTask;
import app.ui.ReplyHandler;
import app.ui.OfferDialog;
import app.ui.EventCallback;
import app.ui.IdleStateTask;
import app.ui.MainActivityCallback;
import app.ui.MainClickListener;
import app.ui.Mood;
import app.ui.SessionStore;
import app.ui.SettingsPanel;
import app.ui.UserSettings;
import app.ui.ViewClickForwarder;
import app.ui.VoiceSession;
import app.ui.WorkerTask;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui2.Maps;
import app.ui2.Pair;


import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class MainActivity extends Activity {
    /**
     * Created first in onCreate; it supplies the session token and settings, and returnToAuth
     * clears the session through it.
     */
    public SessionStore store;
    public KoziView kozi;
    public TextView captions;
    public TextView moodText;
    public View glow;
    public View mic;
    public ImageView micIcon;
    public TextView hint;
    public SettingsPanel panel;
    /**
     * Stays null when onCreate leaves for sign-in, so toggleListening, onStart and onStop check it
     * before use.
     */
    public VoiceSession conversation;
    public UserSettings settings;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final IdleStateTask followUpTask = new IdleStateTask(this, 1);
    public Mood currentMood;
    /**
     * Animators driving the glow; setMood cancels every one of them before it replaces the list,
     * so only the newest pulse keeps running.
     */
    public List animators = CollectionsKt.emptyList();
    public boolean listening;
    public String captionText = "";
    public boolean idle = true;
    public boolean ready = true;
    /**
     * pending, retryCount and ready are reset together to false, 0 and true on every setListening
     * call, whether listening starts or stops.
     */
    public boolean pending;
    public int retryCount;
    public int sequence;
    /**
     * Case-insensitive; matches "haha" or "HAHAHA" (at least two "ha" after a word boundary) or a
     * word starting with "hihi", but not a lone "ha".
     */
    public static final Regex laughPattern = new Regex("(?i)\\b(ha){2,}|\\bhihi");
    public static final Object moodTextIds;

    static {
        // Some moods share a text: PROUD reuses talk_speaking like TALK, and SAD reuses
        // talk_impatient like IMPATIENT.
        Pair[] pairArr = {new Pair(Mood.HAPPY, Integer.valueOf(R.string.talk_idle)), new Pair(Mood.LISTEN, Integer.valueOf(R.string.talk_listen)), new Pair(Mood.TALK, Integer.valueOf(R.string.talk_speaking)), new Pair(Mood.LAUGH, Integer.valueOf(R.string.talk_laugh)), new Pair(Mood.IMPATIENT, Integer.valueOf(R.string.talk_impatient)), new Pair(Mood.ANGRY, Integer.valueOf(R.string.talk_angry)), new Pair(Mood.PROUD, Integer.valueOf(R.string.talk_speaking)), new Pair(Mood.SAD, Integer.valueOf(R.string.talk_impatient))};
        moodTextIds = Maps.mapOf(pairArr);
    }

    /**
     * Sets the mood caption on every call, but restarts the character mood and glow animation only
     * when the mood actually changes.
     */
    public final void setMood(Mood mood, Integer num) {
        TextView view = this.moodText;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moodText");
            throw null;
        }
        // An explicit string id in num wins over the table, as setListening does with
        // talk_connecting; with num null, MapsKt.getValue throws for a mood that has no entry in
        // moodTextIds.
        view.setText(num != null ? num.intValue() : ((Number) MapsKt.getValue((Map) moodTextIds, mood)).intValue());
        // Leaving here on a repeated mood keeps the running pulse going instead of restarting it
        // from scale 1.0.
        if (mood == this.currentMood) {
            return;
        }
        this.currentMood = mood;
        KoziView kozi = this.kozi;
        if (kozi == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kozi");
            throw null;
        }
        kozi.setMood(mood);
        kozi.setTalking(false);
        TextView moodText = this.moodText;
        if (moodText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("moodText");
            throw null;
        }
        OfferDialog.fadeInView(moodText, 0L);
        // Cancelling first stops old animators from writing scale values after the reset below.
        Iterator it = this.animators.iterator();
        while (it.hasNext()) {
            ((Animator) it.next()).cancel();
        }
        View view2 = this.glow;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("glow");
            throw null;
        }
        // Resets the glow to its natural size so the new pulse starts from 1.0 wherever the
        // cancelled one stopped.
        view2.setScaleX(1.0f);
        View view3 = this.glow;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("glow");
            throw null;
        }
        view3.setScaleY(1.0f);
        // Ordinals 1, 2, 3 and 5 each get their own pulse size and speed, e.g. ordinal 5 grows to
        // 1.22 in 300 ms; every other ordinal falls to the slow 1.05 pulse over 1800 ms.
        int iOrdinal = mood.ordinal();
        List animatorList;
        if (iOrdinal != 1) {
            if (iOrdinal != 2) {
                if (iOrdinal != 3) {
                    if (iOrdinal != 5) {
                        View view4 = this.glow;
                        if (view4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("glow");
                            throw null;
                        }
                        animatorList = CollectionsKt.listOf(pulse(view4, 1.05f, 1800L));
                    } else {
                        View view5 = this.glow;
                        if (view5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("glow");
                            throw null;
                        }
                        animatorList = CollectionsKt.listOf(pulse(view5, 1.22f, 300L));
                    }
                } else {
                    View view6 = this.glow;
                    if (view6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("glow");
                        throw null;
                    }
                    animatorList = CollectionsKt.listOf(pulse(view6, 1.15f, 260L));
                }
            } else {
                View view7 = this.glow;
                if (view7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("glow");
                    throw null;
                }
                animatorList = CollectionsKt.listOf(pulse(view7, 1.16f, 500L));
            }
        } else {
            View view8 = this.glow;
            if (view8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("glow");
                throw null;
            }
            animatorList = CollectionsKt.listOf(pulse(view8, 1.1f, 900L));
        }
        this.animators = animatorList;
        // LAUGH also posts IdleStateTask(this, 0) on the main-looper handler to run 2600 ms later.
        if (mood == Mood.LAUGH) {
            this.handler.postDelayed(new IdleStateTask(this, 0), 2600L);
        }
    }

    /**
     * Starts the animation before returning, so callers only keep the set in order to cancel it
     * later.
     */
    public static AnimatorSet pulse(View view, float f, long j) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorOfPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, f));
        objectAnimatorOfPropertyValuesHolder.setDuration(j);
        // REVERSE with INFINITE repeats makes it ping-pong: with f 1.1 and j 900, the view grows
        // from 1.0 to 1.1 in 900 ms, shrinks back in 900 ms, and repeats until cancelled.
        objectAnimatorOfPropertyValuesHolder.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimatorOfPropertyValuesHolder.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.play(objectAnimatorOfPropertyValuesHolder);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Syncs mic selection, icon, hint, screen-on flag, captions and mood with the listening state;
     * it does not start or stop the VoiceSession itself.
     */
    public final void setListening(boolean listening) {
        this.listening = listening;
        View view = this.mic;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mic");
            throw null;
        }
        view.setSelected(listening);
        ImageView imageView = this.micIcon;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("micIcon");
            throw null;
        }
        imageView.setImageResource(listening ? R.drawable.ic_stop : R.drawable.ic_mic);
        TextView textView = this.hint;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hint");
            throw null;
        }
        textView.setText(listening ? R.string.talk_tap_stop : R.string.talk_tap_start);
        // Each transition clears the per-turn flags, so a new session never inherits counts from
        // the previous one.
        this.pending = false;
        this.retryCount = 0;
        this.ready = true;
        if (listening) {
            // Keeps the display on while listening; the flag is cleared on the stop path below.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setMood(Mood.LISTEN, Integer.valueOf(R.string.talk_connecting));
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stopping empties the caption text, and updateCaptions then hides the captions view
        // because the text is blank.
        this.captionText = "";
        this.idle = true;
        updateCaptions();
        setMood(Mood.HAPPY, null);
    }

    /**
     * The captions view is GONE (8) unless settings.transcription is on and
     * StringsKt.isBlank(captionText) is false.
     */
    public final void updateCaptions() {
        TextView textView = this.captions;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("captions");
            throw null;
        }
        textView.setText(StringsKt.trim(this.captionText).toString());
        TextView textView2 = this.captions;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("captions");
            throw null;
        }
        UserSettings userSettings = this.settings;
        if (userSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        textView2.setVisibility((!userSettings.transcription || StringsKt.isBlank(this.captionText)) ? View.GONE : View.VISIBLE);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK removes this activity and the rest of its task, so
     * back cannot return here after sign-out.
     */
    public final void returnToAuth() {
        SessionStore sessionStore = this.store;
        if (sessionStore == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        sessionStore.clearSession();
        startActivity(new Intent(this, AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Does nothing while conversation is still null, which is the case when onCreate left for
     * sign-in.
     */
    public final void toggleListening() {
        VoiceSession voiceSession = this.conversation;
        if (voiceSession == null) {
            return;
        }
        if (this.listening) {
            // Tear down the running session: playback, pending timeout, socket and recorder
            voiceSession.stop();
            setListening(false);
            return;
        }
        // 0 is PERMISSION_GRANTED; the request uses code 1, which onRequestPermissionsResult
        // checks before starting.
        if (checkSelfPermission("android.permission.RECORD_AUDIO") != 0) {
            requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 1);
            return;
        }
        setListening(true);
        VoiceSession voiceSession2 = this.conversation;
        if (voiceSession2 != null) {
            voiceSession2.start();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("conversation");
            throw null;
        }
    }

    // Large screens are capped at 800dp smallest width by scaling up the density
    @Override // android.content.ContextWrapper
    public final void attachBaseContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "newBase");
        Configuration configuration = context.getResources().getConfiguration();
        int i = configuration.smallestScreenWidthDp;
        if (i > 800) {
            // Example: smallest width 1000dp gives f 1.25, so density 320 becomes 400, a 1280dp
            // width becomes 1024dp, and the smallest width is set to 800.
            float f = i / 800.0f;
            Configuration configuration2 = new Configuration(configuration);
            configuration2.densityDpi = (int) (configuration.densityDpi * f);
            configuration2.smallestScreenWidthDp = 800;
            configuration2.screenWidthDp = (int) (configuration.screenWidthDp / f);
            configuration2.screenHeightDp = (int) (configuration.screenHeightDp / f);
            context = context.createConfigurationContext(configuration2);
            Intrinsics.checkNotNullExpressionValue(context, "createConfigurationContext(...)");
        }
        super.attachBaseContext(context);
    }

    @Override // android.app.Activity
    public final void onBackPressed() {
        SettingsPanel settingsPanel = this.panel;
        if (settingsPanel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("panel");
            throw null;
        }
        // An open settings panel takes the back press first; the activity closes only when no
        // panel was open.
        if (settingsPanel.hidePanelIfOpen()) {
            return;
        }
        super.onBackPressed();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The token read here is also handed to the VoiceSession below.
        SessionStore sessionStore = new SessionStore(this);
        this.store = sessionStore;
        String sessionToken = sessionStore.getSessionToken();
        if (sessionToken == null) {
            // Returning right after returnToAuth skips all view setup, so the view fields and
            // conversation stay unset.
            returnToAuth();
            return;
        }
        // Stream 0 is AudioManager.STREAM_VOICE_CALL, so the hardware volume keys adjust the
        // call-voice volume.
        setVolumeControlStream(0);
        setContentView(R.layout.activity_main);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.root);
        this.captions = (TextView) findViewById(R.id.captions);
        this.kozi = (KoziView) findViewById(R.id.talk_kozi);
        this.moodText = (TextView) findViewById(R.id.talk_mood);
        this.glow = findViewById(R.id.talk_glow);
        this.mic = findViewById(R.id.talk_mic);
        this.micIcon = (ImageView) findViewById(R.id.talk_mic_icon);
        this.hint = (TextView) findViewById(R.id.talk_hint);
        SessionStore sessionStore2 = this.store;
        if (sessionStore2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        this.settings = sessionStore2.getSettings();
        Object sessionCompanion = VoiceSession.textEventTypes;
        UserSettings userSettings = this.settings;
        if (userSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("settings");
            throw null;
        }
        // The session reports back through wrappers labelled onCaption, signedOut, quotaReached,
        // onEvent and onMicLevel, each bound to this activity.
        this.conversation = new VoiceSession(this, sessionToken, userSettings, new ReplyHandler(6), new EventCallback(1, this, MainActivity.class, "onCaption", "onCaption(Ljava/lang/String;)V", 5), new AdminScreenTask(0, this, MainActivity.class, "signedOut", "signedOut()V", 8), new EventCallback(1, this, MainActivity.class, "quotaReached", "quotaReached(Ljava/lang/String;)V", 6), new EventCallback(1, this, MainActivity.class, "onEvent", "onEvent(Lorg/json/JSONObject;)V", 7), new EventCallback(1, this, MainActivity.class, "onMicLevel", "onMicLevel(F)V", 8), 512);
        KoziView koziView = this.kozi;
        if (koziView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kozi");
            throw null;
        }
        // The character's speech source is a MainActivityCallback bound to this activity.
        koziView.setSpeechSource(new MainActivityCallback(this, 0));
        View view = this.mic;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mic");
            throw null;
        }
        OfferDialog.blockTouches(view);
        View view2 = this.mic;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mic");
            throw null;
        }
        // The mic, the character and the back button share MainClickListener with distinct indices
        // 0, 1 and 2.
        view2.setOnClickListener(new MainClickListener(this, 0));
        KoziView koziView2 = this.kozi;
        if (koziView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kozi");
            throw null;
        }
        koziView2.setOnClickListener(new MainClickListener(this, 1));
        View viewFindViewById = findViewById(R.id.talk_back);
        viewFindViewById.setOnClickListener(new MainClickListener(this, 2));
        Object obj = SettingsPanel.contentIds;
        SessionStore sessionStore3 = this.store;
        if (sessionStore3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        this.panel = new SettingsPanel(this, sessionStore3, false, false, new MainActivityCallback(this, 1), new WorkerTask(3, this), 8);
        // The menu starts hidden; tapping talk_menu forwards the click to it through
        // ViewClickForwarder.
        View viewFindViewById2 = findViewById(R.id.menu);
        viewFindViewById2.setVisibility(View.GONE);
        findViewById(R.id.talk_menu).setOnClickListener(new ViewClickForwarder(viewFindViewById2, 1));
        // currentMood is still null here, so this first call runs in full and starts the glow
        // pulse.
        setMood(Mood.HAPPY, null);
        KoziView koziView3 = this.kozi;
        if (koziView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kozi");
            throw null;
        }
        OfferDialog.fadeInView(koziView3, 0L);
        koziView3.triggerWave();
    }

    @Override // android.app.Activity
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Only code 1, the microphone request from toggleListening, is handled.
        if (requestCode != 1) {
            return;
        }
        Integer numW = ArraysKt.firstOrNull(grantResults);
        // Listening starts only when ArraysKt.firstOrNull(grantResults) is 0, the granted value. Any other
        // result falls through to the toast.
        if (numW != null && numW.intValue() == 0) {
            setListening(true);
            VoiceSession voiceSession = this.conversation;
            if (voiceSession != null) {
                voiceSession.start();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("conversation");
                throw null;
            }
        }
        Toast.makeText(this, R.string.mic_needed, Toast.LENGTH_LONG).show();
        // When the system would still show a rationale, the toast is enough; otherwise the app
        // details settings screen opens so the user can grant the microphone there.
        if (shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
            return;
        }
        startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null)));
    }

    @Override // android.app.Activity
    public final void onStart() {
        super.onStart();
        VoiceSession voiceSession = this.conversation;
        if (voiceSession != null) {
            // Runs only after onCreate has built the session.
            voiceSession.keepAlive();
        }
    }

    @Override // android.app.Activity
    public final void onStop() {
        super.onStop();
        VoiceSession voiceSession = this.conversation;
        if (voiceSession == null) {
            return;
        }
        // Stops the session whenever the activity leaves the screen, and setListening(false) drops
        // the keep-screen-on flag and returns the mood to HAPPY.
        voiceSession.stop();
        setListening(false);
    }
}
