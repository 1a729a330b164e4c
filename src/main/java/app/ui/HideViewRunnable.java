/*
 * Runnable that sets one `SettingsPanel` view to `GONE`. Mode 0 hides the `panel` view and any
 * other mode hides the `scrim`.
 */
package app.ui;

import android.view.View;

public final class HideViewRunnable implements Runnable {
    public final int mode;
    public final SettingsPanel panel;

    public HideViewRunnable(SettingsPanel panel, int i) {
        this.mode = i;
        this.panel = panel;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.panel.panel.setVisibility(View.GONE);
                return;
            default:
                this.panel.scrim.setVisibility(View.GONE);
                return;
        }
    }
}
