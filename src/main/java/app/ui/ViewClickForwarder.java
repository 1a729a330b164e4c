/*
 * Relays a click on one view to proxy by calling its performClick, which runs the proxy's own
 * listener.
 */
package app.ui;

import android.view.View;

public final class ViewClickForwarder implements View.OnClickListener {
    public final View proxy;
    public final int action;

    public ViewClickForwarder(View proxy, int action) {
        this.action = action;
        this.proxy = proxy;
    }

    @Override
    public final void onClick(View view) {
        // Both branches do the same thing, so the action value does not change the outcome.
        switch (action) {
            case 0:
                proxy.performClick();
                break;
            default:
                proxy.performClick();
                break;
        }
    }
}
