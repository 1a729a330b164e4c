/*
 * Opens a dialog for acting on one referral from an admin reply. The dialog holds a text input and
 * a button labelled for the action; tapping the button posts through DialogClickListener2 in its
 * referral mode. The dialog is shown with OfferDialog.showMoodDialog and stored in a holder the
 * submit listener already has, so the reply handling can reach the dialog once it exists.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zaltavik.mouta.AdminActivity;
import com.zaltavik.mouta.R;

import org.json.JSONObject;

public final class ReferralActionListener implements View.OnClickListener {
    public final AdminActivity activity;
    public final JSONObject reply;
    public final int titleRes;
    public final String id;
    public final String action;

    public ReferralActionListener(AdminActivity activity, JSONObject reply, int titleRes, String id, String action) {
        this.activity = activity;
        this.reply = reply;
        this.titleRes = titleRes;
        this.id = id;
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // optString gives an empty string when the reply has no "id".
        String optString = this.reply.optString("id");
        Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
        AdminActivity adminActivity = this.activity;
        int i = this.titleRes;
        EditText createInput = adminActivity.createInput(i, 1, "");
        final Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
        final Button button = new Button(adminActivity);
        String str = this.action;
        // Only "paid" gets the mark-paid label and the happy mood; any other action gets the
        // reject label and the listen mood.
        button.setText(str.equals("paid") ? R.string.admin_referral_mark_paid : R.string.admin_referral_reject);
        button.setBackground(adminActivity.getDrawable(R.drawable.button_kozi));
        button.setStateListAnimator(null);
        button.setAllCaps(false);
        button.setTextColor(-1);
        LinearLayout linearLayout = new LinearLayout(adminActivity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(createInput);
        // Heights are converted from dp by density and truncated to int; for example, density 2.75
        // gives a 137 px button and a 33 px gap.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, (int) (adminActivity.density() * 50));
        layoutParams.topMargin = (int) (adminActivity.density() * 12);
        linearLayout.addView(button, layoutParams);
        // this.id is passed as the JSON field name for the input text; the referral id itself
        // comes from the reply.
        button.setOnClickListener(new DialogClickListener2(button, optString, str, this.id, createInput, adminActivity, dialogHolder));
        Mood mood = str.equals("paid") ? Mood.HAPPY : Mood.LISTEN;
        String string = adminActivity.getString(i);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // The holder is filled only after the listener is created, so the listener reads it when
        // clicked.
        dialogHolder.element = OfferDialog.showMoodDialog(adminActivity, mood, string, "", null, null, adminActivity.getString(R.string.referral_cancel), linearLayout, 48);
    }
}
