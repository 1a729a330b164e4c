package app.ui;

import android.widget.Button;
import android.widget.Toast;

import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ReferralActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;

/**
 * Handles a redeem tap. It either reports how many coins are missing or sends the redeem request
 * for the plan.
 */
public final class RedeemClickListener implements Function1 {
    public final long cost;
    public final long balance;
    public final ReferralActivity activity;
    public final JSONObject plan;
    public final Ref.ObjectRef callback;

    public RedeemClickListener(long cost, long balance, ReferralActivity activity, JSONObject plan, Ref.ObjectRef callback) {
        this.cost = cost;
        this.balance = balance;
        this.activity = activity;
        this.plan = plan;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object arg) {
        try {
            Button b = (Button) arg;
            int zero = ReferralActivity.ZERO;
            Intrinsics.checkNotNullParameter(b, "b");
            long cost = this.cost;
            long balance = this.balance;
            ReferralActivity activity = this.activity;
            Object[] formatArgs;
            // Cost equal to the balance is allowed. Only a shortfall shows the toast with the
            // missing amount; for example, cost 500 and balance 320 shows 180.
            if (cost > balance) {
                formatArgs = new Object[]{ReferralActivity.formatCoins(cost - balance)};
                Toast.makeText(activity, activity.getString(R.string.referral_redeem_missing, formatArgs), 1).show();
            } else {
                // The button is disabled before the request and handed to the reply handler, so
                // further taps send nothing.
                b.setEnabled(false);
                JSONObject body = new JSONObject().put("plan", this.plan.optString("id"));
                Intrinsics.checkNotNullExpressionValue(body, "put(...)");
                SessionStore store = activity.store;
                if (store != null) {
                    String token = store.getSessionToken();
                    Api.postJson$default("/referral/redeem", body, token, new ReplyHandler3(b, this.callback, activity, 4), 8);
                } else {
                    // A null store throws here instead of posting without a session token.
                    Intrinsics.throwUninitializedPropertyAccessException("store");
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates as is. This method never
        // returns normally.
        throw (T) thrown;
    }
}
