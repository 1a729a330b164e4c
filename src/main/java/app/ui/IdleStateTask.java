/*
 * Runnable that returns the main activity to an idle mood. Kind 0 moves a laugh to TALK when
 * pending is set, or to LISTEN otherwise. Any other kind switches to LISTEN only while listening
 * is on and nothing is pending.
 */
package app.ui;

import com.zaltavik.mouta.MainActivity;

public final class IdleStateTask implements Runnable {
    public final MainActivity activity;
    // 0: end of a laugh, any other value: back to listening
    public final int kind;

    public IdleStateTask(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // Any mood other than LAUGH is left as it is.
                if (mainActivity.currentMood == Mood.LAUGH) {
                    mainActivity.setMood(mainActivity.pending ? Mood.TALK : Mood.LISTEN, null);
                    return;
                }
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                if (!mainActivity3.listening || mainActivity3.pending) {
                    return;
                }
                mainActivity3.setMood(Mood.LISTEN, null);
                return;
        }
    }
}
