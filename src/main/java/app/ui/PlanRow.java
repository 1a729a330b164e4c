/*
 * Groups the four input fields of one plan row under its plan key, with a parse helper used when
 * SaveConfigClickListener reads the rows back into a config.
 */
package app.ui;

import android.widget.EditText;

import kotlin.text.StringsKt;

public final class PlanRow {
    public final String planKey;
    public final EditText hoursField;
    public final EditText minutesField;
    public final EditText secondsField;
    public final EditText priceField;

    public PlanRow(String planKey, EditText hoursField, EditText minutesField, EditText secondsField, EditText priceField) {
        this.planKey = planKey;
        this.hoursField = hoursField;
        this.minutesField = minutesField;
        this.secondsField = secondsField;
        this.priceField = priceField;
    }

    /**
     * Yields 0 for empty, non-numeric or out-of-Int-range text, so "abc" and "" both count as 0.
     */
    public static int parseIntOrZero(EditText field) {
        Integer value = StringsKt.toIntOrNull(field.getText().toString());
        return value != null ? value.intValue() : 0;
    }
}
