/*
 * A click listener that holds everything respond needs and passes it on with each click. Apart
 * from the final boolean chosen by kind, the same captured arguments are reused for every click.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import kotlin.jvm.internal.Ref;

/**
 * One class serves both invite buttons. Kind 0 passes true as respond's last argument and
 * any other kind passes false; every other value is forwarded unchanged.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Ref.BooleanRef params;
    public final Dialog dialog;
    public final boolean flag;
    public final Activity activity;
    public final String primaryText;
    public final String secondaryText;

    /**
     * Arguments arrive in a different order than the fields are declared: kind comes last, and
     * dialogParams is stored as params.
     */
    public DialogClickListener(Ref.BooleanRef dialogParams, Dialog dialog, boolean flag, Activity activity, String primaryText, String secondaryText, int kind) {
        this.kind = kind;
        this.params = dialogParams;
        this.dialog = dialog;
        this.flag = flag;
        this.activity = activity;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The BooleanRef itself is passed, not its value, so respond sees its value at the
                // time of the click.
                PartnerInviteNotifier.respond(this.params, this.dialog, this.flag, this.activity, this.primaryText, this.secondaryText, true);
                return;
            default:
                PartnerInviteNotifier.respond(this.params, this.dialog, this.flag, this.activity, this.primaryText, this.secondaryText, false);
                return;
        }
    }
}
