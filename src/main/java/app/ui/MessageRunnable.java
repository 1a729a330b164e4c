/*
 * A Runnable that hands a text to a VoiceSession callback. Kind 0 always calls onError. Any other
 * kind calls onConnected, and only while started is true.
 */
package app.ui;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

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
                Function1 onError = this.session.onError;
                String message = this.text;
                // Kind 0 must be built with non-null text, or this check throws before onError
                // runs.
                Intrinsics.checkNotNull(message);
                onError.invoke(message);
                return;
            }
            default: {
                VoiceSession voiceSession = this.session;
                String message = this.text;
                if (voiceSession.started) {
                    voiceSession.onConnected.invoke(message);
                    return;
                }
                return;
            }
        }
    }
}
