/*
 * Routes server replies and button clicks to per-screen handlers, choosing the handler by the
 * integer kind fixed at construction and casting owner and payload to whatever that kind expects.
 * The two-argument invoke receives a reply JSONObject and an error code string, where null means
 * success, and updates an auth, exam, home, partner, referral or settings screen. The one-argument
 * invoke handles a click: kind 6 copies text to the clipboard, and any other kind posts a referral
 * code whose reply comes back through a new instance of kind 8. JSONException is rethrown
 * unchecked through sneakyThrow.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.HomeActivity;
import com.zaltavik.mouta.PartnerActivity;
import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ReferralActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared callback whose behaviour is picked by {@code kind}: the two-argument form
 * handles server replies, the one-argument form handles button clicks.
 */
public final class RequestCallback implements kotlin.jvm.functions.Function2, kotlin.jvm.functions.Function1 {
    /**
     * The object the handler acts on, which is an activity, TextView, Button, EditText or View
     * depending on kind; it is typed as KeyEvent.Callback because both Activity and View implement
     * that interface.
     */
    public final KeyEvent.Callback owner;
    /**
     * Selects the branch in both invoke methods. In the two-argument form, any kind other than 0
     * to 5 and 8 falls through to the settings-key branch; in the one-argument form, every kind
     * except 6 runs the referral-submit branch.
     */
    public final int kind;
    /**
     * Per-kind context: the referral code being checked, an AuthMode, a polling Runnable, a
     * SessionStore, an activity, a partner id or a SettingsPanel.
     */
    public final Object payload;

