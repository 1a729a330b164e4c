package app.ui;

import app.core.CoroutineBase;
import app.core.Intrinsics;
import app.util.ActionFunction;

/**
 * Posted runnable. Kind 0 reports text as an error; any other kind passes it to onConnected only
 * while the session is started.
 */
public final class MessageRunnable implements Runnable {
    public final int kind;
    public final VoiceSession session;
    public final String text;

    public MessageRunnable(VoiceSession voiceSession, String text, int kind) {
        this.kind = kind;
        this.session = voiceSession;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                CoroutineBase onError = this.session.onError;
                String message = this.text;
                // Kind 0 requires non-null text.
                Intrinsics.checkNotNull(message);
                ((ActionFunction) onError).apply(message);
                return;
            }
            default: {
                VoiceSession voiceSession = this.session;
                String message = this.text;
                // Dropped if the session stopped before this ran.
                if (voiceSession.started) {
                    ((ActionFunction) voiceSession.onConnected).apply(message);
                    return;
                }
                return;
            }
        }
    }
}
