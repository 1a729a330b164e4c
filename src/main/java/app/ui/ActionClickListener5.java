/*
 * Speaks the stored key through the host's SpeechController when the view is clicked. The kind
 * chosen at construction picks a switch branch, but all three branches make the same speak call
 * with the same key, so every kind gives the same result.
 */
package app.ui;

import android.view.View;

public final class ActionClickListener5 implements View.OnClickListener {
    public final int kind;
    public final ExamViewBuilder host;
    public final String key;

    public ActionClickListener5(ExamViewBuilder host, String key, int kind) {
        this.kind = kind;
        this.host = host;
        this.key = key;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                host.helper.speak(this.key);
                return;
            case 1: {
                SpeechController listener = host.helper;
                String key = this.key;
                listener.speak(key);
                return;
            }
            default: {
                SpeechController listener = host.helper;
                String key = this.key;
                listener.speak(key);
                return;
            }
        }
    }
}
