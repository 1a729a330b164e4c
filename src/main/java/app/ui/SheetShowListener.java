/*
 * Runs the sheet's entrance animation when its dialog appears. It animates the sheet's vertical
 * translation back to 0 over 280 ms, decelerating with factor 1.6, from whatever offset was set
 * before showing.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/** Slides the sheet into place once its dialog is shown. */
public final class SheetShowListener implements DialogInterface.OnShowListener {
    public final LinearLayout sheet;

    public SheetShowListener(LinearLayout linearLayout) {
        this.sheet = linearLayout;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.sheet.animate().translationY(0.0f).setDuration(280L).setInterpolator(new DecelerateInterpolator(1.6f)).start();
    }
}
