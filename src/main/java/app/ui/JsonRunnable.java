/*
 * A Runnable that applies a received JSON message to a VoiceSession, but only while the session's
 * started flag is true. Kind 0 stores the message's handle field as resumeHandle. Any other kind
 * passes the whole message to onEvent.
 */
package app.ui;

import org.json.JSONObject;

public final class JsonRunnable implements Runnable {
    public final int kind;
    public final VoiceSession session;
    public final JSONObject message;

    public JsonRunnable(VoiceSession voiceSession, JSONObject jsonObject, int kind) {
        this.kind = kind;
        this.session = voiceSession;
        this.message = jsonObject;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                VoiceSession voiceSession = this.session;
                JSONObject message = this.message;
                if (voiceSession.started) {
                    // optString does not throw when handle is absent, so a message without it
                    // still overwrites resumeHandle.
                    voiceSession.resumeHandle = message.optString("handle");
                    return;
                }
                return;
            }
            default: {
                VoiceSession voiceSession = this.session;
                JSONObject message = this.message;
                if (voiceSession.started) {
                    voiceSession.onEvent.invoke(message);
                    return;
                }
                return;
            }
        }
    }
}
