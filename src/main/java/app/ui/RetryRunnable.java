package app.ui;

import app.net.SocketClient;
import app.util.Action;

public final class RetryRunnable implements Runnable {
    public final int kind;
    public final SocketClient socket;
    public final VoiceSession session;

    public RetryRunnable(SocketClient socketClient, VoiceSession voiceSession, int kind) {
        this.kind = kind;
        this.socket = socketClient;
        this.session = voiceSession;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                SocketClient ws = this.socket;
                VoiceSession voiceSession = this.session;
                // Callbacks from a socket that has already been replaced are ignored.
                if (ws == voiceSession.webSocket) {
                    voiceSession.connected = false;
                    voiceSession.webSocket = null;
                    if (voiceSession.idle) {
                        // Exponential backoff capped at 3 seconds.
                        long delay = Math.min(300L << Math.min(voiceSession.retryCount, 4), 3000L);
                        voiceSession.retryCount++;
                        voiceSession.handler.postDelayed(voiceSession.connectTask, delay);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                SocketClient ws = this.socket;
                VoiceSession voiceSession = this.session;
                if (ws == voiceSession.webSocket) {
                    // Clearing idle first means a later kind-0 run for this socket schedules no
                    // reconnect.
                    voiceSession.idle = false;
                    ((Action) voiceSession.onClosed).call();
                    return;
                }
                return;
            }
        }
    }
}
