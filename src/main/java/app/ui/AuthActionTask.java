package app.ui;

import android.widget.EditText;

import com.zaltavik.mouta.AuthActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

/**
 * Runs one auth-screen action. 0, 3 and any unknown value switch to LOGIN, 1 to REGISTER and 2 to
 * FORGOT. 4 posts the typed email to /auth/resend.
 */
public final class AuthActionTask implements kotlin.jvm.functions.Function0 {
    public final int action;
    public final AuthActivity activity;

    public AuthActionTask(AuthActivity activity, int i) {
        action = i;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        try {
            AuthMode mode = AuthMode.LOGIN;
            AuthActivity activity = this.activity;
            switch (action) {
                case 0:
                    int zero = AuthActivity.zero;
                    activity.setState(mode);
                    return Unit.INSTANCE;
                case 1:
                    int zero2 = AuthActivity.zero;
                    activity.setState(AuthMode.REGISTER);
                    return Unit.INSTANCE;
                case 2:
                    int zero3 = AuthActivity.zero;
                    activity.setState(AuthMode.FORGOT);
                    return Unit.INSTANCE;
                case 3:
                    int zero4 = AuthActivity.zero;
                    activity.setState(mode);
                    return Unit.INSTANCE;
                case 4:
                    int zero5 = AuthActivity.zero;
                    activity.getClass();
                    String baseUrl = Api.baseUrl;
                    JSONObject body = new JSONObject();
                    EditText email = activity.email;
                    // Action 4 needs the email field to exist already. If it is null, an exception
                    // is thrown and no request is sent.
                    if (email == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("email");
                        throw null;
                    }
                    // put declares the checked JSONException. The catch below lets it escape even
                    // though a() declares nothing.
                    JSONObject payload = body.put("email", StringsKt.trim(email.getText().toString()).toString());
                    Intrinsics.checkNotNullExpressionValue(payload, "put(...)");
                    Api.postJson$default("/auth/resend", payload, null, new ReplyHandler2(2, activity), 12);
                    return Unit.INSTANCE;
                default:
                    int zero6 = AuthActivity.zero;
                    activity.setState(mode);
                    return Unit.INSTANCE;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so nothing is checked here. The return type only
        // lets callers write "throw".
        throw (T) thrown;
    }
}
