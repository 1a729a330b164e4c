/*
 * Runs a single sign-in screen whose form switches among five modes: login, registration, code
 * verification, forgotten password and password reset. setState is the hub. It records the mode,
 * clears the secret fields, picks the title and button text, shows or hides each input, rebinds
 * the two links and then calls applyMood to update the mascot and its bubble. submitRequest sends
 * a request after disabling the submit button and passes the current mode to a RequestCallback.
 * Failures are shown through showError with a timed hide, and errorMessage turns server error
 * codes into strings. onCreate must bind every view before the first setState call, and it opens
 * HomeActivity instead when a session token is already stored.
 */
package com.zaltavik.mouta;

import app.ui.AuthActionTask;
import app.ui.ActionClickListener;
import app.ui.ActivityTracker;
import app.ui.Api;
import app.ui.AuthClickListener;
import app.ui.AuthMode;
import app.ui.OfferDialog;
import app.ui.TaskRunnable;
import app.ui.Mood;
import app.ui.PasswordField;
import app.ui.PressScaleTouchListener;
import app.ui.ReferralFocusListener;
import app.ui.RequestCallback;
import app.ui.SessionStore;
import app.ui.UpdateManager;
import kotlin.NoWhenBranchMatchedException;
import app.ui2.Pair;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

import kotlin.text.StringsKt;

/**
 * Every view field below stays null until onCreate binds it. Each method checks the field it reads
 * and throws UninitializedPropertyAccessException naming that field if it is still null, so these
 * methods must not run before the views are bound.
 */
