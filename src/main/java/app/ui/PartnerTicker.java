/*
 * A Runnable that reposts itself on the activity's handler until the activity's resumed flag is
 * false, so it must be posted again after a resume. Kind 0 polls /partner/status every 2500 ms.
 * Any other kind ticks every second: it shows elapsed search time while SEARCHING, periodically
 * offers an alternative, and shows time left while WAITING_ANSWER.
 */
package app.ui;

import android.widget.TextView;

import com.zaltavik.mouta.PartnerActivity;
import com.zaltavik.mouta.R;

import kotlin.jvm.internal.Intrinsics;

public final class PartnerTicker implements Runnable {
    public final int kind;
    public final PartnerActivity activity;

    public PartnerTicker(PartnerActivity partnerActivity, int kind) {
        this.kind = kind;
        this.activity = partnerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                PartnerActivity activity = this.activity;
                // When resumed is false the runnable returns without reposting, which ends the
                // polling loop.
                if (activity.resumed) {
                    SessionStore sessionStore = activity.store;
                    if (sessionStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    String sessionToken = sessionStore.getSessionToken();
                    // A missing token skips only the request. The next poll is still scheduled.
                    if (sessionToken != null) {
                        String url = Api.baseUrl;
                        Api.get("/partner/status", sessionToken, new PartnerCallback(activity, 0));
                    }
                    activity.handler.postDelayed(this, 2500L);
                    return;
                }
                return;
            }
            default: {
                PartnerActivity activity = this.activity;
                if (activity.resumed) {
                    long currentTimeMillis = System.currentTimeMillis();
                    int ordinal = activity.state.ordinal();
                    // Ordinal 2 is SEARCHING. The label shows time elapsed since
                    // searchStartMillis.
                    if (ordinal == 2) {
                        TextView textView = activity.countdownView;
                        if (textView != null) {
                            textView.setText(PartnerActivity.formatDuration(currentTimeMillis - activity.searchStartMillis));
                        }
                        // When the deadline passes it is pushed 45 s ahead before the offer dialog
                        // opens. The offer therefore comes back every 45 s while searching
                        // continues, with PartnerTask kind 1 as the accept action.
                        if (currentTimeMillis >= activity.searchDeadline) {
                            activity.searchDeadline = 45000L + currentTimeMillis;
                            Mood mood = Mood.HAPPY;
                            String title = activity.getString(R.string.partner_offer_title);
                            String message = activity.getString(R.string.partner_offer_text, activity.selectedLevel);
                            String acceptText = activity.getString(R.string.partner_with_kozi);
                            PartnerTask bindTask = new PartnerTask(activity, 1);
                            String declineText = activity.getString(R.string.partner_keep_searching);
                            OfferDialog.showMoodDialog(activity, mood, title, message, acceptText, bindTask, declineText, null, 128);
                        }
                    } else if (ordinal == 4) {
                        TextView textView = activity.countdownView;
                        if (textView != null) {
                            // WAITING_ANSWER counts 60 s down from searchTimeout and stops at
                            // zero. Ten seconds in it shows 50000 ms.
                            long remaining = 60000L - (currentTimeMillis - activity.searchTimeout);
                            if (remaining < 0L) {
                                remaining = 0L;
                            }
                            textView.setText(PartnerActivity.formatDuration(remaining));
                        }
                    }
                    activity.handler.postDelayed(this, 1000L);
                    return;
                }
                return;
            }
        }
    }
}
