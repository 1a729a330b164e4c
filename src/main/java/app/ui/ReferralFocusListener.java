/*
 * Reacts to focus changes on the authentication screen. Gaining focus puts the kozi view into a
 * listening mood. Losing focus on the referral field either clears the referral status or sends
 * the code to the server for a check. The activity's kozi, referral and referralState fields must
 * be initialised before focus moves, or an uninitialised-property exception is thrown.
 */
package app.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.KoziView;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class ReferralFocusListener implements View.OnFocusChangeListener {
    public final AuthActivity activity;
    public final EditText referralInput;
    
    public ReferralFocusListener(AuthActivity activity, EditText referralInput) {
        super();
        this.activity = activity;
        this.referralInput = referralInput;
    }
    
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        try {
            AuthActivity authActivity = this.activity;
            if (hasFocus) {
                KoziView kozi = authActivity.kozi;
                if (kozi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("kozi");
                    throw null;
                }
                // A sad mood is kept, so focusing a field does not overwrite it with the listening
                // mood.
                if (kozi.getMood() != Mood.SAD) {
                    KoziView kozi2 = authActivity.kozi;
                    if (kozi2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("kozi");
                        throw null;
                    }
                    kozi2.setMood(Mood.LISTEN);
                }
            }

            if (!hasFocus) {
                EditText referral = authActivity.referral;
                if (referral == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("referral");
                    throw null;
                }
                // The same listener may serve several inputs; only leaving the activity's referral
                // field runs the referral logic.
                if (this.referralInput == referral) {
                    String code = authActivity.getReferral();
                    // A null code from getReferral clears and hides the status line instead of
                    // contacting the server.
                    if (code == null) {
                        TextView referralState = authActivity.referralState;
                        if (referralState == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("referralState");
                            throw null;
                        }
                        referralState.setText("");
                        View referralState2 = authActivity.referralState;
                        if (referralState2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("referralState");
                            throw null;
                        }
                        referralState2.setVisibility(View.GONE);
                    } else {
                        String baseUrl = Api.baseUrl;
                        // The body carries the entered code and a hash of this device; the
                        // RequestCallback built with the same code handles the reply.
                        JSONObject body = new JSONObject().put("code", code).put("device", ExamUtils.deviceHash(authActivity));
                        Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                        Api.postJson$default("/auth/referral-check", body, null, new RequestCallback(authActivity, code, 0), 12);
                    }
                }
            } else {
                int classInit = AuthActivity.zero;
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as a JSONException from building the body, escape unchanged
            // rather than wrapped in a runtime exception.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
