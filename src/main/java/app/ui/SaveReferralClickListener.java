/*
 * Reads the referral settings form into a config object, wraps it as the config action and posts
 * it to /admin/referral with the session token. The save button is disabled before the request and
 * handed to AdminResponseHandler with mode 0, where the general config save uses mode 1.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.zaltavik.mouta.AdminActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class SaveReferralClickListener implements View.OnClickListener {
    public final Switch enabledSwitch;
    public final EditText percentField;
    public final EditText monthsField;
    public final EditText bonusDaysField;
    public final EditText holdDaysField;
    public final EditText minWithdrawField;
    public final Button saveButton;
    public final AdminActivity activity;

    public SaveReferralClickListener(Switch enabledSwitch, EditText percentField, EditText monthsField, EditText bonusDaysField, EditText holdDaysField, EditText minWithdrawField, Button saveButton, AdminActivity activity) {
        this.enabledSwitch = enabledSwitch;
        this.percentField = percentField;
        this.monthsField = monthsField;
        this.bonusDaysField = bonusDaysField;
        this.holdDaysField = holdDaysField;
        this.minWithdrawField = minWithdrawField;
        this.saveButton = saveButton;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            // Every number goes through readIntField, so how empty input is stored is decided there.
            JSONObject config = new JSONObject().put("enabled", enabledSwitch.isChecked())
                    .put("percent", activity.readIntField(percentField))
                    .put("months", activity.readIntField(monthsField))
                    .put("bonusDays", activity.readIntField(bonusDaysField))
                    .put("holdDays", activity.readIntField(holdDaysField))
                    .put("minWithdrawAr", activity.readIntField(minWithdrawField));
            Button saveButton = this.saveButton;
            // The button is disabled only after the config is built, so if reading a field throws,
            // the button stays usable.
            saveButton.setEnabled(false);
            // The request body has two keys: action, set to config, and the settings object under
            // config.
            JSONObject body = new JSONObject().put("action", "config").put("config", config);
            AdminActivity activity = this.activity;
            Api.postJson$default("/admin/referral", body, activity.store.getSessionToken(), new AdminResponseHandler(saveButton, activity, 0), 8);
        } catch (JSONException e) {
            // Rethrows the JSONException unchecked, since onClick cannot declare it.
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
