/*
 * Gives a view a press effect. On action 0 (down) it shrinks to 96% over 90 ms; on 1 (up) or 3
 * (cancel) it returns to full size over 260 ms with an overshoot. Returning false leaves the touch
 * to the view's own click handling.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public final class PressScaleTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case 0:
                view.animate().scaleX(0.96f).scaleY(0.96f).setDuration(90L).setInterpolator(null).start();
                return false;
            case 1:
            case 3:
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(260L)
                        .setInterpolator(new OvershootInterpolator(3.0f)).start();
                return false;
            default:
                return false;
        }
    }
}
