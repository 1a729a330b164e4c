/*
 * Shows a signed-in user's referral screen: onCreate sends users with no session token to
 * AuthActivity; otherwise it inflates the layout, builds the SettingsPanel, caches the content
 * container and progress bar, and calls loadReferral. loadReferral shows the spinner and requests
 * /referral with the session token, handing the reply to ReplyHandler2. The other helpers build
 * styled views (buttons, text, cards, input fields, chips) sized through dp, and errorMessage
 * turns server error codes into localized text. store, container and progress are shared fields,
 * so onCreate must assign them before loadReferral or the card helpers run.
 */
package com.zaltavik.mouta;

import android.view.Gravity;
import app.ui.ClickListener;
import app.ui.Api;
import app.ui.PressScaleTouchListener;
import app.ui.ReplyHandler2;
import app.ui.SessionStore;
import app.ui.SettingsPanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.NumberFormat;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ReferralActivity extends Activity {

    /**
     * ZERO serves both as the View.VISIBLE visibility value and as zero horizontal padding.
     */
    public static final int ZERO = 0;

    public SessionStore store;
    public SettingsPanel panel;
    public ProgressBar progress;
    public LinearLayout container;
    public JSONObject referralData;

    @Override
    public final void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        Configuration originalConfig = newBase.getResources().getConfiguration();
        int targetSw = 800;
        int actualSw = originalConfig.smallestScreenWidthDp;
        if (actualSw > targetSw) {
            // The float cast keeps the ratio fractional; integer division would turn 1000/800 into
            // 1 and apply no scaling.
            float scale = actualSw / (float) targetSw;
            Configuration config = new Configuration(originalConfig);
            config.densityDpi = (int) (originalConfig.densityDpi * scale);
            config.smallestScreenWidthDp = targetSw;
            config.screenWidthDp = (int) (originalConfig.screenWidthDp / scale);
            config.screenHeightDp = (int) (originalConfig.screenHeightDp / scale);
            newBase = newBase.createConfigurationContext(config);
            Intrinsics.checkNotNullExpressionValue(newBase, "createConfigurationContext(...)");
        }
        super.attachBaseContext(newBase);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionStore store = new SessionStore(this);
        this.store = store;
        // The referral request sends this token, so without one the activity opens AuthActivity
        // and finishes itself, and back does not return here.
        if (store.getSessionToken() == null) {
            Intent intent = new Intent(this, AuthActivity.class);
            startActivity(intent);
            finish();
        } else {
            setContentView(R.layout.activity_referral);
            Object obj = SettingsPanel.contentIds;
            SessionStore store2 = this.store;
            if (store2 != null) {
                // The panel is kept in a field because onBackPressed asks it to close before
                // leaving.
                SettingsPanel panel = new SettingsPanel(this, store2, true, false, null, null, 56);
                this.panel = panel;
                View content = findViewById(R.id.referral_content);
                LinearLayout llContainer = (LinearLayout) content;
                this.container = llContainer;
                ProgressBar pbProgress = findViewById(R.id.referral_progress);
                this.progress = pbProgress;
                // Called last because loadReferral reads progress and store, which must both be
                // assigned above.
                loadReferral();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
        }
    }

    public void loadReferral() {
        // Makes the spinner visible and starts the GET; nothing here hides it again. Throws if
        // progress or store is unset, so it is only valid after onCreate's signed-in branch.
        ProgressBar prog = this.progress;
        if (prog != null) {
            prog.setVisibility(ZERO);
            String baseUrl = Api.baseUrl;
            SessionStore store = this.store;
            if (store != null) {
                Api.get("/referral", store.getSessionToken(), new ReplyHandler2(7, this));
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("progress");
            throw null;
        }
    }

    /**
     * Maps an API error code to a user-facing message. {@code below_minimum}
     * includes the formatted minimum amount.
     */
    public String errorMessage(String error, long minBalanceAr) {
        String str = null;
        // Codes not listed, including an empty string, fall through to the generic server message,
        // and a null code throws NullPointerException from the String switch. minBalanceAr is read
        // only for below_minimum.
        switch (error) {
            case "lifetime":
                str = getString(R.string.referral_error_lifetime);
                break;
            case "already_pending":
                str = getString(R.string.referral_error_pending);
                break;
            case "not_enough":
                str = getString(R.string.referral_error_not_enough);
                break;
            case "bad_phone":
                str = getString(R.string.referral_error_phone);
                break;
            case "bad_name":
                str = getString(R.string.referral_error_name);
                break;
            case "below_minimum":
                str = getString(R.string.referral_error_minimum, formatCoins(minBalanceAr));
                break;
            case "referral_too_late":
                str = getString(R.string.referral_error_too_late);
                break;
            case "referral_already":
                str = getString(R.string.referral_error_already);
                break;
            case "referral_self":
                str = getString(R.string.error_referral_self);
                break;
            case "referral_unknown":
                str = getString(R.string.error_referral_unknown);
                break;
            case "referral_disabled":
                str = getString(R.string.error_referral_disabled);
                break;
            case "network":
                str = getString(R.string.error_network);
                break;
            default:
                str = getString(R.string.error_server);
                break;
        }
        Intrinsics.checkNotNull(str);
        return str;
    }

    public static String formatCoins(long amount) {
        // Grouping follows the default locale and no decimals appear: 1234567 becomes "1,234,567
        // Ar" in an English locale and "1.234.567 Ar" in German.
        return NumberFormat.getIntegerInstance().format(amount) + " Ar";
    }

    @Override
    public void onBackPressed() {
        // Back first closes the settings panel when hidePanelIfOpen reports that it was open; only
        // when nothing was closed does the activity handle back normally.
        SettingsPanel panel = this.panel;
        if (panel != null) {
            if (!panel.hidePanelIfOpen()) {
                super.onBackPressed();
                return;
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("panel");
        throw null;
    }

    public int dp(int dp) {
        // Truncates rather than rounds: dp(50) at density 2.625 gives 131.25, returned as 131.
        float fDensity = getResources().getDisplayMetrics().density;
        return (int) (dp * fDensity);
    }

    public Button addButton(String title, ViewGroup parent, boolean secondary, Function1 onClick) {
        // Adds a full-width button, 50dp high with a 10dp top margin, to parent and returns it.
        // secondary switches both the text color and the background to the outline drawable.
        Button btn = new Button(this);
        btn.setText(title);
        btn.setAllCaps(false);
        btn.setTextSize(15f);
        btn.setTypeface(btn.getTypeface(), Typeface.BOLD);
        int textColor = secondary ? -8635667 : -1;
        btn.setTextColor(textColor);
        int outlineDrawable = secondary ? R.drawable.button_outline_kozi : R.drawable.button_kozi;
        btn.setBackgroundResource(outlineDrawable);
        // Clearing the state list animator removes the default pressed elevation animation,
        // leaving PressScaleTouchListener as the press feedback.
        btn.setStateListAnimator(null);
        btn.setOnTouchListener(new PressScaleTouchListener());
        ClickListener listener = new ClickListener(onClick, btn, 7);
        btn.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(50));
        params.topMargin = dp(10);
        parent.addView(btn, params);
        return btn;
    }

    /**
     * Bits in flags replace arguments with defaults before delegating to addTextView. Bit 8 uses
     * the activity's container instead of parent, bit 16 replaces color with a fixed value, and
     * bit 32 forces centered to false. For flags 24, the text goes into container in the fixed
     * color, and centered stays as passed.
     */
    public static void addTextViewWithDefaults(ReferralActivity activity, String text, float size, boolean bold, LinearLayout parent, int color, boolean centered, int flags) {
        LinearLayout linLayout = parent;
        if ((flags & 8) != 0) {
            linLayout = activity.container;
            if (linLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("container");
                throw null;
            }
        }
        int colorVal = (flags & 16) != 0 ? -14806216 : color;
        boolean centeredVal = (flags & 32) != 0 ? false : centered;
        activity.addTextView(text, size, bold, linLayout, colorVal, centeredVal);
    }

    public TextView addTextView(String text, float size, boolean bold, ViewGroup parent, int color, boolean centered) {
        // Appends a full-width, wrap-height TextView to parent with 1.1x line spacing and 3dp top
        // and bottom padding, and returns it.
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(size);
        tv.setTextColor(color);
        if (bold) {
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        }
        if (centered) {
            tv.setGravity(Gravity.CENTER);
        }
        tv.setLineSpacing(0f, 1.1f);
        int pad = dp(3);
        tv.setPadding(ZERO, pad, ZERO, pad);
        parent.addView(tv, new LinearLayout.LayoutParams(-1, -2));
        return tv;
    }

    /**
     * Bit 1 of flags places the card in the activity's container, bit 2 uses fill -1, and bit 4
     * uses a fixed stroke color. The card is a vertical LinearLayout with 20dp corners, 2dp
     * elevation, 16/14dp padding and a 12dp bottom margin. Its stroke is 1.5dp truncated to whole
     * pixels, so 1px at density 1 and 4px at density 3. Callers add content to the returned
     * layout.
     */
    public static LinearLayout addCard(ReferralActivity activity, ViewGroup parent, int fillColor, int strokeColor, int flags) {
        ViewGroup container = parent;
        if ((flags & 1) != 0) {
            container = activity.container;
            if (container == null) {
                Intrinsics.throwUninitializedPropertyAccessException("container");
                throw null;
            }
        }
        int fill = (flags & 2) != 0 ? -1 : fillColor;
        int stroke = (flags & 4) != 0 ? -1647365 : strokeColor;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        float density = activity.getResources().getDisplayMetrics().density;
        float radius = 20f * density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(fill);
        float strokeWidth = 1.5f * activity.getResources().getDisplayMetrics().density;
        drawable.setStroke((int) strokeWidth, stroke);
        layout.setBackground(drawable);
        float elevation = 2 * activity.getResources().getDisplayMetrics().density;
        layout.setElevation(elevation);
        layout.setPadding(activity.dp(16), activity.dp(14), activity.dp(16), activity.dp(14));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.bottomMargin = activity.dp(12);
        container.addView(layout, params);
        return layout;
    }

    /**
     * Builds a styled EditText from the hint resource, input type and starting text, but never
     * attaches it; the caller must add it to a parent.
     */
    public EditText createField(int hintRes, int inputType, String initialValue) {
        EditText editText = new EditText(this);
        editText.setText(initialValue);
        editText.setHint(hintRes);
        editText.setInputType(inputType);
        Drawable drawable = getDrawable(R.drawable.auth_field_background);
        editText.setBackground(drawable);
        editText.setTextColor(-14806216);
        editText.setHintTextColor(-6646866);
        editText.setTextSize(15f);
        editText.setImportantForAutofill(2);
        int pad = dp(14);
        int vertPad = dp(12);
        editText.setPadding(pad, vertPad, pad, vertPad);
        return editText;
    }

    /**
     * Appends a wrap-content bold label to parent, with a 10dp-rounded bgColor background, 8dp by
     * 3dp padding and a 4dp top margin. Unlike the other view helpers, it returns nothing.
     */
    public void addChip(LinearLayout parent, String text, int textColor, int bgColor) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(12f);
        tv.setTextColor(textColor);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10 * getResources().getDisplayMetrics().density);
        drawable.setColor(bgColor);
        tv.setBackground(drawable);
        int hPad = dp(8);
        int vPad = dp(3);
        tv.setPadding(hPad, vPad, hPad, vPad);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.topMargin = dp(4);
        parent.addView(tv, params);
    }
}
