/*
 * Collects the admin config form into one JSON object and posts it with the session token to
 * /admin/config, disabling the save button first. JSONObject.put returns the same object, so
 * config, withFree, withPlans, withSwitches, withTrial and body are all one object grown step by
 * step. Unparsable numbers get a fixed default per field. minVersionCode is included only once
 * UpdateCheckReply has enabled the version switch and filled versionHolder, which both classes
 * share.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.zaltavik.mouta.AdminActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class SaveConfigClickListener implements View.OnClickListener {
    public final EditText freeAmountField;
    public final List choices;
    public final RadioGroup unitGroup;
    public final EditText subscriptionDaysField;
    public final Switch remindersSwitch;
    public final Switch ownKeysSwitch;
    public final EditText trialDaysField;
    public final EditText emailsField;
    public final Button saveButton;
    public final AdminActivity activity;
    public final ArrayList planRows;
    public final Switch minVersionSwitch;
    public final Ref.IntRef versionHolder;

    public SaveConfigClickListener(EditText freeAmountField, List choices, RadioGroup unitGroup, EditText subscriptionDaysField, Switch remindersSwitch, Switch ownKeysSwitch, EditText trialDaysField, EditText emailsField, Button saveButton, AdminActivity activity, ArrayList planRows, Switch minVersionSwitch, Ref.IntRef versionHolder) {
        this.freeAmountField = freeAmountField;
        this.choices = choices;
        this.unitGroup = unitGroup;
        this.subscriptionDaysField = subscriptionDaysField;
        this.remindersSwitch = remindersSwitch;
        this.ownKeysSwitch = ownKeysSwitch;
        this.trialDaysField = trialDaysField;
        this.emailsField = emailsField;
        this.saveButton = saveButton;
        this.activity = activity;
        this.planRows = planRows;
        this.minVersionSwitch = minVersionSwitch;
        this.versionHolder = versionHolder;
    }

    @Override
    public final void onClick(View view) {
        try {
            JSONObject config = new JSONObject();
            JSONObject free = new JSONObject();
            Integer amount = StringsKt.toIntOrNull(freeAmountField.getText().toString());
            int missing = -1;
            // An empty or invalid free amount is stored as -1, unlike plan prices, which fall back
            // to 0.
            JSONObject freeWithAmount = free.put("amount", amount != null ? amount.intValue() : -1);
            // Radio ids are the list index + 1. With no selection the id is -1, which becomes -2
            // and is clamped to 0, so the first unit is used.
            int unitIndex = RangesKt.coerceIn(unitGroup.getCheckedRadioButtonId() - 1, 0, 2);
            JSONObject withFree = config.put("free", freeWithAmount.put("unit", ((Pair) choices.get(unitIndex)).getFirst()));
            JSONObject plans = new JSONObject();
            // Each row becomes an entry keyed by its planKey, so when two rows share a key only
            // the later one remains.
            for (PlanRow row : (ArrayList<PlanRow>) planRows) {
                String planKey = row.planKey;
                JSONObject plan = new JSONObject();
                // hours, minutes and seconds fields are summed into seconds per day
                int hourSeconds = PlanRow.parseIntOrZero(row.hoursField) * 3600;
                int minuteSeconds = PlanRow.parseIntOrZero(row.minutesField) * 60 + hourSeconds;
                // Example: 1 h, 30 min and 15 s give 3600 + 1800 + 15 = 5415 secondsPerDay; blank
                // fields count as 0.
                JSONObject planWithSeconds = plan.put("secondsPerDay", PlanRow.parseIntOrZero(row.secondsField) + minuteSeconds);
                Integer price = StringsKt.toIntOrNull(row.priceField.getText().toString());
                plans.put(planKey, planWithSeconds.put("priceAr", price != null ? price.intValue() : 0));
            }
            JSONObject withPlans = withFree.put("plans", plans);
            Integer subscriptionDays = StringsKt.toIntOrNull(subscriptionDaysField.getText().toString());
            // Blank subscription days become 0, while blank trial days below become -1.
            JSONObject withSwitches = withPlans.put("subscriptionDays", subscriptionDays != null ? subscriptionDays.intValue() : 0)
                    .put("remindersEnabled", remindersSwitch.isChecked()).put("ownKeysEnabled", ownKeysSwitch.isChecked());
            Integer trialDays = StringsKt.toIntOrNull(trialDaysField.getText().toString());
            JSONObject withTrial = withSwitches.put("trialDays", trialDays != null ? trialDays.intValue() : missing);
            Switch minVersionSwitch = this.minVersionSwitch;
            // A disabled switch leaves minVersionCode out entirely; enabled and unchecked sends 0.
            if (minVersionSwitch.isEnabled()) {
                withTrial.put("minVersionCode", minVersionSwitch.isChecked() ? versionHolder.element : 0);
            }
            // The text is split on newlines and commas with no limit, then each piece is trimmed
            // and empty pieces are dropped: "one, two,," followed by a newline yields one and two.
            Iterable parts = StringsKt.split(emailsField.getText().toString(), new char[]{'\n', ','}, false, 0);
            ArrayList trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
            for (String part : (Iterable<String>) parts) {
                trimmed.add(StringsKt.trim(part).toString());
            }
            ArrayList emails = new ArrayList<>();
            for (Object email : trimmed) {
                if (((String) email).length() > 0) {
                    emails.add(email);
                }
            }
            JSONObject body = withTrial.put("lifetimeEmails", new JSONArray(emails));
            Button saveButton = this.saveButton;
            // The button is disabled before the request, so a second tap cannot send again while
            // it is pending. AdminResponseHandler gets the button with mode 1.
            saveButton.setEnabled(false);
            AdminActivity activity = this.activity;
            Api.postJson$default("/admin/config", body, activity.store.getSessionToken(), new AdminResponseHandler(saveButton, activity, 1), 8);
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