public final class AuthActivity extends Activity {
    public static final int zero = 0;
    public SessionStore store;
    public TextView title;
    public TextView hint;
    public EditText email;
    public EditText password;
    public EditText confirm;
    public EditText code;
    public EditText referral;
    public TextView referralState;
    public Button paste;
    public TextView error;
    public Button submit;
    public TextView linkA;
    public TextView linkB;
    public KoziView kozi;
    public TextView bubble;
    /**
     * Starts as an empty list, so setState's reset loop does nothing until onCreate replaces it
     * with the two PasswordField wrappers for the password and confirm inputs.
     */
    public List validators = CollectionsKt.emptyList();
    /**
     * showError posts this task after a delay and setState removes it, so a pending run never
     * outlives a mode change.
     */
    public final TaskRunnable hideErrorTask = new TaskRunnable(0, this);
    /**
     * Defaults to LOGIN, which onBackPressed treats as the mode where back leaves the activity;
     * setState is the only method here that changes it.
     */
    public AuthMode state = AuthMode.LOGIN;
    /**
     * Bound to the main looper, so hideErrorTask runs on the UI thread that owns the error view.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Disables submit before posting so the same form cannot be sent twice while a request is in
     * flight; nothing in this method turns the button back on. The error view is hidden so an old
     * message does not sit beside the new attempt. If either view is unbound, it throws before
     * anything is sent.
     */
    public final void submitRequest(String url, JSONObject body) {
        Button btn = this.submit;
        if (btn != null) {
            btn.setEnabled(false);
            TextView tv = this.error;
            if (tv != null) {
                tv.setVisibility(View.GONE);
                AuthMode expectedState = this.state;
                // The mode at send time is captured here, so the callback receives the mode the
                // form was in when the request left, even if setState changes this.state before
                // the reply arrives.
                RequestCallback callback = new RequestCallback(this, expectedState, 1);
                Api.postJson$default(url, body, null, callback, 12);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("error");
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("submit");
    }

    // Caps the smallest screen width at 800dp by scaling the density on large screens.
    @Override
    public final void attachBaseContext(Context newBase) {
        // Worked example: smallestScreenWidthDp 1000 and densityDpi 320 give a factor of 1.25. The
        // density becomes 400, and a screenWidthDp of 1280 becomes 1024, so layouts see a screen
        // no wider than 800dp at its smallest side. Screens at or below 800 keep the original
        // context.
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        Configuration config = newBase.getResources().getConfiguration();
        int currentSw = config.smallestScreenWidthDp;
        if (currentSw > 800) {
            float factor = ((float)currentSw) / 800.0f;
            Configuration newConfig = new Configuration(config);
            newConfig.densityDpi = (int)(config.densityDpi * factor);
            newConfig.smallestScreenWidthDp = 800;
            newConfig.screenWidthDp = (int)(((float)config.screenWidthDp) / factor);
            newConfig.screenHeightDp = (int)(((float)config.screenHeightDp) / factor);
            // A derived context is created rather than changing config in place, because the
            // configuration came from the incoming context's resources.
            newBase = newBase.createConfigurationContext(newConfig);
            Intrinsics.checkNotNullExpressionValue(newBase, "createConfigurationContext(...)");
        }
        super.attachBaseContext(newBase);
    }

    /**
     * Each mode maps to a mascot mood and a bubble text. An unmapped mode throws
     * NoWhenBranchMatchedException.
     */
    public final void applyMood(AuthMode mode) {
        Pair moodPair;
        switch (mode) {
            case LOGIN:
                moodPair = new Pair(Mood.HAPPY, R.string.auth_kozi_login);
                break;
            case REGISTER:
                moodPair = new Pair(Mood.PROUD, R.string.auth_kozi_register);
                break;
            case VERIFY:
                moodPair = new Pair(Mood.LISTEN, R.string.auth_kozi_verify);
                break;
            case FORGOT:
                moodPair = new Pair(Mood.LISTEN, R.string.auth_kozi_forgot);
                break;
            case RESET:
                moodPair = new Pair(Mood.HAPPY, R.string.auth_kozi_reset);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The pair's second element is an Integer resource id, so it is cast through Number to get
        // the int for getString.
        Mood mood = (Mood)moodPair.first;
        int textRes = ((Number)moodPair.second).intValue();
        KoziView koziView = this.kozi;
        if (koziView != null) {
            koziView.setMood(mood);
            String text = this.getString(textRes);
            Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
            // showBubble skips its fade when the bubble already holds this text, so calling
            // setState again with the same mode does not replay the animation.
            this.showBubble(text);
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("kozi");
        throw null;
    }

    /**
     * Maps a server error code to a localized message. Any code not listed, including an empty
     * string, falls through to the generic server error. A null code throws NullPointerException,
     * because Java's switch on a String dereferences it.
     */
    public final String errorMessage(String code) {
        int resId;
switch (code) {
	case "account_in_use":
		resId = R.string.error_account_in_use;
		break;
	case "bad_credentials":
		resId = R.string.error_bad_credentials;
		break;
	case "no_account":
		resId = R.string.error_no_account;
		break;
	case "bad_code":
		resId = R.string.error_bad_code;
		break;
	case "code_expired":
		resId = R.string.error_code_expired;
		break;
	case "weak_password":
		resId = R.string.error_weak_password;
		break;
	case "too_many":
		resId = R.string.error_too_many;
		break;
	case "wait_before_resend":
		resId = R.string.error_wait;
		break;
	case "email_taken":
		resId = R.string.error_email_taken;
		break;
	case "referral_unknown":
		resId = R.string.error_referral_unknown;
		break;
	case "referral_self":
		resId = R.string.error_referral_self;
		break;
	case "referral_disabled":
		resId = R.string.error_referral_disabled;
		break;
	case "invalid_email":
		resId = R.string.error_invalid_email;
		break;
	case "account_blocked":
		resId = R.string.error_account_blocked;
		break;
	case "mail_failed":
		resId = R.string.error_mail;
		break;
	case "network":
		resId = R.string.error_network;
		break;
	default:
		resId = R.string.error_server;
		break;
}
        return getString(resId);
    }

    // Fills the code field when the clipboard holds exactly six digits.
    public final void pasteCode(boolean showError) {
        // getSystemService by class returns null when the service is missing, and the next line
        // does not check for that.
        Object systemService = getSystemService(ClipboardManager.class);
        ClipboardManager manager = (ClipboardManager)systemService;
        ClipData clip = manager.getPrimaryClip();
        CharSequence clipText = null;
        String sourceText = null;
        // A missing clip, a clip with no items or an item that cannot be turned into text all
        // leave sourceText null, which becomes an empty string below and so is treated as no code.
        if (clip != null) {
            ClipData nonEmptyClip = null;
            if (clip.getItemCount() > 0) {
                nonEmptyClip = clip;
            }
            if (nonEmptyClip != null) {
                ClipData.Item firstItem = clip.getItemAt(0);
                if (firstItem != null) {
                    clipText = firstItem.coerceToText((Context)this);
                    if (clipText != null) {
                        sourceText = clipText.toString();
                    }
                }
            }
        }

        String cleanedText = sourceText;
        if (sourceText == null) {
            cleanedText = "";
        }
        StringBuilder builder = new StringBuilder();
        int length = cleanedText.length();
        // Keeps only the digits. For example, "Code: 123-456" yields "123456" and passes the
        // length check, while "1234567" yields seven digits and is rejected.
        for (int index = 0; index < length; index = index + 1) {
            Object obj = cleanedText.charAt(index);
            if (Character.isDigit((char)(Character)obj)) {
                builder.append((char)(Character)obj);
            }
        }

        String finalCode = builder.toString();
        Intrinsics.checkNotNullExpressionValue(finalCode, "toString(...)");
        // The check counts extracted digits, not the whole clip text, so surrounding words and
        // separators do not matter as long as exactly six digits remain.
        if (finalCode.length() == 6) {
            EditText codeInput = this.code;
            if (codeInput != null) {
                codeInput.setText(finalCode);
                TextView tv = this.error;
                if (tv != null) {
                    // Hides any earlier error, such as a failed paste, once a usable code has been
                    // written into the field.
                    tv.setVisibility(View.GONE);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("error");
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("code");
            return;
        }
        // onWindowFocusChanged calls this with false, so automatic paste attempts fail silently;
        // only a button press shows the no-code message.
        if (showError) {
            String errorText = this.getString(R.string.error_no_code_to_paste);
            Intrinsics.checkNotNullExpressionValue(errorText, "getString(...)");
            this.showError(errorText);
        }
    }

    /**
     * Returns the referral code trimmed and upper-cased, or null when the field is blank. For
     * example, "  ab12 " gives "AB12" and "   " gives null. Locale.ROOT keeps the upper-casing the
     * same whatever the device language is.
     */
    public final String getReferral() {
        EditText referralInput = this.referral;
        if (referralInput == null) {
            Intrinsics.throwUninitializedPropertyAccessException("referral");
            throw null;
        }
        String trimmed = StringsKt.trim(referralInput.getText().toString()).toString();
        String upperCase = trimmed.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "toUpperCase(...)");
        if (upperCase.length() > 0) {
            return upperCase;
        }
        return null;
    }

    /**
     * Compares against the current bubble text first, so repeated calls with the same message
     * change nothing and do not restart the fade-in.
     */
    public final void showBubble(String text) {
        TextView tv = this.bubble;
        if (tv != null) {
            if (Intrinsics.areEqual(tv.getText().toString(), text)) {
                return;
            }
            TextView tv2 = this.bubble;
            if (tv2 != null) {
                tv2.setText(text);
                TextView tv3 = this.bubble;
                if (tv3 != null) {
                    OfferDialog.fadeInView(tv3, 0L);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("bubble");
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("bubble");
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("bubble");
    }

    /**
     * Switches the form to the given mode. The state field is set first, then the error is hidden
     * and the password, confirm and code fields are cleared, so secrets and codes never carry over
     * between modes. The title, button text, visible inputs and both links are then chosen from
     * the mode. Any unbound view throws partway through, leaving the form partly updated.
     */
    public final void setState(AuthMode state) {
        Pair formPair;
        this.state = state;
        TextView tv = this.error;
        if (tv != null) {
            tv.setVisibility(View.GONE);
            if (this.password == null) {
                Intrinsics.throwUninitializedPropertyAccessException("password");
                throw null;
            }
            this.password.setText("");
            if (this.confirm == null) {
                Intrinsics.throwUninitializedPropertyAccessException("confirm");
                throw null;
            }
            this.confirm.setText("");
            if (this.code == null) {
                Intrinsics.throwUninitializedPropertyAccessException("code");
                throw null;
            }
            this.code.setText("");
            // Resets each PasswordField whose visible flag is set and calls updateToggleState on
            // it, so the next mode starts with these fields in their non-visible toggle state.
            for (PasswordField validator : (List<PasswordField>)this.validators) {
                if (!validator.visible) continue;
                validator.visible = false;
                validator.updateToggleState();
            }

            switch (state) {
                case LOGIN:
                    formPair = new Pair(R.string.login_title, R.string.login_button);
                    break;
                case REGISTER:
                    formPair = new Pair(R.string.register_title, R.string.register_button);
                    break;
                case VERIFY:
                    formPair = new Pair(R.string.verify_title, R.string.verify_button);
                    break;
                case FORGOT:
                    formPair = new Pair(R.string.forgot_title, R.string.forgot_button);
                    break;
                case RESET:
                    formPair = new Pair(R.string.reset_title, R.string.reset_button);
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            int titleRes = (int)(Integer)formPair.first;
            int submitRes = (int)(Integer)formPair.second;
            TextView titleTv = this.title;
            if (titleTv != null) {
                titleTv.setText(titleRes);
                TextView submitTv = this.submit;
                if (submitTv != null) {
                    submitTv.setText(submitRes);
                    // Cancels any hide task that showError posted, because the error was already
                    // hidden above; applyMood then replaces the sad mood that showError set.
                    this.handler.removeCallbacks(this.hideErrorTask);
                    this.applyMood(state);
                    // VERIFY and RESET are the two modes that take a code in place of an email
                    // address.
                    boolean isCodeState = (state == AuthMode.VERIFY || state == AuthMode.RESET);
                    TextView hintTv = this.hint;
                    if (hintTv != null) {
                        // 8 and 0 are View.GONE and View.VISIBLE. The hint is hidden for LOGIN and
                        // REGISTER and shown for VERIFY, FORGOT and RESET.
                        int hintVisibility = (state == AuthMode.LOGIN || state == AuthMode.REGISTER) ? 8 : 0;
                        hintTv.setVisibility(hintVisibility);
                        hintTv = this.hint;
                        if (hintTv != null) {
                            String hintText;
                            TextView hintView = hintTv;
                            // The mode with ordinal 3 gets the fixed forgot hint. Every other mode
                            // formats code_hint with the email field's current trimmed text, so
                            // the email must already be filled in before switching to a code mode
                            // for the hint to name it.
                            if (state.ordinal() == 3) {
                                hintText = this.getString(R.string.forgot_hint);
                            } else {
                                if (this.email == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("email");
                                    throw null;
                                }
                                Object[] args = new Object[1];
                                String emailText = StringsKt.trim(this.email.getText().toString()).toString();
                                args[0] = emailText;
                                hintText = this.getString(R.string.code_hint, args);
                            }
                            hintView.setText(hintText);
                            if (this.email == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("email");
                                throw null;
                            }
                            // Field visibility by mode: LOGIN shows email and password; REGISTER
                            // shows email, password, confirm and referral; VERIFY shows code and
                            // paste; FORGOT shows email only; RESET shows code, paste, password
                            // and confirm.
                            this.email.setVisibility(isCodeState ? View.GONE : View.VISIBLE);
                            if (this.code == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("code");
                                throw null;
                            }
                            this.code.setVisibility(isCodeState ? View.VISIBLE : View.GONE);
                            Button pasteBtn = this.paste;
                            if (pasteBtn != null) {
                                EditText codeInput = this.code;
                                if (codeInput == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("code");
                                    throw null;
                                }
                                // Copies the code field's visibility, so the paste button appears
                                // exactly when the code field does.
                                pasteBtn.setVisibility(codeInput.getVisibility());
                                EditText passwordInput = this.password;
                                if (passwordInput == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("password");
                                    throw null;
                                }
                                passwordInput.setVisibility((state != AuthMode.VERIFY && state != AuthMode.FORGOT) ? View.VISIBLE : View.GONE);

                                // Only RESET labels the password field as a new password; LOGIN
                                // and REGISTER keep the plain label.
                                int passwordHintRes = (state == AuthMode.RESET) ? R.string.new_password : R.string.password;
                                passwordInput.setHint(passwordHintRes);
                                if (this.confirm == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("confirm");
                                    throw null;
                                }
                                this.confirm.setVisibility((state == AuthMode.REGISTER || state == AuthMode.RESET) ? View.VISIBLE : View.GONE);
                                if (this.referral == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("referral");
                                    throw null;
                                }
                                this.referral.setVisibility(state == AuthMode.REGISTER ? View.VISIBLE : View.GONE);
                                TextView referralTv = this.referralState;
                                if (referralTv != null) {
                                    int tipVisibility = 8;
                                    // The referral status line is shown only in REGISTER and only
                                    // if it already holds text, so an empty status never leaves a
                                    // blank gap.
                                    if (state == AuthMode.REGISTER && referralTv.getText().length() > 0) {
                                        tipVisibility = 0;
                                    }
                                    referralTv.setVisibility(tipVisibility);
                                    // Each mode rebinds the link views through showLink, which
                                    // replaces any previous click listener. The AuthActionTask
                                    // number selects the action, and modes that need only one link
                                    // hide linkB.
                                    switch (state) {
                                        case LOGIN:
                                            TextView linkATv = this.linkA;
                                            if (linkATv != null) {
                                                AuthActionTask registerTask = new AuthActionTask(this, 1);
                                                showLink(linkATv, R.string.link_register, registerTask);
                                                TextView linkBTv = this.linkB;
                                                if (linkBTv != null) {
                                                    AuthActionTask forgotTask = new AuthActionTask(this, 2);
                                                    showLink(linkBTv, R.string.link_forgot, forgotTask);
                                                    return;
                                                }
                                                Intrinsics.throwUninitializedPropertyAccessException("linkB");
                                                return;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("linkA");
                                            return;
                                        case REGISTER:
                                            linkATv = this.linkA;
                                            if (linkATv != null) {
                                                AuthActionTask switchTask = new AuthActionTask(this, 3);
                                                showLink(linkATv, R.string.link_login, switchTask);
                                                TextView linkBTv = this.linkB;
                                                if (linkBTv != null) {
                                                    linkBTv.setVisibility(View.GONE);
                                                    return;
                                                }
                                                Intrinsics.throwUninitializedPropertyAccessException("linkB");
                                                return;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("linkA");
                                            return;
                                        case VERIFY:
                                            linkATv = this.linkA;
                                            if (linkATv != null) {
                                                AuthActionTask resendTask = new AuthActionTask(this, 4);
                                                showLink(linkATv, R.string.link_resend, resendTask);
                                                TextView linkBTv = this.linkB;
                                                if (linkBTv != null) {
                                                    AuthActionTask switchTask = new AuthActionTask(this, 5);
                                                    showLink(linkBTv, R.string.link_login, switchTask);
                                                    return;
                                                }
                                                Intrinsics.throwUninitializedPropertyAccessException("linkB");
                                                return;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("linkA");
                                            return;
                                        // FORGOT and RESET share a single branch: linkA gets the
                                        // login label with task 0, and linkB is hidden.
                                        case FORGOT:
                                        case RESET:
                                            linkATv = this.linkA;
                                            if (linkATv != null) {
                                                AuthActionTask switchTask = new AuthActionTask(this, 0);
                                                showLink(linkATv, R.string.link_login, switchTask);
                                                TextView linkBTv = this.linkB;
                                                if (linkBTv != null) {
                                                    linkBTv.setVisibility(View.GONE);
                                                    return;
                                                }
                                                Intrinsics.throwUninitializedPropertyAccessException("linkB");
                                                return;
                                            }
                                            Intrinsics.throwUninitializedPropertyAccessException("linkA");
                                            return;
                                        default:
                                            throw new NoWhenBranchMatchedException();
                                    }
                                }
                                Intrinsics.throwUninitializedPropertyAccessException("referralState");
                                return;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("paste");
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("hint");
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("hint");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("submit");
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("title");
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("error");
    }

    /**
     * Sets the text before making the view visible and fading it in, then sets the mascot to the
     * sad mood with the oops bubble.
     */
    public final void showError(String message) {
        TextView errorTv = this.error;
        if (errorTv != null) {
            errorTv.setText(message);
            TextView errorTv2 = this.error;
            if (errorTv2 != null) {
                errorTv2.setVisibility(View.VISIBLE);
                TextView errorTvFinal = this.error;
                if (errorTvFinal != null) {
                    OfferDialog.fadeInView(errorTvFinal, 0L);
                    KoziView kozi = this.kozi;
                    if (kozi != null) {
                        kozi.setMood(Mood.SAD);
                        String oopsText = this.getString(R.string.auth_kozi_oops);
                        Intrinsics.checkNotNullExpressionValue(oopsText, "getString(...)");
                        this.showBubble(oopsText);
                        // Removing the task before posting it again restarts the 3.5 second timer,
                        // so rapid errors each get the full delay instead of being cut short by an
                        // earlier post.
                        this.handler.removeCallbacks(this.hideErrorTask);
                        this.handler.postDelayed(this.hideErrorTask, 3500L);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("kozi");
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("error");
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("error");
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("error");
    }

    @Override
    public final void onBackPressed() {
        // Back in any mode other than LOGIN returns to the login form instead of leaving the
        // activity; only LOGIN hands back to the system default.
        switch (this.state) {
            case LOGIN:
                super.onBackPressed();
                break;
            default:
                this.setState(AuthMode.LOGIN);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.store = new SessionStore(this);
        // Lifecycle callbacks are registered only once per process.
        ActivityTracker tracker = ActivityTracker.instance;
        Application application = this.getApplication();
        Intrinsics.checkNotNullExpressionValue(application, "getApplication(...)");
        // ActivityTracker.foreground and UpdateManager.dialogPending act as static guards. Each is
        // flipped before its callbacks are registered, so a later AuthActivity in the same process
        // does not register duplicates.
        if (!ActivityTracker.foreground) {
            ActivityTracker.foreground = true;
            application.registerActivityLifecycleCallbacks(tracker);
        }
        UpdateManager updateManager = UpdateManager.INSTANCE;
        Application updateApplication = this.getApplication();
        Intrinsics.checkNotNullExpressionValue(updateApplication, "getApplication(...)");
        if (!UpdateManager.dialogPending) {
            UpdateManager.dialogPending = true;
            updateApplication.registerActivityLifecycleCallbacks(updateManager);
        }
        // With a session token present, the activity opens HomeActivity and finishes before the
        // layout is inflated. All view fields then stay null, which onWindowFocusChanged allows
        // for.
        if (this.store.getSessionToken() != null) {
            this.startActivity(new Intent((Context)this, HomeActivity.class));
            this.finish();
            return;
        }
        this.setContentView(R.layout.activity_auth);
        this.title = (TextView)this.findViewById(R.id.auth_title);
        this.hint = (TextView)this.findViewById(R.id.auth_hint);
        this.email = (EditText)this.findViewById(R.id.auth_email);
        this.password = (EditText)this.findViewById(R.id.auth_password);
        this.confirm = (EditText)this.findViewById(R.id.auth_confirm);
        TextView pwdTv = this.password;
        if (pwdTv != null) {
            // Both password inputs are set to the default typeface, so they render in the same
            // font as the other fields instead of the one their input type would apply.
            pwdTv.setTypeface(Typeface.DEFAULT);
            TextView confirmTv = this.confirm;
            if (confirmTv != null) {
                confirmTv.setTypeface(Typeface.DEFAULT);
                EditText pwdEdit = this.password;
                PasswordField pwdValidator = new PasswordField(pwdEdit);
                EditText confirmEdit = this.confirm;
                // Built only after password and confirm are bound, because each PasswordField
                // receives its EditText at construction.
                this.validators = CollectionsKt.listOf(new PasswordField[]{pwdValidator, new PasswordField(confirmEdit)});
                this.code = (EditText)this.findViewById(R.id.auth_code);
                this.referral = (EditText)this.findViewById(R.id.auth_referral);
                this.referralState = (TextView)this.findViewById(R.id.auth_referral_state);
                this.paste = (Button)this.findViewById(R.id.auth_paste);
                this.error = (TextView)this.findViewById(R.id.auth_error);
                this.submit = (Button)this.findViewById(R.id.auth_submit);
                this.linkA = (TextView)this.findViewById(R.id.auth_link_a);
                this.linkB = (TextView)this.findViewById(R.id.auth_link_b);
                this.kozi = (KoziView)this.findViewById(R.id.auth_kozi);
                this.bubble = (TextView)this.findViewById(R.id.auth_bubble);
                Button pasteBtn = this.paste;
                if (pasteBtn == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("paste");
                    throw null;
                }
                // The second AuthClickListener argument selects the action: 0 for the paste
                // button, 1 for submit and 2 for the contact view.
                AuthClickListener pasteListener = new AuthClickListener(this, 0);
                pasteBtn.setOnClickListener(pasteListener);
                Button submitBtn = this.submit;
                if (submitBtn == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("submit");
                    throw null;
                }
                AuthClickListener submitListener = new AuthClickListener(this, 1);
                submitBtn.setOnClickListener(submitListener);
                Button submitBtnFinal = this.submit;
                if (submitBtnFinal == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("submit");
                    throw null;
                }
                PressScaleTouchListener pressListener = new PressScaleTouchListener();
                submitBtnFinal.setOnTouchListener(pressListener);
                // The contact view is found by id without a null check, so the layout must contain
                // auth_contact or the next line throws.
                View contactBtn = this.findViewById(R.id.auth_contact);
                AuthClickListener contactListener = new AuthClickListener(this, 2);
                contactBtn.setOnClickListener(contactListener);
                PressScaleTouchListener pressListener2 = new PressScaleTouchListener();
                contactBtn.setOnTouchListener(pressListener2);

                if (this.email == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("email");
                    throw null;
                }
                if (this.code == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("code");
                    throw null;
                }
                if (this.referral == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("referral");
                    throw null;
                }
                // All five inputs share the ReferralFocusListener type, and each listener gets the
                // field it is attached to.
                EditText[] fields = new EditText[]{ this.email, this.password, this.confirm, this.code, this.referral };
                for (EditText field : fields) {
                    ReferralFocusListener focusListener = new ReferralFocusListener(this, field);
                    field.setOnFocusChangeListener(focusListener);
                }

                KoziView kozi = this.kozi;
                if (kozi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("kozi");
                    throw null;
                }
                // fadeInView is called for the mascot with 0L and for the card with 120L as its
                // second argument.
                OfferDialog.fadeInView(kozi, 0L);

                View card = this.findViewById(R.id.auth_card);
                Intrinsics.checkNotNullExpressionValue(card, "findViewById(...)");
                OfferDialog.fadeInView(card, 120L);

                KoziView finalKozi = this.kozi;
                if (finalKozi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("kozi");
                    throw null;
                }
                finalKozi.triggerWave();
                // This runs last, after every view is bound, because setState throws on the first
                // view field that is still null.
                this.setState(AuthMode.LOGIN);

                // Shows a notice if the session was replaced within the last 20 seconds.
                long lastPause = ActivityTracker.lastResumeTime;
                // Worked example: a lastResumeTime of 100000 and a current elapsedRealtime of
                // 115000 give 15000, which is under 20000, so the notice shows. A value of 0 means
                // no recorded time. The call comes after setState because setState hides the error
                // view.
                if (lastPause != 0L && SystemClock.elapsedRealtime() - lastPause < 20000L) {
                    String replacedMsg = this.getString(R.string.error_account_replaced);
                    Intrinsics.checkNotNullExpressionValue(replacedMsg, "getString(...)");
                    this.showError(replacedMsg);
                }
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("confirm");
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("password");
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check covers the case where onCreate finished early for a stored session and
        // never bound the code field.
        if (hasFocus && this.code != null) {
            EditText codeInput = this.code;
            // 0 is View.VISIBLE, so this runs only in VERIFY and RESET, and only while the field
            // is still empty, so a code the user typed is never overwritten.
            if (codeInput.getVisibility() == 0) {
                CharSequence codeText = this.code.getText();
                Intrinsics.checkNotNullExpressionValue(codeText, "getText(...)");
                if (codeText.length() == 0) {
                    this.pasteCode(false);
                }
            }
        }
    }

    /**
     * Makes the link visible, sets its label and wraps the action in an ActionClickListener.
     * setOnClickListener replaces any earlier listener, so each call to setState rebinds the link
     * cleanly.
     */
    public static void showLink(TextView view, int labelRes, Function0 action) {
        view.setVisibility(View.VISIBLE);
        view.setText(labelRes);
        ActionClickListener clickListener = new ActionClickListener(action, 0);
        view.setOnClickListener(clickListener);
    }
}
