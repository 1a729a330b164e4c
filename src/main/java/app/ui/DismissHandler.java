/*
 * When the dialog it listens to is dismissed, it calls `shutdown()` on the host `ExamUiBuilder`'s
 * `motion` field.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final ExamUiBuilder host;

    public DismissHandler(ExamUiBuilder examUiBuilder) {
        this.host = examUiBuilder;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.host.motion.shutdown();
    }
}
