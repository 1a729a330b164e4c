/*
 * Lets an EditText's text be shown or hidden with an eye icon at its end. The touch listener flips
 * visible and then calls updateToggleState, which reapplies the input type, font, icon,
 * description and selection.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.zaltavik.mouta.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class PasswordField {

    public final EditText editText;
    public boolean visible;

    public PasswordField(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "field");
        this.editText = editText;
        // Runs before the listener is attached, so the field starts hidden with the matching icon.
        updateToggleState();
        editText.setOnTouchListener(new PasswordToggleTouchListener(this));
    }

    public final void updateToggleState() {
        EditText editText = this.editText;
        // The selection is saved before the input type changes, so the cursor can be put back
        // afterward.
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        editText.setInputType(1 | (this.visible ? 144 : 128));
        editText.setTypeface(Typeface.DEFAULT);
        Drawable[] compoundDrawablesRelative = editText.getCompoundDrawablesRelative();
        Context context = editText.getContext();
        int i = this.visible ? R.drawable.ic_eye_off : R.drawable.ic_eye;
        // Keeps the start drawable, sets the eye icon at the end, and clears the top and bottom
        // drawables.
        editText.setCompoundDrawablesRelativeWithIntrinsicBounds(compoundDrawablesRelative[0], null, context.getDrawable(i), null);
        editText.setContentDescription(editText.getContext().getString(this.visible ? R.string.password_hide : R.string.password_show));
        int length = editText.getText().length();
        // -1 means no selection and is left alone. Otherwise both ends are clamped; a start of 7
        // with 5 characters becomes 5.
        if (selectionStart >= 0) {
            editText.setSelection(RangesKt.coerceIn(selectionStart, 0, length), RangesKt.coerceIn(selectionEnd, 0, length));
        }
    }
}
