/*
 * Handles the withdraw request's reply. It always re-enables the send button first. On success it
 * dismisses the dialog held in dialogHolder, shows a done toast and reloads the referral data. A
 * non-null error string is shown as a toast built by errorMessage with minWithdraw.
 */
package app.ui;

import android.app.Dialog;
import android.widget.Button;
import android.widget.Toast;

import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ReferralActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class WithdrawReply implements Function2 {
    public final Button button;
    public final Ref.ObjectRef dialogHolder;
    public final ReferralActivity activity;
    public final long minWithdraw;

    public WithdrawReply(Button button, Ref.ObjectRef dialogHolder, ReferralActivity activity, long minWithdraw) {
        this.button = button;
        this.dialogHolder = dialogHolder;
        this.activity = activity;
        this.minWithdraw = minWithdraw;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String error = (String) obj2;
        button.setEnabled(true);
        ReferralActivity activity = this.activity;
        if (error == null) {
            Dialog dialog = (Dialog) dialogHolder.element;
            // The holder is filled only after the dialog is shown, so it is checked for null
            // before dismissing.
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(activity, R.string.referral_withdraw_done, 1).show();
            activity.loadReferral();
        } else {
            Toast.makeText(activity, activity.errorMessage(error, minWithdraw), 1).show();
        }
        return Unit.INSTANCE;
    }
}
