/*
 * Sends a referral withdraw request when the dialog's send button is tapped. It disables the
 * button, parses the amount text as a base-10 long, and reads the method key from the shared
 * methods list by the checked radio id. It then posts amount, method, phone and name with the
 * session token to /referral/withdraw. WithdrawReply re-enables the button and uses dialogHolder
 * and minWithdraw for the result.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.zaltavik.mouta.ReferralActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;

public final class WithdrawClickListener implements View.OnClickListener {
    public final Button button;
    public final EditText amountField;
    public final List methods;
    public final RadioGroup methodGroup;
    public final EditText phoneField;
    public final EditText nameField;
    public final ReferralActivity activity;
    public final Ref.ObjectRef dialogHolder;
    public final long minWithdraw;

    public WithdrawClickListener(Button button, EditText amountField, List methods, RadioGroup methodGroup, EditText phoneField, EditText nameField, ReferralActivity activity, Ref.ObjectRef dialogHolder, long minWithdraw) {
        this.button = button;
        this.amountField = amountField;
        this.methods = methods;
        this.methodGroup = methodGroup;
        this.phoneField = phoneField;
        this.nameField = nameField;
        this.activity = activity;
        this.dialogHolder = dialogHolder;
        this.minWithdraw = minWithdraw;
    }

    @Override
    public final void onClick(View view) {
        try {
            Button button = this.button;
            button.setEnabled(false);
            JSONObject body = new JSONObject();
            String text = amountField.getText().toString();
            // base-10 parse of the amount; null when empty, malformed or out of range
            CharsKt.checkRadix(10);
            int length = text.length();
            Long amount;
            // Reaching the end of the string breaks out of parsed with a value. Every other exit,
            // whether a break from invalid or from the loop, falls through to amount = null.
            parsed: {
                invalid: {
                    if (length != 0) {
                        char first = text.charAt(0);
                        int compared = Intrinsics.compare(first, 48);
                        // The value is built as a negative number so that Long.MIN_VALUE fits.
                        // limit is the lowest allowed sum, widened to Long.MIN_VALUE only for a
                        // leading minus.
                        long limit = -9223372036854775807L;
                        int index;
                        boolean negative;
                        // A first character below '0' must be a sign followed by at least one more
                        // character; a lone '+' or '-' gives null.
                        if (compared < 0) {
                            if (length == 1) {
                                break invalid;
                            }
                            if (first == '+') {
                                index = 1;
                                negative = false;
                            } else {
                                if (first != '-') {
                                    break invalid;
                                }
                                limit = Long.MIN_VALUE;
                                index = 1;
                                negative = true;
                            }
                        } else {
                            index = 0;
                            negative = false;
                        }
                        // Starts as a fixed threshold. The first time result falls below it, it is
                        // replaced once by limit / 10, and falling below that means one more digit
                        // would pass limit.
                        long limitBeforeMultiply = -256204778801521550L;
                        long result = 0L;
                        while (true) {
                            if (index >= length) {
                                if (negative) {
                                    amount = result;
                                    break parsed;
                                }
                                // Positive input is negated back: "123" accumulates -1, -12, -123
                                // and returns 123, while "-5" keeps -5.
                                amount = -result;
                                break parsed;
                            }
                            int digit = Character.digit((int) text.charAt(index), 10);
                            // Character.digit also accepts non-ASCII decimal digits; any other
                            // character, as in "12a", ends the loop with null.
                            if (digit < 0) {
                                break;
                            }
                            if (result < limitBeforeMultiply) {
                                if (limitBeforeMultiply != -256204778801521550L) {
                                    break;
                                }
                                limitBeforeMultiply = limit / 10;
                                if (result < limitBeforeMultiply) {
                                    break;
                                }
                            }
                            long multiplied = result * 10;
                            long digitValue = digit;
                            // Rejects a digit that would push the sum below limit, so a value past
                            // the long range yields null rather than wrapping.
                            if (multiplied < limit + digitValue) {
                                break;
                            }
                            result = multiplied - digitValue;
                            index++;
                        }
                    }
                }
                amount = null;
            }
            // A null amount, from empty or invalid text, is sent as 0.
            JSONObject withAmount = body.put("amountAr", amount != null ? amount.longValue() : 0L);
            // Radio ids are the index + 1. With no checked button the id is -1, which gives -2 and
            // is clamped to 0, the first method.
            int methodIndex = RangesKt.coerceIn(methodGroup.getCheckedRadioButtonId() - 1, 0, 2);
            JSONObject request = withAmount.put("method", ((Pair) methods.get(methodIndex)).getFirst())
                    .put("phone", phoneField.getText().toString())
                    .put("name", nameField.getText().toString());
            ReferralActivity activity = this.activity;
            // The shared holder lets WithdrawReply dismiss the dialog, which was shown only after
            // this listener was created.
            Api.postJson$default("/referral/withdraw", request, activity.store.getSessionToken(),
                    new WithdrawReply(button, dialogHolder, activity, this.minWithdraw), 8);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
