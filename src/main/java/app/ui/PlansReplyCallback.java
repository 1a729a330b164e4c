/*
 * Applies replies from a PlansActivity's two requests. Action 0 fills in the current plan status
 * and the text of the plan buttons. Any other action handles a payment reply, opening the returned
 * https link through a view intent or showing an error toast. The activity's plans list pairs each
 * button id with a plan id; it drives both hiding the buttons and matching their labels.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavik.mouta.PlansActivity;
import com.zaltavik.mouta.R;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class PlansReplyCallback implements kotlin.jvm.functions.Function2 {

    public final int action;

    public final PlansActivity activity;

    public PlansReplyCallback(PlansActivity plansActivity, int i) {
        this.action = i;
        this.activity = plansActivity;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        try {
            PlansActivity plansActivity = this.activity;
            switch (this.action) {
                case 0:
                    JSONObject jSONObject = (JSONObject) obj;
                    String str = (String) obj2;
                    int i = PlansActivity.DEFAULT_STATE;
                    Intrinsics.checkNotNullParameter(jSONObject, "reply");
                    if (str == null) {
                        TextView textView = plansActivity.status;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        int i2 = PlansActivity.DEFAULT_STATE;
                        textView.setText(OfferDialog.planLabel(plansActivity, jSONObject));
                        // 8 is View.GONE and 0 is View.VISIBLE. A lifetime plan hides every plan
                        // button and the note; any other kind shows them.
                        int i3 = Intrinsics.areEqual(jSONObject.optString("kind"), "lifetime") ? 8 : 0;
                        List list = plansActivity.plans;
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            View findViewById = plansActivity.findViewById(((Number) ((app.ui2.Pair) it.next()).first).intValue());
                            findViewById.setVisibility(i3);
                        }
                        View findViewById2 = plansActivity.findViewById(R.id.plans_note);
                        findViewById2.setVisibility(i3);
                        JSONArray optJSONArray = jSONObject.optJSONArray("plans");
                        if (optJSONArray != null) {
                            // The id of the plan currently held, compared against each button's
                            // plan id.
                            String optString = jSONObject.optString("plan");
                            Iterator it2 = list.iterator();
                            while (it2.hasNext()) {
                                app.ui2.Pair pair = (app.ui2.Pair) it2.next();
                                int intValue = ((Number) pair.first).intValue();
                                String str2 = (String) pair.second;
                                int length = optJSONArray.length();
                                // Each button scans the whole plans array for the entry with its
                                // plan id. A button with no matching entry keeps its previous
                                // text.
                                for (int i4 = 0; i4 < length; i4++) {
                                    JSONObject jSONObject2 = optJSONArray.getJSONObject(i4);
                                    if (Intrinsics.areEqual(jSONObject2.optString("id"), str2)) {
                                        // subscriptionDays comes from the top-level reply, not
                                        // from the plan entry. For example, 1800 seconds per day,
                                        // price 25000 and 30 days fill the label with
                                        // formatDuration(1800), 25000 grouped for the locale, and
                                        // 30.
                                        String string = plansActivity.getString(R.string.plan_label, SettingsUtils.formatDuration(jSONObject2.optInt("secondsPerDay")), NumberFormat.getIntegerInstance().format(jSONObject2.optLong("priceAr")), Integer.valueOf(jSONObject.optInt("subscriptionDays")));
                                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                        // planLabels stores the label without a mark; only the
                                        // held plan's button text gets the "✓ " prefix.
                                        plansActivity.planLabels.put(Integer.valueOf(intValue), string);
                                        Button button = (Button) plansActivity.findViewById(intValue);
                                        if (Intrinsics.areEqual(str2, optString)) {
                                            string = "✓ ".concat(string);
                                        }
                                        button.setText(string);
                                    }
                                }
                            }
                            plansActivity.restorePlanLabels();
                        }
                    } else {
                        TextView textView2 = plansActivity.status;
                        if (textView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("status");
                            throw null;
                        }
                        textView2.setText(R.string.plans_error);
                    }
                    return Unit.INSTANCE;
                default:
                    JSONObject jSONObject3 = (JSONObject) obj;
                    String str3 = (String) obj2;
                    int i5 = PlansActivity.DEFAULT_STATE;
                    Intrinsics.checkNotNullParameter(jSONObject3, "reply");
                    // restorePlanLabels runs before the result is checked, on success and failure
                    // alike.
                    plansActivity.restorePlanLabels();
                    // optString gives an empty string when "url" is absent, which then fails the
                    // https check and leads to the toast.
                    String optString2 = jSONObject3.optString("url");
                    if (str3 != null) {
                        Toast.makeText(plansActivity, R.string.plans_payment_error, 1).show();
                    } else {
                        Intrinsics.checkNotNull(optString2);
                        if (StringsKt.startsWith(optString2, "https://", false)) {
                            plansActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(optString2)));
                        } else {
                            Toast.makeText(plansActivity, R.string.plans_payment_error, 1).show();
                        }
                    }
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions (such as JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
