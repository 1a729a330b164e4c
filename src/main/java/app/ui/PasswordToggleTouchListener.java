/*
 * Turns touches near the end edge of a password field into a visibility toggle.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class PasswordToggleTouchListener implements View.OnTouchListener {

    public final PasswordField field;

    public PasswordToggleTouchListener(PasswordField passwordField) {
        this.field = passwordField;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PasswordField passwordField = this.field;
        boolean z = false;
        // Index 2 is the end drawable. When there is none, no touch is consumed here.
        Drawable drawable = passwordField.editText.getCompoundDrawablesRelative()[2];
        if (drawable != null) {
            int width = drawable.getBounds().width();
            EditText editText = passwordField.editText;
            int width2 = editText.getWidth();
            float paddingEnd = editText.getPaddingEnd() + width;
            float f = 12;
            Resources resources = editText.getResources();
            // The hit zone is end padding plus icon width plus 12 dp. At density 2 with 16 px
            // padding and a 48 px icon it is 88 px wide. In a 400 px left-to-right field that
            // means x ≥ 312; in right-to-left layout (direction 1) it means x ≤ 88.
            float f2 = (resources.getDisplayMetrics().density * f) + paddingEnd;
            if (editText.getLayoutDirection() == 1 ? motionEvent.getX() <= f2 : motionEvent.getX() >= width2 - f2) {
                // The toggle happens only on release (action 1), but every event in the zone is
                // consumed so the field does not receive it.
                if (motionEvent.getAction() == 1) {
                    passwordField.visible = !passwordField.visible;
                    passwordField.updateToggleState();
                }
                z = true;
            }
        }
        return z;
    }
}
