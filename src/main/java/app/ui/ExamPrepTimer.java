/*
 * Runs the preparation countdown before an exam, rewriting the activity header each second with
 * the remaining time, and starts the exam when it ends.
 */
package app.ui;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.R;

public final class ExamPrepTimer extends CountDownTimer {
    public final ExamActivity activity;

    public ExamPrepTimer(long totalMs, ExamActivity activity) {
        super(totalMs, 1000L);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        ExamActivity examActivity = this.activity;
        // The exam starts here only while the activity is resumed; otherwise this only records
        // pendingStart and does not start the exam.
        if (examActivity.resumed) {
            examActivity.startExam();
        } else {
            examActivity.pendingStart = true;
        }
    }

    @Override
    public final void onTick(long remaining) {
        ExamActivity examActivity = this.activity;
        TextView header = examActivity.header;
        String title = examActivity.getString(R.string.exam_prep_title, ExamActivity.formatTime(remaining, examActivity));
        header.setText(title);
    }
}
