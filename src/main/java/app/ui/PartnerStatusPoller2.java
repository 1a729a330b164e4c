/*
 * Polls the status of one partner id when run. It asks the server only while the activity is not
 * finishing and has no partner yet, and it passes itself to the reply handler.
 */
package app.ui;

import com.zaltavik.mouta.ExamActivity;

public final class PartnerStatusPoller2 implements Runnable {
    public final ExamActivity activity;
    public final String partnerId;

    public PartnerStatusPoller2(ExamActivity examActivity, String str) {
        this.activity = examActivity;
        this.partnerId = str;
    }

    @Override
    public final void run() {
        ExamActivity activity = this.activity;
        if (!activity.isFinishing() && activity.partner == null) {
            String partnerId = this.partnerId;
            Api.get("/partner/status", partnerId, new ReplyHandler3(activity, this, partnerId, 3));
        }
    }
}
