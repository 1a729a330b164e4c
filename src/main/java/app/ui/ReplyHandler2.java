/*
 * Turns asynchronous API replies into screen updates. invoke receives the reply object and an
 * error code string, where a null code means success, and the kind fixed at construction picks the
 * screen that target is cast to and how it is redrawn. Kinds 0 to 4 and 7 each have their own
 * branch in invoke; any other kind returns Unit without touching target. apply2 is a separate
 * entry point: it treats target as a Context and loads one sprite by its key through SpriteCache.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zaltavik.mouta.AuthActivity;
import com.zaltavik.mouta.R;
import com.zaltavik.mouta.ReferralActivity;

import kotlin.Unit;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each kind is one small callback on target. c serves the reply kinds, as (reply, error); apply2
 * serves kind 6, which loads Kozi's sprites by key.
 */
public final class ReplyHandler2 implements kotlin.jvm.functions.Function2 {
    /**
     * Selects the branch of invoke and never changes, so one handler instance serves one kind of
     * reply.
     */
    public final int kind;
    /**
     * The screen or view the branch works on. Its type must match the kind, because each branch
     * casts it without a check; for example, kind 7 needs a ReferralActivity.
     */
    public final Object target;

    public ReplyHandler2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Needs a Context target. The key is cast to String and passed unchanged to
     * SpriteCache.loadSprite, and that call's result is returned as is.
     */
    public final Object apply2(Object key) {
        return SpriteCache.loadSprite((Context) this.target, (String) key);
    }

