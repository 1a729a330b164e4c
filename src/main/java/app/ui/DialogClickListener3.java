/*
 * Click listener that passes its stored builder, card and dialog to
 * `ExamUiBuilder.hideKeyboardAndSlide`. The `action` code selects a switch branch, but the 0 case
 * and every other value make that same call.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

public final class DialogClickListener3 implements View.OnClickListener {
    public final int action;
    public final LinearLayout card;
    public final Dialog container;
    public final ExamUiBuilder styler;

    public DialogClickListener3(ExamUiBuilder examUiBuilder, LinearLayout linearLayout, Dialog dialog, int i) {
        this.action = i;
        this.styler = examUiBuilder;
        this.card = linearLayout;
        this.container = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                ExamUiBuilder.hideKeyboardAndSlide(this.styler, this.card, this.container);
                return;
            default:
                ExamUiBuilder.hideKeyboardAndSlide(this.styler, this.card, this.container);
                return;
        }
    }
}
