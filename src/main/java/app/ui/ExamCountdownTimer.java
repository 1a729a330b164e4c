/*
 * Counts down an exam duration in one-second ticks and mirrors the time into the activity's
 * hiddenText view as elapsed over total. When the countdown ends, that view is hidden.
 */
package app.ui;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.zaltavik.mouta.ExamActivity;

public final class ExamCountdownTimer extends CountDownTimer {
    public final long totalMillis;
    public final ExamActivity activity;

    public ExamCountdownTimer(long totalMs, ExamActivity activity) {
        super(totalMs, 1000L);
        this.totalMillis = totalMs;
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        View tv = this.activity.hiddenText;
        if (tv != null) tv.setVisibility(View.GONE);
    }

    @Override
    public final void onTick(long remaining) {
        ExamActivity activity = this.activity;
        TextView tv = activity.hiddenText;
        if (tv != null) {
            // Elapsed time is total minus remaining: with 60000 ms total and 45000 ms remaining,
            // the text shows the formatted 15000 ms, then the formatted 60000 ms.
            long total = this.totalMillis;
            tv.setText(ExamActivity.formatTime(total - remaining, activity) + " / " + ExamActivity.formatTime(total, activity));
        }
    }
}