    @Override
    public final Object invoke(Object reply, Object error) {
        // The second argument is the error code. Null marks a successful reply, and the code
        // strings compared below, such as unauthorized and network, choose the message shown.
        String code = (String) error;
        switch (this.kind) {
            case 0: {
                // The retry of the "account in use" dialog: the dialog closes once the account is
                // no longer in use elsewhere.
                Button button = (Button) this.target;
                // The button is enabled again before the result is checked, so the user can retry
                // both after a failure and after a still-in-use answer.
                button.setEnabled(true);
                // Success needs no error and inUse false. optBoolean gives false for a missing
                // key, so a reply without inUse counts as free.
                if (code == null && !((JSONObject) reply).optBoolean("inUse")) {
                    new AccountDialogTask(2).run();
                } else {
                    Toast.makeText(button.getContext(), R.string.error_account_in_use, Toast.LENGTH_LONG).show();
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // The admin overview: the progress shown by loadOverview is hidden, then the
                // selected tab is drawn again from the new config.
                com.zaltavik.mouta.AdminActivity activity = (com.zaltavik.mouta.AdminActivity) this.target;
                Intrinsics.checkNotNullParameter(reply, "reply");
                activity.progress.setVisibility(android.view.View.GONE);
                if ("unauthorized".equals(code)) {
                    // An ended session signs out to the login screen, as every other screen does.
                    activity.store.clearSession();
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back
                    // on the login screen cannot return to the admin view.
                    activity.startActivity(new Intent(activity, AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    return Unit.INSTANCE;
                }
                if (code != null) {
                    // Any error other than network, including codes not known here, shows the
                    // generic server message.
                    Toast.makeText(activity, "network".equals(code) ? R.string.error_network : R.string.error_server, Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                }
                // The config is stored before the redraw because the tab is rebuilt from it.
                // Redrawing the currently selected tab keeps the user on the tab they were
                // viewing.
                activity.setConfig((JSONObject) reply);
                activity.selectTab(activity.getSelectedTab());
                return Unit.INSTANCE;
            }
            case 2: {
                AuthActivity activity = (AuthActivity) this.target;
                // On success the screen shows the verify prompt. On failure, errorMessage turns
                // the code into the text passed to showError.
                if (code == null) {
                    activity.showBubble(activity.getString(R.string.auth_kozi_verify));
                } else {
                    activity.showError(activity.errorMessage(code));
                }
                return Unit.INSTANCE;
            }
            case 3:
                // The chat list; a failed poll leaves the rows as they are.
                if (code == null) {
                    ((com.zaltavik.mouta.ChatActivity) this.target).showMessages((JSONObject) reply);
                }
                return Unit.INSTANCE;
            case 4: {
                // The chat messages newer than the "seen" marker; errors leave the badge alone.
                if (code == null) {
                    // optJSONArray gives null for a missing or non-array field, and that counts as
                    // 0 new messages. For example, three entries pass 3 to the callback.
                    JSONArray messages = ((JSONObject) reply).optJSONArray("messages");
                    ((ReferralCallback) this.target).invoke(messages == null ? 0 : messages.length());
                }
                return Unit.INSTANCE;
            }
            case 7: {
                // The referral screen, rebuilt from each /referral reply: code, balance and stats,
                // then the referrer's code.
                ReferralActivity activity = (ReferralActivity) this.target;
                JSONObject data = (JSONObject) reply;
                ProgressBar progress = activity.progress;
                // If the field has not been set yet, Kotlin's uninitialized-property error is
                // thrown here rather than a NullPointerException later.
                if (progress == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progress");
                    throw null;
                }
                progress.setVisibility(View.GONE);
                LinearLayout container = activity.container;
                if (container == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("container");
                    throw null;
                }
                // All old cards are removed first, so every reply, successful or not, replaces the
                // screen instead of adding to it.
                container.removeAllViews();
                if (code != null) {
                    // On an error only a message is shown, and referralData keeps its previous
                    // value.
                    ReferralActivity.addTextViewWithDefaults(activity, activity.errorMessage(code, 0L), 15f, false, null, 0, true, 24);
                    return Unit.INSTANCE;
                }
                // Kept on the activity for later use. The share and withdraw handlers below also
                // receive data directly.
                activity.referralData = data;
                String myCode = data.optString("code");
                LinearLayout codeCard = ReferralActivity.addCard(activity, null, 0, 0, 7);
                ReferralActivity.addTextViewWithDefaults(activity, activity.getString(R.string.referral_code_title), 14f, true, codeCard, 0, false, 48);
                activity.addTextView(myCode, 28f, true, codeCard, -8635667, true);
                // Both numbers fill the placeholders of the explanation text. optInt gives 0 when
                // the reply leaves them out.
                ReferralActivity.addTextViewWithDefaults(activity, activity.getString(R.string.referral_code_text, data.optInt("percent"), data.optInt("months")), 14f, false, codeCard, 0, false, 48);
                activity.addButton(activity.getString(R.string.referral_share), codeCard, false, new ReplyHandler3(activity, myCode, data, 5));
                activity.addButton(activity.getString(R.string.referral_copy), codeCard, true, new RequestCallback(activity, myCode, 6));

                // balanceAr is read once and used both for the displayed amount and for both
                // action handlers, so they act on the value shown.
                long balance = data.optLong("balanceAr");
                LinearLayout balanceCard = ReferralActivity.addCard(activity, null, 0, 0, 7);
                ReferralActivity.addTextViewWithDefaults(activity, activity.getString(R.string.referral_balance_title), 14f, true, balanceCard, 0, false, 48);
                activity.addTextView(ReferralActivity.formatCoins(balance), 28f, true, balanceCard, -8635667, true);
                int referees = data.optInt("referees");
                // The plural form is chosen by referees, and the same number fills the
                // placeholder; for example, 1 picks the singular string.
                activity.addChip(balanceCard, activity.getResources().getQuantityString(R.plurals.referral_referees, referees, referees), -8635667, -1186561);
                activity.addChip(balanceCard, activity.getString(R.string.referral_earned, ReferralActivity.formatCoins(data.optLong("earnedAr"))), -8635667, -1186561);
                activity.addChip(balanceCard, activity.getString(R.string.referral_held, ReferralActivity.formatCoins(data.optLong("heldAr"))), -8635667, -1186561);
                activity.addChip(balanceCard, activity.getString(R.string.referral_withdrawn, ReferralActivity.formatCoins(data.optLong("withdrawnAr"))), -8635667, -1186561);
                // My withdrawal requests, each with its status.
                JSONArray withdrawals = data.optJSONArray("withdrawals");
                for (int i = 0; withdrawals != null && i < withdrawals.length(); i++) {
                    JSONObject withdrawal = withdrawals.optJSONObject(i);
                    // Each withdrawal chip reads as the amount, a middle dot, then the status
                    // word.
                    String amount = ReferralActivity.formatCoins(withdrawal.optLong("amountAr")) + " · ";
                    // Only paid and rejected have their own chip colours. Every other status,
                    // including a missing one that optString returns as an empty string, is shown
                    // as pending.
                    switch (withdrawal.optString("status")) {
                        case "paid":
                            activity.addChip(balanceCard, amount + activity.getString(R.string.referral_status_paid), -15368131, -2294553);
                            break;
                        case "rejected":
                            activity.addChip(balanceCard, amount + activity.getString(R.string.referral_status_rejected), -4971752, -72990);
                            break;
                        default:
                            activity.addChip(balanceCard, amount + activity.getString(R.string.referral_status_pending), -7192562, -68665);
                            break;
                    }
                }
                // Withdraw and redeem use the same handler class, told apart by its last argument,
                // 0 or 1.
                activity.addButton(activity.getString(R.string.referral_withdraw), balanceCard, false, new ReferralActionHandler(activity, balance, data, 0));
                activity.addButton(activity.getString(R.string.referral_redeem), balanceCard, true, new ReferralActionHandler(activity, balance, data, 1));

                LinearLayout attachCard = ReferralActivity.addCard(activity, null, 0, 0, 7);
                // isNull is true both for a missing key and for JSON null: no referrer yet.
                if (!data.isNull("referredBy")) {
                    ReferralActivity.addTextViewWithDefaults(activity, activity.getString(R.string.referral_referred_by, data.optString("referredBy")), 14f, false, attachCard, 0, false, 48);
                    // Once a referrer is set, the card only names it and returns, so the attach
                    // field is never built.
                    return Unit.INSTANCE;
                }
                ReferralActivity.addTextViewWithDefaults(activity, activity.getString(R.string.referral_attach_title), 14f, true, attachCard, 0, false, 48);
                EditText field = activity.createField(R.string.referral_attach_hint, 528385, "");
                // Match-parent width and wrap-content height, so the field spans the card.
                LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(-1, -2);
                fieldParams.topMargin = activity.dp(8);
                attachCard.addView(field, fieldParams);
                activity.addButton(activity.getString(R.string.referral_attach), attachCard, false, new RequestCallback(field, activity, 7));
                return Unit.INSTANCE;
            }
            // Kinds without a branch here, including 5 and 6, do nothing with a reply.
            default:
                return Unit.INSTANCE;
        }
    }
}
