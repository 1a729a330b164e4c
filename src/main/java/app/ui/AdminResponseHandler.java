/*
 * Handles the outcome of an admin save request as a two-argument Kotlin callback. The first
 * argument is the JSON response and the second an error code string, which is null on success.
 * Both kinds re-enable the button, show a long toast and call loadOverview only when the error is
 * null. They differ only in which error codes map to which message resource.
 */
package app.ui;

import android.widget.Button;

import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.R;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class AdminResponseHandler implements kotlin.jvm.functions.Function2 {

    /**
     * 0 selects the referral error table; every other value selects the general settings table.
     */
    public final int kind;

    /**
     * Button that started the save; it is re-enabled on every response, success or error.
     */
    public final Button button;

    public final AdminActivity activity;

    public AdminResponseHandler(Button button, AdminActivity activity, int kind) {
        this.kind = kind;
        this.button = button;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object response, Object error) {
        // Both branches return Unit.INSTANCE, as the Kotlin function type requires.
        switch (kind) {
            // Referral program settings: show the matching error, or reload on success.
            case 0: {
                JSONObject outerProps = ((JSONObject) (response));
                String type = ((String) (error));
                int value_2 = R.string.admin_saved;
                // The response must be non-null even though its content is never read; null throws
                // before the button is re-enabled.
                Intrinsics.checkNotNullParameter((org.json.JSONObject) (outerProps), "<unused var>");
                ((android.widget.Button) button).setEnabled(true);
                // A null code keeps the saved message. Any code the chain does not list falls
                // through to R.string.error_server.
                if (type != null) {
                    value_2 = (type.equals("minimum_invalid") ? R.string.admin_referral_error_minimum : type.equals("percent_invalid") ? R.string.admin_referral_error_percent : type.equals("months_invalid") ? R.string.admin_referral_error_months : type.equals("hold_invalid") ? R.string.admin_referral_error_days : type.equals("bonus_invalid") ? R.string.admin_referral_error_days : R.string.error_server);
                }
                android.widget.Toast.makeText(((android.content.Context) (activity)), value_2, android.widget.Toast.LENGTH_LONG).show();
                if (type == null) {
                    activity.loadOverview();
                }
                return Unit.INSTANCE;
            }
            // Trial, free and plan settings: show the matching error, or reload on success.
            default: {
                JSONObject outerProps_2 = ((JSONObject) (response));
                String type_2 = ((String) (error));
                int value = R.string.admin_saved;
                Intrinsics.checkNotNullParameter((org.json.JSONObject) (outerProps_2), "<unused var>");
                ((android.widget.Button) button).setEnabled(true);
                // Same mapping shape as kind 0. For example, "plan_invalid" shows admin_error_plan
                // and an unknown code shows error_server.
                if (type_2 != null) {
                    value = type_2.equals("days_invalid") ? R.string.admin_error_days : type_2.equals("plan_invalid") ? R.string.admin_error_plan : type_2.equals("emails_invalid") ? R.string.admin_error_emails : type_2.equals("free_invalid") ? R.string.admin_error_free : type_2.equals("trial_invalid") ? R.string.admin_error_trial : R.string.error_server;
                }
                android.widget.Toast.makeText(((android.content.Context) (activity)), value, android.widget.Toast.LENGTH_LONG).show();
                if (type_2 == null) {
                    activity.loadOverview();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
