/*
 * Builds the referral withdraw and redeem dialogs from a server JSON object and the current
 * balance, and relays progress values to a ProgressDialog. Each dialog branch creates an empty
 * ObjectRef before the button listeners and fills it with the shown dialog at the end, so those
 * listeners can reach the dialog later. The withdraw path continues in WithdrawClickListener and
 * then WithdrawReply, which dismisses the dialog through that holder. JSON errors leave invoke
 * unchecked through sneakyThrow.
 */
package app.ui;

import android.content.res.ColorStateList;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ReferralActivity;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ProgressDialog;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * One handler for three actions, chosen by action: 0 opens the withdraw dialog, 1 opens the redeem
 * dialog, and any other value forwards progress. For progress, activity holds a ProgressDialog, balance
 * holds the total and data holds a label.
 */
public final class ReferralActionHandler implements Function1 {
    public final int action;
    public final Object activity;
    public final long balance;
    public final Object data;

    public ReferralActionHandler(Object activity, long balance, Object data, int action) {
        this.action = action;
        this.activity = activity;
        this.balance = balance;
        this.data = data;
    }

    /**
     * Returns Unit in every branch. Only the progress branch reads arg, and it expects a Long.
     */
    @Override
    public final Object invoke(Object arg) {
        try {
            Object data = this.data;
            Object target = this.activity;
            switch (this.action) {
                case 0: {
                    // optLong gives 0 when the key is missing, so with no minimum any non-negative
                    // balance reaches the form.
                    long minWithdraw = ((JSONObject) data).optLong("minWithdrawAr");
                    ReferralActivity referral = (ReferralActivity) target;
                    long balance = this.balance;
                    // Example: a minimum of 5000 with a balance of 3000 shows the too-low notice
                    // with both formatted amounts and only a close button, instead of the form.
                    if (balance < minWithdraw) {
                        String title = referral.getString(R.string.referral_withdraw);
                        String text = referral.getString(R.string.referral_withdraw_too_low,
                                ReferralActivity.formatCoins(minWithdraw), ReferralActivity.formatCoins(balance));
                        OfferDialog.showMoodDialog(referral, Mood.LISTEN, title, text, null, null,
                                referral.getString(R.string.exam_tips_close), null, 176);
                    } else {
                        // The form is one vertical column: amount, payment method radios, phone,
                        // name, then the send button, each with a top margin in dp.
                        LinearLayout layout = new LinearLayout(referral);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        String amountLabel = referral.getString(R.string.referral_amount);
                        ReferralActivity.addTextViewWithDefaults(referral, amountLabel, 13.0F, true, layout, 0, false, 48);
                        // The amount field starts as the full balance, so sending it unedited asks
                        // for the whole balance.
                        EditText amountField = referral.createField(R.string.referral_amount, 2, String.valueOf(balance));
                        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(-1, -2);
                        amountParams.topMargin = referral.dp(2);
                        layout.addView(amountField, amountParams);
                        // Each pair holds the method key sent to the server and its label
                        // resource. WithdrawClickListener reads the key back from this same list
                        // by radio id.
                        Pair[] methodChoices = new Pair[3];
                        methodChoices[0] = new Pair("mvola", Integer.valueOf(R.string.referral_method_mvola));
                        methodChoices[1] = new Pair("orange", Integer.valueOf(R.string.referral_method_orange));
                        methodChoices[2] = new Pair("airtel", Integer.valueOf(R.string.referral_method_airtel));
                        List methods = CollectionsKt.listOf(methodChoices);
                        RadioGroup methodGroup = new RadioGroup(referral);
                        methodGroup.setOrientation(LinearLayout.VERTICAL);
                        Iterator iterator = methods.iterator();
                        int index = 0;
                        while (iterator.hasNext()) {
                            Object method = iterator.next();
                            // radio button ids start at 1 so that id - 1 is the list index
                            int id = index + 1;
                            // Guards against index overflow before the index is used; with three
                            // entries it never fires.
                            if (index < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            int labelRes = ((Number) ((Pair) method).getSecond()).intValue();
                            RadioButton radio = new RadioButton(referral);
                            radio.setId(id);
                            radio.setText(labelRes);
                            radio.setTextColor(-14806216);
                            radio.setButtonTintList(ColorStateList.valueOf(-8635667));
                            // Only the first method starts checked, so a method is selected even
                            // if the user never taps one.
                            radio.setChecked(index == 0);
                            methodGroup.addView(radio);
                            index = id;
                        }
                        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(-1, -2);
                        groupParams.topMargin = referral.dp(8);
                        layout.addView(methodGroup, groupParams);
                        EditText phoneField = referral.createField(R.string.referral_phone, 3, "");
                        LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(-1, -2);
                        phoneParams.topMargin = referral.dp(8);
                        layout.addView(phoneField, phoneParams);
                        EditText nameField = referral.createField(R.string.referral_name, 8193, "");
                        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-1, -2);
                        nameParams.topMargin = referral.dp(8);
                        layout.addView(nameField, nameParams);
                        // Stays empty until the dialog is shown below. The send listener gets the
                        // holder now and reads the dialog from it later, which is why a holder is
                        // passed instead of the dialog.
                        Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
                        Button sendButton = new Button(referral);
                        sendButton.setText(R.string.referral_withdraw_send);
                        sendButton.setAllCaps(false);
                        sendButton.setTextSize(16.0F);
                        sendButton.setTypeface(sendButton.getTypeface(), 1);
                        sendButton.setTextColor(-1);
                        sendButton.setBackgroundResource(R.drawable.button_kozi);
                        sendButton.setStateListAnimator(null);
                        LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(-1, referral.dp(52));
                        sendParams.topMargin = referral.dp(14);
                        layout.addView(sendButton, sendParams);
                        // WithdrawClickListener receives every field plus minWithdraw. It builds
                        // the request on tap and passes the holder to WithdrawReply, which
                        // dismisses the dialog on success.
                        sendButton.setOnClickListener(new WithdrawClickListener(sendButton, amountField, methods, methodGroup,
                                phoneField, nameField, referral, dialogHolder, minWithdraw));
                        String title = referral.getString(R.string.referral_withdraw);
                        String text = referral.getString(R.string.referral_withdraw_text);
                        String cancel = referral.getString(R.string.referral_cancel);
                        ScrollView scroll = new ScrollView(referral);
                        scroll.addView(layout);
                        // The scroll area is capped at 42 percent of the screen height, and the
                        // longer form scrolls inside it; on a 2000 px tall screen that is 840 px.
                        scroll.setLayoutParams(new ViewGroup.LayoutParams(-1,
                                (int) (scroll.getResources().getDisplayMetrics().heightPixels * 0.42F)));
                        // Storing the shown dialog here completes the holder that the send
                        // button's listeners depend on.
                        dialogHolder.element = OfferDialog.showMoodDialog(referral, Mood.HAPPY, title, text, null, null, cancel, scroll, 48);
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    // A missing plans array becomes empty, giving a dialog with only the text and
                    // the cancel button.
                    JSONArray plans = ((JSONObject) data).optJSONArray("plans");
                    if (plans == null) {
                        plans = new JSONArray();
                    }
                    ReferralActivity referral = (ReferralActivity) target;
                    LinearLayout layout = new LinearLayout(referral);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    Ref.ObjectRef dialogHolder = new Ref.ObjectRef();
                    // The balance is read once, so every plan row is compared against the same
                    // value.
                    int length = plans.length();
                    long balance = this.balance;
                    for (int index = 0; index < length; index++) {
                        JSONObject plan = plans.getJSONObject(index);
                        long price = plan.optLong("priceAr");
                        String label = referral.getString(R.string.referral_redeem_plan,
                                SettingsUtils.formatDuration(plan.optInt("secondsPerDay")), ReferralActivity.formatCoins(price));
                        // The flag passed is price above balance: a 2000 plan against a 1500
                        // balance passes true, and an equal price passes false. The
                        // RedeemClickListener receives the same holder, which is filled only once
                        // the dialog is shown below.
                        referral.addButton(label, layout, price > balance,
                                new RedeemClickListener(price, balance, referral, plan, dialogHolder));
                    }
                    String title = referral.getString(R.string.referral_redeem);
                    String text = referral.getString(R.string.referral_redeem_text, ReferralActivity.formatCoins(balance));
                    dialogHolder.element = OfferDialog.showMoodDialog(referral, Mood.PROUD, title, text, null, null,
                            referral.getString(R.string.referral_cancel), layout, 48);
                    return Unit.INSTANCE;
                }
                default: {
                    // A null or non-Long arg throws here, before anything is posted.
                    long progress = (Long) arg;
                    ProgressDialog poster = (ProgressDialog) target;
                    String label = (String) data;
                    long total = this.balance;
                    // The values are copied into locals so the lambda captures fixed values.
                    // onProgress is queued on UpdateManager.mainHandler instead of being called
                    // directly.
                    UpdateManager.mainHandler.post(() -> poster.onProgress(progress, total, label));
                    return Unit.INSTANCE;
                }
            }
        } catch (JSONException e) {
            // JSONException is checked, but invoke cannot declare it, so sneakyThrow rethrows it
            // unchanged. The leading throw only lets the statement end the method under Java's
            // flow rules, since the call itself never returns.
            throw sneakyThrow(e);
        }
    }

    /**
     * Casting to the inferred type T makes Java's checked-exception rules see an unchecked type,
     * so any Throwable escapes without being declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
