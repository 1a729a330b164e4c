package app.ui;

import android.view.View;

/**
 * Every mode, including unknown ones, passes the stored target to owner.motion.speak.
 */
public final class TargetClickListener implements View.OnClickListener {
    public final int mode;
    public final ExamUiBuilder owner;
    public final String target;

    public TargetClickListener(ExamUiBuilder owner, String label, int mode) {
        this.mode = mode;
        this.owner = owner;
        // The label argument is stored as target.
        this.target = label;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 1: {
                String label = this.target;
                this.owner.motion.speak(label);
                break;
            }
            case 0: {
                String text = this.target;
                this.owner.motion.speak(text);
                break;
            }
            default: {
                this.owner.motion.speak(this.target);
            }
        }
    }
}
