/*
 * Shows the plan choices and billing status for a signed-in user. onCreate returns to sign-in
 * without a session token; otherwise it builds the settings panel, attaches a click listener and a
 * press-scale effect to each of the three plan buttons listed in plans, and plays an entrance
 * animation for the character. onResume asks the backend at /billing/status for the current state
 * each time the screen comes back, with PlansReplyCallback handling the reply. restorePlanLabels
 * puts the buttons back into their usable state using labels kept in planLabels.
 */
package com.zaltavik.mouta;

import app.ui.Api;
import app.ui.Mood;
import app.ui.OptionClickListener;
import app.ui.PlansReplyCallback;
import app.ui.PressScaleTouchListener;
import app.ui.SessionStore;
import app.ui.SettingsPanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import app.ui2.Pair;


import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PlansActivity extends Activity {
    public static final int DEFAULT_STATE;
    public SessionStore store;
    public SettingsPanel panel;
    public TextView status;
    /**
     * Pairs of button view id and plan code ("h1" to "h3"), built in the constructor so they exist
     * before onCreate iterates them.
     */
    public final List<Pair<Integer, String>> plans;
    /**
     * Maps a plan button id to a label; restorePlanLabels only uses ids present here.
     */
    public final LinkedHashMap planLabels = new LinkedHashMap();

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Makes every plan button opaque and clickable again; a button's text is replaced only while
     * it still shows plans_preparing and a label is stored for its id, so other texts are left
     * alone.
     */
    public final void restorePlanLabels() {
        Iterator it = this.plans.iterator();
        while (it.hasNext()) {
            int iIntValue = ((Number) ((Pair) it.next()).first).intValue();
            View viewFindViewById = findViewById(iIntValue);
            viewFindViewById.setAlpha(1.0f);
            viewFindViewById.setClickable(true);
            String str = (String) this.planLabels.get(Integer.valueOf(iIntValue));
            if (str != null) {
                Button button = (Button) findViewById(iIntValue);
                if (Intrinsics.areEqual(button.getText().toString(), getString(R.string.plans_preparing))) {
                    button.setText(str);
                }
            }
        }
    }

    // Large screens are capped at 800dp smallest width by scaling up the density
    @Override // android.content.ContextWrapper
    public final void attachBaseContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "newBase");
        Configuration configuration = context.getResources().getConfiguration();
        int i = configuration.smallestScreenWidthDp;
        // Example: smallest width 1200dp gives f 1.5, so density 320 becomes 480 and a 1200dp
        // width becomes 800dp.
        if (i > 800) {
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
        // An open settings panel is closed by back before the activity itself is closed.
        if (settingsPanel.hidePanelIfOpen()) {
            return;
        }
        super.onBackPressed();
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SessionStore sessionStore = new SessionStore(this);
        this.store = sessionStore;
        // Unlike the conversation screen, this keeps the session and only finishes this activity
        // after opening sign-in.
        if (sessionStore.getSessionToken() == null) {
            startActivity(new Intent(this, AuthActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_plans);
        this.status = (TextView) findViewById(R.id.plans_status);
        Object obj = SettingsPanel.contentIds;
        SessionStore sessionStore2 = this.store;
        if (sessionStore2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("store");
            throw null;
        }
        this.panel = new SettingsPanel(this, sessionStore2, true, false, null, null, 56);
        Iterator it = this.plans.iterator();
        while (it.hasNext()) {
            Pair pair = (Pair) it.next();
            int iIntValue = ((Number) pair.first).intValue();
            String str = (String) pair.second;
            View viewFindViewById = findViewById(iIntValue);
            // Each listener gets the activity, the button id and the plan code, so a tap knows
            // which plan was chosen.
            viewFindViewById.setOnClickListener(new OptionClickListener(this, iIntValue, str, 1));
            viewFindViewById.setOnTouchListener(new PressScaleTouchListener());
        }
        KoziView koziView = (KoziView) findViewById(R.id.plans_kozi);
        koziView.setMood(Mood.PROUD);
        koziView.setAlpha(0.0f);
        // The character starts 24dp below its place, e.g. 48 px at density 2.0, and is invisible
        // until the animation below.
        koziView.setTranslationY(koziView.getResources().getDisplayMetrics().density * 24.0f);
        // Fades in and rises over 420 ms; the overshoot tension of 1.4 makes it pass its resting
        // spot slightly before settling.
        koziView.animate().alpha(1.0f).translationY(0.0f).setStartDelay(0L).setDuration(420L).setInterpolator(new OvershootInterpolator(1.4f)).start();
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // status is set only after the token check in onCreate passes, so this guard skips the
        // billing request when no session was found.
        if (this.status != null) {
            String baseUrl = Api.baseUrl;
            SessionStore sessionStore = this.store;
            if (sessionStore != null) {
                Api.get("/billing/status", sessionStore.getSessionToken(), new PlansReplyCallback(this, 0));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
        }
    }

    public PlansActivity() {
        Pair[] pairArr = {new Pair(Integer.valueOf(R.id.plan_h1), "h1"), new Pair(Integer.valueOf(R.id.plan_h2), "h2"), new Pair(Integer.valueOf(R.id.plan_h3), "h3")};
        this.plans = CollectionsKt.listOf(pairArr);
    }
}
