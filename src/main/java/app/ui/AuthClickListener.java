/*
 * Handles clicks on the auth screen's buttons, choosing the action from the mode given at
 * construction. Mode 0 asks the AuthActivity to paste a code. Mode 1 gathers the screen's input
 * fields, checks the password confirmation where the current state needs it, and sends a JSON body
 * to one auth endpoint through activity.submitRequest. Every other mode calls
 * ExamUtils.openWhatsApp. The activity's EditText fields must be set before a mode 1 click, since
 * each is read directly from the activity.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.R;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AuthClickListener implements View.OnClickListener {

    /**
     * Fixed for the listener's lifetime. Only 0 and 1 have their own branches, so any other value,
     * negative ones included, takes the default branch.
     */
    public final int mode;
    public final AuthActivity activity;

    public AuthClickListener(AuthActivity activity, int type) {
        this.mode = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        try {
            String email;
            String str;
            switch (mode) {
                case 0:
                    AuthActivity act = activity;
                    int index = AuthActivity.zero;
                    act.pasteCode(true);
                    return;

                case 1:
                    EditText emailInput = activity.email;
                    if (emailInput == null) {
                        // Intrinsics throws here, so the throw null after it is never reached; the
                        // same holds for each field check below.
                        Intrinsics.throwUninitializedPropertyAccessException("email");
                        throw null;
                    }
                    CharSequence emailText = emailInput.getText();
                    CharSequence trimmedEmail = StringsKt.trim(emailText.toString());
                    email = trimmedEmail.toString();

                    EditText passwordInput = activity.password;
                    if (passwordInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("password");
                        throw null;
                    }
                    String password = passwordInput.getText().toString();

                    EditText codeInput = activity.code;
                    if (codeInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("code");
                        throw null;
                    }
                    CharSequence codeText = codeInput.getText();
                    CharSequence trimmedCode = StringsKt.trim(codeText.toString());
                    String code = trimmedCode.toString();

                    AuthMode currentState = activity.state;
                    // Only the register and reset states compare password and confirm. For
                    // example, "abc1" against "abc2" shows error_mismatch and sends nothing, while
                    // other states never read the confirm field.
                    if (currentState == AuthMode.REGISTER || currentState == AuthMode.RESET) {
                        EditText confirmInput = activity.confirm;
                        if (confirmInput == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("confirm");
                            throw null;
                        }
                        String confirmText = confirmInput.getText().toString();
                        if (!Intrinsics.areEqual(password, confirmText)) {
                            str = activity.getString(R.string.error_mismatch);
                            Intrinsics.checkNotNullExpressionValue(str, "getString(...)");
                            activity.showError(str);
                            return;
                        }
                    }

                    // Every body carries the trimmed email; the branches below add only the fields
                    // their endpoint uses.
                    JSONObject json = new JSONObject().put("email", email);
                    // Chosen by the state's ordinal, not the constant: 0 goes to login, 1 to
                    // register, 2 to verify, 3 to forgot and 4 to reset. Reordering the AuthMode
                    // constants therefore changes which endpoint a state reaches.
                    switch (activity.state.ordinal()) {
                        case 0: {
                            JSONObject data = json.put("password", password)
                                    .put("device", ExamUtils.deviceHash(activity));
                            Intrinsics.checkNotNullExpressionValue(data, "put(...)");
                            activity.submitRequest("/auth/login", data);
                            return;
                        }
                        case 1: {
                            json.put("password", password).put("device", ExamUtils.deviceHash(activity));
                            // A referral is added only when getReferral returns non-null;
                            // otherwise the register body has the same fields as the login body.
                            String referral = activity.getReferral();
                            if (referral != null) {
                                json.put("referral", referral);
                            }
                            activity.submitRequest("/auth/register", json);
                            return;
                        }
                        case 2: {
                            JSONObject data = json.put("code", code);
                            Intrinsics.checkNotNullExpressionValue(data, "put(...)");
                            activity.submitRequest("/auth/verify", data);
                            return;
                        }
                        case 4: {
                            JSONObject data = json.put("code", code).put("password", password);
                            Intrinsics.checkNotNullExpressionValue(data, "put(...)");
                            activity.submitRequest("/auth/reset", data);
                            return;
                        }
                        // Forgot sends only the email, so the password and code read above are
                        // ignored on this path.
                        case 3: {
                            Intrinsics.checkNotNull(json);
                            activity.submitRequest("/auth/forgot", json);
                            return;
                        }
                        default: {
                            // Any ordinal outside 0 to 4 throws NoWhenBranchMatchedException.
                            throw new NoWhenBranchMatchedException();
                        }
                    }

                default:
                    AuthActivity act2 = activity;
                    int index2 = AuthActivity.zero;
                    ExamUtils.openWhatsApp(act2);
                    return;
            }
        } catch (Exception e) {
            // A checked exception is rethrown as is, undeclared, without a wrapper.
            throw sneakyThrow(e);
        }
    }

    // JSONObject.put declares a checked exception; pass it on unchanged without wrapping.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves unchanged. The
        // RuntimeException return type only lets onClick write throw sneakyThrow(e); no value is
        // ever returned.
        throw (T) thrown;
    }
}
