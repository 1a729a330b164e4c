/*
 * Builds the signed-in home screen. onCreate sends a user with no stored session token to
 * AuthActivity and finishes. Otherwise it preloads character sprites on a separate thread,
 * registers three application-wide lifecycle callbacks, and inflates the layout. It then wires the
 * menu panel, the character, six feature cards, the bell and the chat widget, and requests billing
 * status. onResume separately fetches chat messages for the badge, and onRestart recreates the
 * activity so the whole onCreate path runs again.
 */
package com.zaltavik.mouta;

import app.ui.ActionClickListener;
import app.ui.ClickListener;
import app.ui.ActivityTracker;
import app.ui.Api;
import app.ui.DeferredAction2;
import app.ui.OfferDialog;
import app.ui.CharacterStyle;
import app.ui.MenuClickListener;
import app.ui.PartnerInviteNotifier;
import app.ui.PressScaleTouchListener;
import app.ui.ReferralCallback;
import app.ui.ReplyHandler2;
import app.ui.RequestCallback;
import app.ui.ScreenLauncher;
import app.ui.SessionStore;
import app.ui.SettingsPanel;
import app.ui.SpriteCache;
import app.ui.UpdateManager;
import app.ui.ViewClickForwarder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;


import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class HomeActivity extends Activity {

    public SettingsPanel drawerController;
    public JSONObject sessionJson;

    /**
     * Expects the card view to contain card_icon, card_title and card_text children, fills them
     * from the resource ids, and attaches the action through ActionClickListener plus a
     * PressScaleTouchListener. All six home cards are built here, so this child structure must
     * match the layout.
     */
    public final void setupCard(int viewId, int iconRes, int titleRes, int textRes, Function0 action) {
        View card = findViewById(viewId);

        ImageView icon = card.findViewById(R.id.card_icon);
        icon.setImageResource(iconRes);

        TextView title = card.findViewById(R.id.card_title);
        title.setText(titleRes);

        TextView text = card.findViewById(R.id.card_text);
        text.setText(textRes);

        card.setOnClickListener(new ActionClickListener(action, 3));
        card.setOnTouchListener(new PressScaleTouchListener());
    }
    // Large screens are capped at 800dp smallest width by scaling up the density.
    @Override
    public final void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        Configuration configuration = newBase.getResources().getConfiguration();
        int targetSwdp = configuration.smallestScreenWidthDp;
        if (targetSwdp > 800) {
            // Example: a 1000dp smallest width gives scale 1.25, so a 320 dpi density becomes 400
            // and a 1280dp width becomes 1024dp. The layout then sees at most 800dp while physical
            // sizes stay the same.
            float scale = targetSwdp / 800.0f;
            Configuration scaledConfiguration = new Configuration(configuration);
            scaledConfiguration.densityDpi = (int) (configuration.densityDpi * scale);
            scaledConfiguration.smallestScreenWidthDp = 800;
            scaledConfiguration.screenWidthDp = (int) (configuration.screenWidthDp / scale);
            scaledConfiguration.screenHeightDp = (int) (configuration.screenHeightDp / scale);
            newBase = newBase.createConfigurationContext(scaledConfiguration);
            Intrinsics.checkNotNullExpressionValue(newBase, "createConfigurationContext(...)");
        }
        // The swap must happen before super.attachBaseContext, so every resource lookup of the
        // activity already uses the scaled configuration.
        super.attachBaseContext(newBase);
    }
    @Override
    public final void onBackPressed() {
        // drawerController is still null if onCreate took the sign-in redirect. In that case, or
        // when hidePanelIfOpen returns false, normal back handling runs.
        SettingsPanel settingsPanel = this.drawerController;
        if (settingsPanel == null || !settingsPanel.hidePanelIfOpen()) {
            super.onBackPressed();
        }
    }
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SessionStore sessionStore = new SessionStore(this);
        Object obj = sessionStore.getSessionToken();
        // A missing token ends onCreate before setContentView, so none of the views or listeners
        // below exist then.
        if (obj == null) {
            startActivity(new Intent(this, AuthActivity.class));
            finish();
            return;
        }
        HashMap appContext = SpriteCache.cache;

        Context ctx = getApplicationContext();
        Intrinsics.checkNotNull(ctx);
        CharacterStyle[] figures;
        // The eight-pose sprite list depends on OfferDialog.isFemaleVoice and is handed to
        // DeferredAction2 on a new thread instead of the main thread.
        if (OfferDialog.isFemaleVoice(ctx)) {
            figures = new CharacterStyle[]{CharacterStyle.girl, CharacterStyle.girlThink, CharacterStyle.girlHips, CharacterStyle.girlSit, CharacterStyle.girlAngry, CharacterStyle.girlCheer, CharacterStyle.girlSad, CharacterStyle.girlLaugh};
        } else {
            figures = new CharacterStyle[]{CharacterStyle.boy, CharacterStyle.boyThink, CharacterStyle.boyHips, CharacterStyle.boySit, CharacterStyle.boyLaugh, CharacterStyle.boyCheer, CharacterStyle.boySad, CharacterStyle.boyAngry};
        }
        new Thread(new DeferredAction2(CollectionsKt.listOf(figures), ctx, 1)).start();

        PartnerInviteNotifier partnerInviteNotifier = PartnerInviteNotifier.INSTANCE;
        Application application = getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication(...)");
        // Each of the three registrations sets its static flag first and is skipped while that
        // flag is true. The repeated onCreate calls caused by onRestart's recreate therefore don't
        // add the same callback again.
        if (!PartnerInviteNotifier.registered) {
            PartnerInviteNotifier.registered = true;
            application.registerActivityLifecycleCallbacks(partnerInviteNotifier);
        }
        ActivityTracker searchTracker = ActivityTracker.instance;
        Application paywallTracker = getApplication();
        Intrinsics.checkNotNullExpressionValue(paywallTracker, "getApplication(...)");
        if (!ActivityTracker.foreground) {
            ActivityTracker.foreground = true;
            paywallTracker.registerActivityLifecycleCallbacks(searchTracker);
        }
        UpdateManager updateManager = UpdateManager.INSTANCE;
        Application amplitude = getApplication();
        Intrinsics.checkNotNullExpressionValue(amplitude, "getApplication(...)");
        if (!UpdateManager.dialogPending) {
            UpdateManager.dialogPending = true;
            amplitude.registerActivityLifecycleCallbacks(updateManager);
        }
        setContentView(R.layout.activity_home);
        this.drawerController = new SettingsPanel(this, sessionStore, true, false, null, null, 56);
        View panelView = findViewById(R.id.menu);
        panelView.setVisibility(View.GONE);
        View menuBtn = findViewById(R.id.home_menu);
        menuBtn.setOnClickListener(new ViewClickForwarder(panelView, 0));
        KoziView koziView = findViewById(R.id.home_kozi);
        Intrinsics.checkNotNull(koziView);
        OfferDialog.fadeInView((View) koziView, 0L);
        koziView.triggerWave();
        setupCard(R.id.home_free, R.drawable.ic_mic, R.string.home_free, R.string.home_free_hint, new ScreenLauncher(this, 1));
        setupCard(R.id.home_dialog, R.drawable.ic_chat, R.string.home_dialog, R.string.home_dialog_hint, new ScreenLauncher(this, 2));
        setupCard(R.id.home_exam, R.drawable.ic_school, R.string.home_exam, R.string.home_exam_hint, new ScreenLauncher(this, 3));
        setupCard(R.id.home_partner, R.drawable.ic_people, R.string.home_partner, R.string.home_partner_hint, new ScreenLauncher(this, 4));
        setupCard(R.id.home_admin, R.drawable.ic_settings, R.string.home_admin, R.string.home_admin_hint, new ScreenLauncher(this, 5));
        setupCard(R.id.home_plans, R.drawable.ic_star, R.string.account_plans, R.string.home_plans_hint, new ScreenLauncher(this, 6));
        // Cards slide up and fade in one after another.
        int i = 0;
        // Example: each card starts 24dp low at zero alpha. The first begins after 120 ms and each
        // next one 70 ms later, so the sixth starts at 470 ms and ends at 890 ms.
        for (Object obj2 : CollectionsKt.listOf(Integer.valueOf(R.id.home_free), Integer.valueOf(R.id.home_dialog), Integer.valueOf(R.id.home_exam), Integer.valueOf(R.id.home_partner), Integer.valueOf(R.id.home_admin), Integer.valueOf(R.id.home_plans))) {
            int i2 = i + 1;
            // Overflow guard for the running index; with six ids it cannot trigger.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            View cardView = findViewById(((Number) obj2).intValue());
            Intrinsics.checkNotNullExpressionValue(cardView, "findViewById(...)");
            cardView.setAlpha(0.0f);
            cardView.setTranslationY(cardView.getResources().getDisplayMetrics().density * 24.0f);
            cardView.animate().alpha(1.0f).translationY(0.0f).setStartDelay((i * 70) + 120).setDuration(420L).setInterpolator(new OvershootInterpolator(1.4f)).start();
            i = i2;
        }
        // is_admin is read from the SessionStore preferences, while updateAdminVisibility reads
        // the collaborator flag itself.
        updateAdminVisibility(this, ((SharedPreferences) sessionStore.store).getBoolean("is_admin", false));
        View bellBtn = findViewById(R.id.home_bell);
        bellBtn.setOnClickListener(new MenuClickListener(this, 2));
        View chatWidget = findViewById(R.id.home_chat);
        Intrinsics.checkNotNull(chatWidget);
        OfferDialog.blockTouches(chatWidget);
        OfferDialog.fadeInView(chatWidget, 500L);
        chatWidget.setOnClickListener(new ClickListener(this, sessionStore, 5));
        String baseUrl = Api.baseUrl;
        // Billing status is requested with the token checked at the top of onCreate, and
        // RequestCallback gets the activity and store to act on the reply.
        Api.get("/billing/status", sessionStore.getSessionToken(), new RequestCallback(this, sessionStore, 3));
    }
    @Override
    public final void onRestart() {
        super.onRestart();
        // Every return from the stopped state rebuilds the activity, rerunning the token check,
        // card animations and billing request.
        recreate();
    }
    @Override
    public final void onResume() {
        super.onResume();
        // The token comes straight from the mouta preferences, not through SessionStore; with none
        // stored, no request is sent.
        Object obj = getSharedPreferences("mouta", 0).getString("session_token", null);
        if (obj == null) {
            return;
        }
        TextView textView = findViewById(R.id.home_chat_badge);
        if (textView == null) {
            return;
        }
        List emojis = ChatActivity.reactionEmojis;
        ReferralCallback referralCallback = new ReferralCallback(textView);
        String string = getSharedPreferences("chat", 0).getString("seen", null);
        String baseUrl = Api.baseUrl;
        String path;
        // A stored seen marker, for example 42, is appended as /chat?after=42; without one, plain
        // /chat is requested.
        if (string == null || (path = "/chat?after=".concat(string)) == null) {
            path = "/chat";
        }
        Api.get(path, (String) obj, new ReplyHandler2(4, referralCallback));
    }
    static {
        NO_FLAG = 0;
    }
    public static final int NO_FLAG;

    /**
     * The admin card shows when isAdmin is true or the collaborator flag is set, and the plans
     * card shows only for non-admins. So a collaborator who isn't admin sees both cards, and an
     * admin sees only the admin card.
     */
    public static void updateAdminVisibility(HomeActivity context, boolean isAdmin) {
        Intrinsics.checkNotNullParameter(context, "context");
        boolean flag_is_collaborator = context.getSharedPreferences("mouta", 0).getBoolean("collaborator", false);
        context.findViewById(R.id.home_admin).setVisibility(isAdmin || flag_is_collaborator ? View.VISIBLE : View.GONE);
        context.findViewById(R.id.home_plans).setVisibility(isAdmin ? View.GONE : View.VISIBLE);
    }
}
