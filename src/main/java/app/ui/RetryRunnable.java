/*
 * A Runnable that handles the end of a VoiceSession's WebSocket. Both kinds act only if the socket
 * they captured is still the session's current one, so callbacks from a replaced socket are
 * ignored. Kind 0 drops the connection and, if the session is idle, schedules a reconnect. Any
 * other kind clears idle and calls onClosed.
 */
package app.ui;

import okhttp3.WebSocket;

public final class RetryRunnable implements Runnable {
    public final int kind;
    public final WebSocket socket;
    public final VoiceSession session;

    public RetryRunnable(WebSocket socketClient, VoiceSession voiceSession, int kind) {
        this.kind = kind;
        this.socket = socketClient;
        this.session = voiceSession;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                WebSocket ws = this.socket;
                VoiceSession voiceSession = this.session;
                if (ws == voiceSession.webSocket) {
                    voiceSession.connected = false;
                    voiceSession.webSocket = null;
                    if (voiceSession.idle) {
                        // Exponential backoff capped at 3 seconds.
                        long delay = Math.min(300L << Math.min(voiceSession.attempt, 4), 3000L);
                        // attempt only grows here. Nothing in this runnable resets it after a
                        // successful reconnect.
                        voiceSession.attempt++;
                        voiceSession.handler.postDelayed(voiceSession.reconnectTask, delay);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                WebSocket ws = this.socket;
                VoiceSession voiceSession = this.session;
                if (ws == voiceSession.webSocket) {
                    // With idle cleared, a later kind-0 callback for this socket no longer
                    // schedules a reconnect.
                    voiceSession.idle = false;
                    voiceSession.onClosed.invoke();
                    return;
                }
                return;
            }
        }
    }
}