    public RequestCallback(final KeyEvent.Callback owner, Object obj, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = obj;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        try {
            final int kind = this.kind;
            final KeyEvent.Callback owner = this.owner;
            final Object payload = this.payload;
            // Kind 0 checks a referral code. The reply is shown only if payload still equals the
            // code now in the field, so a late answer for an older entry is dropped; a network
            // error leaves the previous state untouched.
            if (kind == 0) {
                JSONObject err = (JSONObject) arg1;
                String r = (String) arg2;
                Intrinsics.checkNotNullParameter(err, "<unused var>");
                final AuthActivity activity = (AuthActivity) owner;
                if (Intrinsics.areEqual(activity.getReferral(), (String) payload) && !Intrinsics.areEqual(r, "network")) {
                    final TextView referralState = activity.referralState;
                    // Each lateinit-style field is null-checked before use; an unset field throws
                    // UninitializedPropertyAccessException naming it, so the following throw null
                    // is never reached.
                    if (referralState == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("referralState");
                        throw null;
                    }
                    String string;
                    // A null error code means the code was accepted; otherwise the code is mapped
                    // to a message.
                    if (r == null) {
                        string = activity.getString(R.string.referral_valid);
                    }
                    else {
                        string = activity.errorMessage(r);
                    }
                    referralState.setText((CharSequence)string);
                    final TextView referralState2 = activity.referralState;
                    if (referralState2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("referralState");
                        throw null;
                    }
                    int textColor;
                    if (r == null) {
                        // Colours are packed ARGB ints: one is used for an accepted code and the
                        // other for any error.
                        textColor = -15368131;
                    }
                    else {
                        textColor = -4971752;
                    }
                    referralState2.setTextColor(textColor);
                    final View referralState3 = activity.referralState;
                    if (referralState3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("referralState");
                        throw null;
                    }
                    referralState3.setVisibility(View.VISIBLE);
                }
                return Unit.INSTANCE;
            }
            // Kind 1 handles an auth form submission reply. The submit button is re-enabled before
            // any branching, so the user can retry after every outcome, errors included.
            if (kind == 1) {
                JSONObject err = (JSONObject) arg1;
                String r = (String) arg2;
                Intrinsics.checkNotNullParameter(err, "reply");
                final AuthActivity activity = (AuthActivity) owner;
                final View submit = activity.submit;
                if (submit == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("submit");
                    throw null;
                }
                submit.setEnabled(true);
                // Error codes are tested before the success paths: not_verified switches the form
                // to VERIFY, account_suspended formats the until timestamp, and any other code is
                // shown as a message.
                final boolean notVerified = Intrinsics.areEqual(r, "not_verified");
                final AuthMode verify = AuthMode.VERIFY;
                if (notVerified) {
                    activity.setState(verify);
                }
                else if (Intrinsics.areEqual(r, "account_suspended")) {
                    final long optLong = err.optLong("until");
                    // until is read as epoch milliseconds, and optLong gives 0 when the key is
                    // absent. DateFormat style 1 is LONG.
                    final String format = DateFormat.getDateInstance(1).format(new Date(optLong));
                    final String string2 = activity.getString(R.string.error_account_suspended, new Object[] { format });
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    activity.showError(string2);
                }
                else if (r != null) {
                    activity.showError(activity.errorMessage(r));
                }
                else if (err.has("token")) {
                    final SessionStore store = activity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    final String string3 = err.getString("token");
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    final String string4 = err.getString("email");
                    Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                    ((SharedPreferences) store.store).edit().putString("session_token", string3).putString("session_email", string4).apply();
                    activity.startActivity(new Intent(activity, HomeActivity.class));
                    activity.finish();
                }
                else {
                    // A success without a token advances the form according to the submitted mode:
                    // REGISTER moves to VERIFY, FORGOT moves to RESET, and any other mode leaves
                    // the state unchanged.
                    final AuthMode register = AuthMode.REGISTER;
                    final AuthMode mode = (AuthMode) payload;
                    if (mode == register) {
                        activity.setState(verify);
                    }
                    else if (mode == AuthMode.FORGOT) {
                        activity.setState(AuthMode.RESET);
                    }
                }
                return Unit.INSTANCE;
            }
            // Kind 2 is one poll for the exam result while waiting for the partner. It returns
            // quietly if the exam has ended, no partner is awaited, or the activity is finishing.
            if (kind == 2) {
                JSONObject err = (JSONObject) arg1;
                String r = (String) arg2;
                Intrinsics.checkNotNullParameter(err, "reply");
                final ExamActivity exam = (ExamActivity) owner;
                if (exam.examEnded || !exam.waitingForPartner || exam.isFinishing()) {
                    return Unit.INSTANCE;
                }
                // A done state shows the result and transcript; captions are stopped only when the
                // local exam is no longer running.
                if (r == null && Intrinsics.areEqual(err.optString("state"), "done")) {
                    exam.showResults(err.optJSONObject("result"), err.optJSONArray("transkript"));
                    if (!exam.examRunning) {
                        exam.stopCaptions();
                    }
                }
                else {
                    // Otherwise the payload Runnable is re-posted 4000 ms later, unless more than
                    // 240000 ms (4 minutes) have passed since lastTick, in which case empty
                    // results are shown. For example, lastTick 10 s ago reschedules the poll,
                    // while 241 s ago gives up.
                    if (System.currentTimeMillis() - exam.lastTick > 240000L) {
                        exam.showResults(null, null);
                        return Unit.INSTANCE;
                    }
                    final View koziView = exam.koziView;
                    if (koziView != null) {
                        koziView.postDelayed((Runnable) payload, 4000L);
                        return Unit.INSTANCE;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("koziView");
                    throw null;
                }
                return Unit.INSTANCE;
            }
            // Kind 3 applies the account reply on the home screen; any error code leaves the
            // screen as it is.
            if (kind == 3) {
                JSONObject err = (JSONObject) arg1;
                String r = (String) arg2;
                final int noFlag = HomeActivity.NO_FLAG;
                Intrinsics.checkNotNullParameter(err, "reply");
                if (r != null) {
                    return Unit.INSTANCE;
                }
                final SessionStore session = (SessionStore) payload;
                final HomeActivity home = (HomeActivity) owner;
                home.sessionJson = err;
                final boolean admin = err.optBoolean("admin");
                final SharedPreferences store = (SharedPreferences) session.store;
                // The admin and collaborator flags are persisted, and admin visibility is then
                // driven from the stored value just written.
                store.edit().putBoolean("is_admin", admin).apply();
                store.edit().putBoolean("collaborator", Intrinsics.areEqual(err.optString("staff"), "collaborator")).apply();
                HomeActivity.updateAdminVisibility(home, store.getBoolean("is_admin", false));
                ((TextView) home.findViewById(R.id.home_status)).setText((CharSequence)OfferDialog.planLabel(home, err));
                int n;
                // isNull is true both for a missing key and for JSON null, so either case counts
                // as unlimited and becomes Integer.MAX_VALUE, which can never pass the under-60
                // test.
                if (err.isNull("remainingSeconds")) {
                    n = Integer.MAX_VALUE;
                }
                else {
                    n = err.optInt("remainingSeconds");
                }
                // A paid plan counts as ending when paidUntil is less than 259200000 ms (3 days)
                // away.
                boolean paidEnding = Intrinsics.areEqual(err.optString("kind"), "paid") && err.optLong("paidUntil") - System.currentTimeMillis() < 259200000L;
                boolean trialEnding;
                if (!err.optBoolean("trialOver")) {
                    Integer trialDays = null;
                    if (!err.isNull("trialEndsAt") && err.has("trialEndsAt") && !err.optBoolean("trialOver")) {
                        // Days left are rounded up by adding one day minus 1 ms before dividing,
                        // then clamped to at least 1. For example, 1.2 days left gives 2, and an
                        // end time already past gives 1.
                        int days = (int) ((err.optLong("trialEndsAt") - System.currentTimeMillis() + 86399999L) / 86400000L);
                        if (days < 1) {
                            days = 1;
                        }
                        trialDays = days;
                    }
                    // With no trial end date the value 99 is used, so a trial counts as ending
                    // only when it is within 2 days or already over.
                    trialEnding = (trialDays != null ? trialDays : 99) <= 2;
                }
                else {
                    trialEnding = true;
                }
                // The bell dot shows when under 60 s remain or either plan is ending. The bell
                // then shakes through the rotation keyframes: 900 ms per run after a 600 ms delay,
                // with repeat count 2 giving three runs, and mode 1 restarting each run.
                boolean showBell = n < 60 || paidEnding || trialEnding;
                int visibility;
                if (showBell) {
                    visibility = View.VISIBLE;
                }
                else {
                    visibility = View.GONE;
                }
                home.findViewById(R.id.home_bell_dot).setVisibility(visibility);
                if (showBell) {
                    final ObjectAnimator ofFloat = ObjectAnimator.ofFloat(home.findViewById(R.id.home_bell), View.ROTATION, new float[] { 0.0f, -16.0f, 14.0f, -10.0f, 8.0f, -4.0f, 0.0f });
                    ofFloat.setDuration(900L);
                    ofFloat.setStartDelay(600L);
                    ofFloat.setRepeatCount(2);
                    ofFloat.setRepeatMode(1);
                    ofFloat.start();
                }
                return Unit.INSTANCE;
            }
            // Kind 4 writes the user's own partner id into the TextView owner using a string from
            // the PartnerActivity payload. An error or an empty id leaves the text unchanged.
            if (kind == 4) {
                JSONObject err = (JSONObject) arg1;
                String r = (String) arg2;
                Intrinsics.checkNotNullParameter(err, "reply");
                if (r == null) {
                    final String optString = err.optString("id");
                    Intrinsics.checkNotNull(optString);
                    String id;
                    if (optString.length() > 0) {
                        id = optString;
                    }
                    else {
                        id = null;
                    }
                    if (id != null) {
                        final TextView textView = (TextView) owner;
                        final String label = ((PartnerActivity) payload).getString(R.string.partner_my_id, new Object[] { id });
                        textView.setText((CharSequence)label);
                    }
                }
                return Unit.INSTANCE;
            }
            // Kind 5 handles the reply to inviting the partner whose id is in payload.
            if (kind == 5) {
                JSONObject err = (JSONObject) arg1;
                String r = (String) arg2;
                final List levels = PartnerActivity.levels;
                Intrinsics.checkNotNullParameter(err, "reply");
                final String partnerId = (String) payload;
                final PartnerActivity partner = (PartnerActivity) owner;
                if (r != null) {
                    // Most error codes return to the id-entry screen with a matching message and
                    // the id prefilled. unauthorized closes the activity instead, and any unlisted
                    // code gets a generic error message.
                    switch (r) {
                        case "offline": {
                            partner.showIdEntryScreen(partner.getString(R.string.partner_offline, new Object[] { partnerId }), partnerId);
                            break;
                        }
                        case "busy": {
                            partner.showIdEntryScreen(partner.getString(R.string.partner_busy, new Object[] { partnerId }), partnerId);
                            break;
                        }
                        case "self": {
                            partner.showIdEntryScreen(partner.getString(R.string.partner_self), partnerId);
                            break;
                        }
                        case "unauthorized": {
                            partner.finish();
                            break;
                        }
                        case "unknown_id": {
                            partner.showIdEntryScreen(partner.getString(R.string.partner_unknown_id), partnerId);
                            break;
                        }
                        default: {
                            partner.showIdEntryScreen(partner.getString(R.string.partner_error), partnerId);
                            break;
                        }
                    }
                }
                else {
                    // On success the screen switches to WAITING_ANSWER and records the invited id
                    // and the invite time. It then builds the waiting view: a square illustration
                    // of (int)(210 × textScale) passed through dp (textScale 1.2 gives dp(252)),
                    // the invitation text, a countdown starting at 1:00 that the activity keeps,
                    // and a cancel button. The server state is applied last, after countdownView
                    // has been assigned.
                    partner.setHeader(PartnerState.WAITING_ANSWER, partner.getString(R.string.partner_invited_title), partner.getString(R.string.partner_invited_sub, new Object[] { partnerId }));
                    partner.pendingPartner = partnerId;
                    partner.searchTimeout = System.currentTimeMillis();
                    final ViewGroup content = partner.content;
                    if (content == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("content");
                        throw null;
                    }
                    final FrameLayout illustration = partner.buildIllustration(true);
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(partner.dp((int)(partner.textScale() * 210.0f)), partner.dp((int)(partner.textScale() * 210.0f)));
                    layoutParams.topMargin = partner.dp(10);
                    content.addView(illustration, layoutParams);
                    final TextView heading = PartnerActivity.addHeading(partner, partner.getString(R.string.partner_invited_text, new Object[] { partnerId }), 17.0f, 10, 20);
                    heading.setGravity(Gravity.CENTER);
                    final TextView countdownView = partner.addTextView("1:00", 15.0f, false, 6, -8635667);
                    countdownView.setGravity(Gravity.CENTER);
                    partner.countdownView = countdownView;
                    partner.addOutlineButton(partner.getString(R.string.partner_cancel), 24, new PartnerTask(partner, 5));
                    partner.applyServerState(err);
                }
                return Unit.INSTANCE;
            }
            // Kind 8 is the reply to the referral attach posted by the one-argument form. owner is
            // the clicked button and is re-enabled on any outcome. Success shows a long toast and
            // reloads the referral data; an error is shown through errorMessage with a 0 second
            // argument.
            if (kind == 8) {
                JSONObject err = (JSONObject) arg1;
                String r = (String) arg2;
                int zero = ReferralActivity.ZERO;
                Intrinsics.checkNotNullParameter(err, "<unused var>");
                ((Button) owner).setEnabled(true);
                final ReferralActivity activity = (ReferralActivity) payload;
                if (r == null) {
                    Toast.makeText(activity, R.string.referral_attach_done, 1).show();
                    activity.loadReferral();
                }
                else {
                    Toast.makeText(activity, (CharSequence)activity.errorMessage(r, 0L), 1).show();
                }
                return Unit.INSTANCE;
            }

            // Every kind not handled above ends here. owner is the view to show or hide and
            // payload an SettingsPanel.
            JSONObject err = (JSONObject) arg1;
            String r = (String) arg2;
            Intrinsics.checkNotNullParameter(err, "reply");
            // On success the view is made visible when enabled is true and gone otherwise; the
            // panel is told the key status only when enabled is true.
            if (r == null) {
                final boolean optBoolean = err.optBoolean("enabled");
                final View view = (View) owner;
                int visibility2;
                if (optBoolean) {
                    visibility2 = View.VISIBLE;
                }
                else {
                    visibility2 = View.GONE;
                }
                view.setVisibility(visibility2);
                if (optBoolean) {
                    // last4 stays null when the field is JSON null, missing (optString then gives
                    // an empty string) or empty, so the panel receives either a non-empty string
                    // or null.
                    String last4 = null;
                    final String value = err.optString("last4");
                    if (!err.isNull("last4")) {
                        Intrinsics.checkNotNull(value);
                        if (value.length() > 0) {
                            last4 = value;
                        }
                    }
                    ((SettingsPanel) payload).showKeyStatus(last4);
                }
            }
            return Unit.INSTANCE;
        } catch (JSONException e) {
            // JSON failures propagate as the original JSONException, not wrapped in another
            // exception.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object invoke(Object button) {
        try {
            final int kind = this.kind;
            final KeyEvent.Callback owner = this.owner;
            final Object payload = this.payload;
            final View view = (Button) button;
            // Kind 6 copies the payload text to the clipboard and confirms it with a short toast
            // that names the text.
            if (kind == 6) {
                final int zero = ReferralActivity.ZERO;
                Intrinsics.checkNotNullParameter(view, "it");
                final ReferralActivity activity = (ReferralActivity) owner;
                final ClipboardManager clipboardManager = activity.getSystemService(ClipboardManager.class);
                final String text = (String) payload;
                clipboardManager.setPrimaryClip(ClipData.newPlainText((CharSequence)"Kozi", (CharSequence)text));
                Toast.makeText(activity, (CharSequence)activity.getString(R.string.chat_copied, new Object[] { text }), 0).show();
                return Unit.INSTANCE;
            } else {
                final EditText referralEdit = (EditText) owner;
                final int zero2 = ReferralActivity.ZERO;
                Intrinsics.checkNotNullParameter(view, "b");
                final CharSequence value = referralEdit.getText();
                // The entered code is trimmed and upper-cased with Locale.ROOT so that locale
                // casing rules cannot change letters. An empty result does nothing and leaves the
                // button enabled.
                final String upperCase = StringsKt.trim(value.toString()).toString().toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
                if (upperCase.length() == 0) {
                    return Unit.INSTANCE;
                }
                // The button is disabled before posting, so repeated taps cannot send duplicates;
                // the kind-8 callback created below re-enables it when the reply arrives.
                view.setEnabled(false);
                final ReferralActivity activity = (ReferralActivity) payload;
                final JSONObject body = new JSONObject().put("code", (Object) upperCase).put("device", (Object) ExamUtils.deviceHash(activity));
                Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                final SessionStore store = activity.store;
                if (store == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                    throw null;
                }
                // The request is posted with the stored session token; the clicked view becomes
                // the new callback's owner and the activity its payload.
                Api.postJson$default("/referral/attach", body, store.getSessionToken(), new RequestCallback(view, activity, 8), 8);
                return Unit.INSTANCE;
            }
        } catch (Exception e) {
            // Any exception, checked or unchecked, is rethrown unchanged.
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable propagates as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
