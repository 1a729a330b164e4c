/*
 * Handler timers that repost themselves: each run does its check and then posts the same Runnable
 * again, so one posted instance keeps a periodic loop going.
 */
package app.ui;

import com.zaltavik.mouta.ChatActivity;

import okhttp3.WebSocket;

/**
 * The kind picks the job: 0 polls a ChatActivity, 1 watches a VoiceSession for silence.
 */
public final class ScheduledTask implements Runnable {

    public final Object target;

    public final int kind;


    public ScheduledTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;

        switch (kind) {
            case 0: {
                ChatActivity activity = (ChatActivity) target;
                if (activity.polling) {
                    activity.fetchMessages();
                    // Reposting happens only while polling is true, so clearing the flag ends the
                    // 4-second loop after its current run.
                    activity.handler.postDelayed(this, 4000L);
                }
                return;

            }
            case 1: {
                VoiceSession session = (VoiceSession) target;
                // Checked every 5 s; cancels the socket once nothing has arrived for 20 s.
                if (session.connected && System.currentTimeMillis() - session.lastMessageAt > 20000L) {
                    WebSocket socket = session.webSocket;
                    if (socket != null) {
                        socket.cancel();
                    }
                }
                // This repost is unconditional, so the watchdog keeps running after a cancel.
                // Because the check runs only every 5 s, a silent socket is cancelled between 20
                // and 25 s after its last message.
                session.handler.postDelayed(this, 5000L);
                return;

            }
        }
    }
}
