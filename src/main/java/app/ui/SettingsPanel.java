/*
 * Builds and drives a slide-in settings panel inside an activity. The constructor looks up the
 * views, wires tabs, collapsible sections, account actions and setting controls, and fills the
 * controls from the stored UserSettings. saveSettings replaces the current settings, writes them
 * to SharedPreferences and notifies onChange. Account data (the id and the stored key) is fetched
 * asynchronously through Api with the session token. animatePanel opens or closes the panel
 * together with the scrim behind it. In restricted mode, setting groups are dimmed and disabled
 * after all wiring is done.
 */
package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zaltavik.mouta.KoziView;
import com.zaltavik.mouta.R;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class SettingsPanel {
    public final Activity activity;
    public final SessionStore store;
    /**
     * When true, the constructor finishes by disabling the setting groups in contentIds;
     * voiceRestricted exempts only the voice group from that.
     */
    public final boolean restricted;
    public final boolean voiceRestricted;
    /**
     * Receives every UserSettings passed to saveSettings, after the preference write has been
     * queued.
     */
    public final kotlin.jvm.functions.Function1 onChange;
    public final kotlin.jvm.functions.Function0 beforeSignOut;
    public final View scrim;
    public final View panel;
    public final KoziView kozi;
    /**
     * Read once from the store at construction; afterwards changed only through saveSettings.
     */
    public UserSettings settings;
    /**
     * Section bodies dimmed and disabled in restricted mode; content_speed is not listed, so the
     * speed slider stays usable even then.
     */
    public static final List contentIds = CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.id.content_level), Integer.valueOf(R.id.content_transcription), Integer.valueOf(R.id.content_personality), Integer.valueOf(R.id.content_voice), Integer.valueOf(R.id.content_spicy)});
    
    public SettingsPanel(Activity activity, SessionStore store, boolean restricted, boolean voiceRestricted, kotlin.jvm.functions.Function1 onChange, kotlin.jvm.functions.Function0 beforeSignOut) {
        super();
        this.activity = activity;
        this.store = store;
        this.restricted = restricted;
        this.voiceRestricted = voiceRestricted;
        this.onChange = onChange;
        this.beforeSignOut = beforeSignOut;
        this.panel = activity.findViewById(R.id.panel);
        this.scrim = activity.findViewById(R.id.scrim);
        this.kozi = (KoziView)activity.findViewById(R.id.panel_kozi);
        this.settings = store.getSettings();
        View menu = activity.findViewById(R.id.menu);
        int i = 4;
        menu.setOnClickListener(new MenuClickListener2(this, i));
        this.scrim.setOnClickListener(new MenuClickListener2(this, 5));
        activity.findViewById(R.id.panel_close).setOnClickListener(new MenuClickListener2(this, 6));
        TextView textView = (TextView)activity.findViewById(R.id.panel_email);
        String email = ((SharedPreferences)store.store).getString("session_email", "");
        Intrinsics.checkNotNull(email);
        textView.setText(email);
        float density = (float)activity.getResources().getDisplayMetrics().density;
        // Width is the configured dimension, capped so at least 48dp of screen stays uncovered;
        // for example, density 2.0 on a 720px screen caps it at 720 - 96 = 624px.
        int panelWidth = Math.min(activity.getResources().getDimensionPixelSize(R.dimen.kozi_panel_width), activity.getResources().getDisplayMetrics().widthPixels - (int)(48 * density));
        ViewGroup.LayoutParams layoutParams = this.panel.getLayoutParams();
        layoutParams.width = panelWidth;
        this.panel.setLayoutParams(layoutParams);
        Iterator<?> it = CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.id.panel_close), Integer.valueOf(R.id.account_plans), Integer.valueOf(R.id.account_referral), Integer.valueOf(R.id.account_whatsapp), Integer.valueOf(R.id.logout)}).iterator();
        while (it.hasNext()) {
            View touchTarget = this.activity.findViewById(((Number)it.next()).intValue());
            Intrinsics.checkNotNullExpressionValue(touchTarget, "findViewById(...)");
            touchTarget.setOnTouchListener(new PressScaleTouchListener());
        }
        // Each pair links a tab to its page, and the whole list is handed to every tab's click
        // handler.
        List tabs = CollectionsKt.listOf(new app.ui2.Pair[]{new app.ui2.Pair((View)this.activity.findViewById(R.id.tab_practice), (View)this.activity.findViewById(R.id.page_practice)), new app.ui2.Pair((View)this.activity.findViewById(R.id.tab_character), (View)this.activity.findViewById(R.id.page_character)), new app.ui2.Pair((View)this.activity.findViewById(R.id.tab_account), (View)this.activity.findViewById(R.id.page_account))});
        Iterator<?> it2 = tabs.iterator();
        while (it2.hasNext()) {
            app.ui2.Pair pair = (app.ui2.Pair)it2.next();
            View tab = (View)pair.first;
            View page = (View)pair.second;
            tab.setOnClickListener(new ClickAction(tab, page, this, tabs, 2));
        }
        // The first pair is selected at start, so only the practice page is visible when the panel
        // first opens.
        Object next = ((app.ui2.Pair)CollectionsKt.first(tabs)).first;
        Intrinsics.checkNotNullExpressionValue(next, "<get-first>(...)");
        SettingsPanel.selectTab(tabs, (View)next);
        Iterator<?> it3 = CollectionsKt.listOf(new app.ui2.Pair[]{new app.ui2.Pair(R.id.header_level, R.id.content_level), new app.ui2.Pair(R.id.header_speed, R.id.content_speed), new app.ui2.Pair(R.id.header_transcription, R.id.content_transcription), new app.ui2.Pair(R.id.header_personality, R.id.content_personality), new app.ui2.Pair(R.id.header_voice, R.id.content_voice), new app.ui2.Pair(R.id.header_spicy, R.id.content_spicy)}).iterator();
        while (it3.hasNext()) {
            app.ui2.Pair pair2 = (app.ui2.Pair)it3.next();
            int intValue = ((Number)pair2.first).intValue();
            int intValue2 = ((Number)pair2.second).intValue();
            TextView textView2 = (TextView)this.activity.findViewById(intValue);
            LinearLayout linearLayout = (LinearLayout)this.activity.findViewById(intValue2);
            // The label is captured before updateHeader prefixes a marker to it, and this
            // unprefixed label is what the click handler receives.
            String text = textView2.getText().toString();
            textView2.setOnClickListener(new ActionClickListener4(linearLayout, textView2, text, 7));
            SettingsPanel.updateHeader(linearLayout, textView2, text);
        }
        this.activity.findViewById(R.id.account_key_save).setOnClickListener(new MenuClickListener2(this, 7));
        this.activity.findViewById(R.id.account_key_remove).setOnClickListener(new MenuClickListener2(this, 8));
        View keySave = this.activity.findViewById(R.id.account_key_save);
        Intrinsics.checkNotNullExpressionValue(keySave, "findViewById(...)");
        keySave.setOnTouchListener(new PressScaleTouchListener());
        this.loadKeyCard();
        TextView textView3 = (TextView)this.activity.findViewById(R.id.account_email);
        String email2 = ((SharedPreferences)store.store).getString("session_email", "");
        Intrinsics.checkNotNull(email2);
        textView3.setText(email2);
        // The id view is filled by ReferralCallback's two-argument form when /account/me replies
        // without error; without a session token no request is made and the view keeps its layout
        // text.
        TextView textView4 = (TextView)this.activity.findViewById(R.id.account_id);
        String sessionToken = store.getSessionToken();
        if (sessionToken != null) {
            String baseUrl = Api.baseUrl;
            Api.get("/account/me", sessionToken, new ReferralCallback(textView4));
        }
        textView4.setOnClickListener(new ClickListener(textView4, this, 8));
        this.activity.findViewById(R.id.account_whatsapp).setOnClickListener(new MenuClickListener2(this, 0));
        this.activity.findViewById(R.id.account_referral).setOnClickListener(new MenuClickListener2(this, 1));
        this.activity.findViewById(R.id.account_plans).setOnClickListener(new MenuClickListener2(this, 2));
        this.activity.findViewById(R.id.logout).setOnClickListener(new MenuClickListener2(this, 3));
        Switch transcriptionSwitch = (Switch) this.activity.findViewById(R.id.transcription);
        transcriptionSwitch.setChecked(this.settings.transcription);
        transcriptionSwitch.setOnCheckedChangeListener(new FlagCheckListener(this, 0));
        Switch spicySwitch = (Switch) this.activity.findViewById(R.id.spicy);
        spicySwitch.setChecked(this.settings.spicy);
        spicySwitch.setOnCheckedChangeListener(new FlagCheckListener(this, 1));
        List levelIds = CollectionsKt.listOf(new Integer[]{Integer.valueOf(R.id.level_a1), Integer.valueOf(R.id.level_a2), Integer.valueOf(R.id.level_b1), Integer.valueOf(R.id.level_b2)});
        RadioGroup rg = (RadioGroup) this.activity.findViewById(R.id.level);
        // A stored level missing from levelOptions gives index -1, which falls back to the first
        // button; otherwise the index picks the button at the same position in levelIds.
        int idx = SettingsUtils.levelOptions.indexOf(this.settings.level);
        rg.check(((Number)levelIds.get(idx < 0 ? 0 : idx)).intValue());
        rg.setOnCheckedChangeListener(new OptionCheckListener(this, levelIds));
        RadioGroup rg2 = (RadioGroup) this.activity.findViewById(R.id.personality);
        String personality = this.settings.personality;
        // Any personality other than "serious" checks the curious option.
        int check = personality.equals("serious") ? R.id.personality_serious : R.id.personality_curious;
        rg2.check(check);
        rg2.setOnCheckedChangeListener(new PersonalityListener(this));
        RadioGroup rg3 = (RadioGroup) this.activity.findViewById(R.id.voice);
        View view = this.activity.findViewById(R.id.voice_boy);
        View view2 = this.activity.findViewById(R.id.voice_girl);
        KoziView kozi2 = (KoziView) this.activity.findViewById(R.id.voice_boy_kozi);
        kozi2.setGirl(false);
        kozi2.setOnClickListener(new VoiceChoiceListener(rg3, 0));
        KoziView kozi3 = (KoziView) this.activity.findViewById(R.id.voice_girl_kozi);
        kozi3.setGirl(true);
        kozi3.setOnClickListener(new VoiceChoiceListener(rg3, 1));
        view.setOnClickListener(new VoiceChoiceListener(rg3, 2));
        view2.setOnClickListener(new VoiceChoiceListener(rg3, 3));
        // Any voice other than "female" checks male, and the two selectable views are then marked
        // to match the checked button.
        rg3.check(this.settings.voice.equals("female") ? R.id.voice_female : R.id.voice_male);
        rg3.setOnCheckedChangeListener(new VoiceSelectionListener(this, view, view2, 0));
        view.setSelected(!this.settings.voice.equals("female"));
        view2.setSelected(this.settings.voice.equals("female"));
        Activity activity2 = this.activity;
        String[] stringArray = activity2.getResources().getStringArray(R.array.speed_labels);
        Intrinsics.checkNotNullExpressionValue(stringArray, "getStringArray(...)");
        TextView speedLabel = (TextView) activity2.findViewById(R.id.speed_value);
        SeekBar speedBar = (SeekBar) activity2.findViewById(R.id.speed);
        // The seek bar works on indexes into speedOptions: with n options the positions run
        // 0..n-1, and the label comes from speed_labels at the same position, so that array needs
        // at least n entries. An unknown stored speed starts at position 0.
        List speeds = SettingsUtils.speedOptions;
        speedBar.setMax(CollectionsKt.getLastIndex(speeds));
        int idx2 = speeds.indexOf(this.settings.speed);
        speedBar.setProgress(idx2 < 0 ? 0 : idx2);
        speedLabel.setText(stringArray[speedBar.getProgress()]);
        speedBar.setOnSeekBarChangeListener(new SeekBarListener(speedLabel, stringArray, this));
        // Restriction is applied after every listener is wired, so the affected controls keep
        // their values and listeners but are disabled and drawn at 40% opacity.
        if (this.restricted) {
            Activity activity3 = this.activity;
            TextView hint = (TextView) activity3.findViewById(R.id.restricted_hint);
            hint.setVisibility(View.VISIBLE);
            hint.setText(this.voiceRestricted ? R.string.settings_restricted_voice : R.string.settings_restricted);
            for (Number groupId : (List<Number>) SettingsPanel.contentIds) {
                int id = groupId.intValue();
                // With voiceRestricted, the voice group stays enabled and the hint uses the
                // voice-specific text.
                if (this.voiceRestricted && id == R.id.content_voice) continue;
                View group = (ViewGroup) activity3.findViewById(id);
                group.setAlpha(0.4F);
                SettingsPanel.disableTree(group);
            }
        }
    }
    
    // Bits of n select default values for the trailing arguments.
    public SettingsPanel(Activity activity, SessionStore store, boolean restricted, boolean voiceRestricted, kotlin.jvm.functions.Function1 onChange, kotlin.jvm.functions.Function0 beforeSignOut, int n) {
        // For example, n = 0x18 forces voiceRestricted to false and uses a ReplyHandler as
        // onChange, while restricted and beforeSignOut are kept as passed.
        this(activity, store, restricted, (n & 8) != 0 ? false : voiceRestricted, (n & 0x10) != 0 ? new ReplyHandler(10) : onChange, (n & 0x20) != 0 ? new UnitSupplier(1) : beforeSignOut);
    }
    
    /**
     * Prefixes the label with one of two markers, chosen by whether its content is currently
     * visible, followed by two spaces.
     */
    public static final void updateHeader(LinearLayout linearLayout, TextView textView, String text) {
        String str = linearLayout.getVisibility() == View.VISIBLE ? "\u25be" : "\u25b8";
        textView.setText(str + "  " + text);
    }
    
    /**
     * Posts the key to /account/key with the session token and returns with nothing changed when
     * there is no session; the save button is disabled first, and the TipsViewBuilder callback
     * receives the button, this panel, the key and the status view.
     */
    public final void saveKey(String key) {
        try {
            String sessionToken = this.store.getSessionToken();
            if (sessionToken == null) {
                return;
            }
            View button = this.activity.findViewById(R.id.account_key_save);
            TextView status = (TextView)this.activity.findViewById(R.id.account_key_status);
            button.setEnabled(false);
            // An empty key still sends the request but leaves the status text as it was.
            if (key.length() > 0) {
                status.setText(R.string.account_key_checking);
            }
            String baseUrl = Api.baseUrl;
            JSONObject body = new JSONObject().put("key", key);
            Intrinsics.checkNotNullExpressionValue(body, "put(...)");
            Api.postJson("/account/key", body, sessionToken, true, new TipsViewBuilder(button, this, key, status));
        } catch (Throwable thrown) {
            // A JSONException from building the body is rethrown as is.
            throw rethrow(thrown);
        }
    }
    
    /**
     * Marks exactly the matching tab as selected and shows only its page; a view not in the list
     * deselects every tab and hides every page.
     */
    public static final void selectTab(List tabs, View selected) {
        Iterator<?> it = tabs.iterator();
        while (it.hasNext()) {
            app.ui2.Pair pair = (app.ui2.Pair)it.next();
            View tab = (View)pair.first;
            View page = (View)pair.second;
            tab.setSelected(tab == selected);
            page.setVisibility(tab == selected ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Disables the view and, depth first, every descendant, because disabling a ViewGroup alone
     * leaves its children enabled.
     */
    public static void disableTree(View view) {
        view.setEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            int n = 0;
            int childCount = group.getChildCount();
            while (n < childCount) {
                View child = group.getChildAt(n);
                Intrinsics.checkNotNullExpressionValue(child, "getChildAt(...)");
                SettingsPanel.disableTree(child);
                ++n;
            }
        }
    }
    
    /**
     * Returns false when the panel is already hidden; otherwise starts the close animation and
     * returns true.
     */
    public final boolean hidePanelIfOpen() {
        if (this.panel.getVisibility() != View.VISIBLE) {
            return false;
        }
        this.animatePanel(false);
        return true;
    }
    
    public final void animatePanel(boolean open) {
        View panelView = this.panel;
        float width = panelView.getLayoutParams().width;
        // Running animations are cancelled first, so a new open or close does not compete with one
        // still in progress.
        panelView.animate().cancel();
        View scrimView = this.scrim;
        scrimView.animate().cancel();
        if (open) {
            // Opening places the panel one panel width off along X and the scrim fully
            // transparent, then slides the panel to 0 over 340 ms with a slight overshoot while
            // the scrim fades in over 260 ms.
            panelView.setVisibility(View.VISIBLE);
            scrimView.setVisibility(View.VISIBLE);
            panelView.setTranslationX(width);
            scrimView.setAlpha(0.0f);
            panelView.animate().translationX(0.0f).setDuration(340L).setInterpolator(new OvershootInterpolator(0.7f)).start();
            scrimView.animate().alpha(1.0f).setDuration(260L).start();
            this.kozi.triggerWave();
        } else {
            // Closing an already hidden panel does nothing; otherwise both views animate out over
            // 220 ms, and a HideViewRunnable end action runs as each animation finishes.
            if (panelView.getVisibility() != View.VISIBLE) {
                return;
            }
            panelView.animate().translationX(width).setDuration(220L).setInterpolator(new DecelerateInterpolator()).withEndAction((Runnable)new HideViewRunnable(this, 0)).start();
            scrimView.animate().alpha(0.0f).setDuration(220L).withEndAction((Runnable)new HideViewRunnable(this, 1)).start();
        }
    }
    
    /**
     * Layouts without the key card, or a missing session token, skip the request entirely.
     */
    public final void loadKeyCard() {
        View card = this.activity.findViewById(R.id.account_key_card);
        if (card == null) {
            return;
        }
        String sessionToken = this.store.getSessionToken();
        if (sessionToken == null) {
            return;
        }
        String baseUrl = Api.baseUrl;
        Api.get("/account/key", sessionToken, new RequestCallback(card, this, 9));
    }
    
    public final void showKeyStatus(String key) {
        TextView status = (TextView)this.activity.findViewById(R.id.account_key_status);
        // A null key shows the "none" text and hides the remove button; a non-null key is
        // formatted into the saved text, and the remove button is shown.
        String text = key != null ? this.activity.getString(R.string.account_key_saved, key) : this.activity.getString(R.string.account_key_none);
        status.setText(text);
        this.activity.findViewById(R.id.account_key_remove).setVisibility(key != null ? View.VISIBLE : View.GONE);
    }
    
    public final void saveSettings(UserSettings next) {
        // The field is replaced before writing, and apply() updates the preferences in memory at
        // once while writing to disk in the background, so onChange sees the values a fresh read
        // would return.
        this.settings = next;
        ((SharedPreferences)this.store.store).edit().putBoolean("transcription", next.transcription).putString("personality", next.personality).putString("voice", next.voice).putFloat("speed", next.speed).putString("level", next.level).putBoolean("spicy", next.spicy).apply();
        this.onChange.invoke(next);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
