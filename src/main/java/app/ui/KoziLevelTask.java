/*
 * Pushes a sound level into a KoziView's state. The type chooses between an ExamActivity target
 * and a MainActivity target. Both paths treat any level at or below 0.12 as silence and write 0.
 * The main-screen path also counts consecutive loud samples in the activity's sequence field; on
 * the eighth it sets ready, clears retryCount and switches the mood to LISTEN.
 */
package app.ui;

import android.app.Activity;

import com.zaltavik.mouta.ExamActivity;
import com.zaltavik.mouta.KoziView;
import com.zaltavik.mouta.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class KoziLevelTask implements Runnable {
    public final Activity activity;
    public final float level;
    public final int type;

    public KoziLevelTask(Activity activity, float f, int i) {
        this.type = i;
        this.activity = activity;
        this.level = f;
    }

    @Override
    public final void run() {
        int streak;
        switch (this.type) {
            case 0:
                ExamActivity examActivity = (ExamActivity) this.activity;
                KoziView koziView = examActivity.koziView;
                if (koziView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("koziView");
                    throw null;
                }
                float shownLevel = this.level;
                // A level is shown only while lastCaption equals "you" and the level exceeds 0.12.
                // For example, 0.3 with caption "you" shows 0.3, while 0.3 with any other caption,
                // or 0.1 with "you", shows 0.
                boolean areEqual = Intrinsics.areEqual(examActivity.lastCaption, "you");
                if (!areEqual || !(shownLevel > 0.12f)) {
                    shownLevel = 0.0f;
                }
                koziView.state.level = shownLevel;
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.activity;
                // While the activity is not listening, or a request is pending, the streak
                // restarts and the view is silenced. Loud samples during those periods never count
                // toward the switch.
                if (!mainActivity.listening || mainActivity.pending) {
                    mainActivity.sequence = 0;
                    KoziView idleKozi = mainActivity.kozi;
                    if (idleKozi != null) {
                        idleKozi.state.level = 0.0f;
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("kozi");
                        throw null;
                    }
                }
                KoziView kozi = mainActivity.kozi;
                if (kozi == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("kozi");
                    throw null;
                }
                float micLevel = this.level;
                kozi.state.level = micLevel > 0.12f ? micLevel : 0.0f;
                if (micLevel > 0.12f) {
                    streak = mainActivity.sequence + 1;
                } else {
                    streak = 0;
                }
                // Example: seven samples of 0.2 give a streak of 7. A following sample of 0.05
                // drops it to 0, while 0.2 makes it 8 and triggers the switch. Because the test is
                // for equality, samples after the eighth raise the streak without triggering
                // again.
                mainActivity.sequence = streak;
                // Eight loud samples in a row switch to listening
                if (streak == 8) {
                    mainActivity.ready = true;
                    mainActivity.retryCount = 0;
                    mainActivity.setMood(Mood.LISTEN, null);
                    return;
                }
                return;
        }
    }
}
