/*
 * Runnables that each carry out one VoiceSession step, chosen by kind: connecting, resuming the
 * PcmPlayer, forwarding connect and close notices to the session's callbacks, dropping a refused
 * socket, or reporting that the partner left. Kind 4, kind 5 and the default branch clear the idle
 * flag before doing anything else.
 */
package app.ui;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceTask implements Runnable {

    public final VoiceSession owner;

    public final int kind;


    public ServiceTask(VoiceSession owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        VoiceSession voiceSession = this.owner;
        try {
            switch (kind) {
                case 0: {
                    voiceSession.connect();
                    return;
                }
                case 1: {
                    PcmPlayer player = voiceSession.player;
                    if (player != null) {
                        // paused and active are read and changed under player.lock, so the check
                        // and play() act as one step against any other code holding that lock. A
                        // player that is inactive or already playing is left alone.
                        synchronized (player.lock) {
                            if (player.paused && player.active) {
                                player.paused = false;
                                player.track.play();
                            }
                        }
                    }
                    return;
                }
                case 2: {
                    voiceSession.onConnected.invoke(null);
                    return;
                }
                case 3: {
                    voiceSession.onConnected.invoke(null);
                    return;
                }
                case 4: {
                    voiceSession.idle = false;
                    voiceSession.onClosed.invoke();
                    return;
                }
                case 5: {
                    voiceSession.idle = false;
                    // The refused socket is dropped, so the next start() connects anew.
                    voiceSession.webSocket = null;
                    return;
                }
                default: {
                    voiceSession.idle = false;
                    // The partner_left event is built locally rather than received, and it is
                    // passed to onEvent only while connected is true.
                    if (voiceSession.connected) {
                        kotlin.jvm.functions.Function1 onEvent = voiceSession.onEvent;
                        JSONObject event = new JSONObject().put("type", "partner_left");
                        Intrinsics.checkNotNullExpressionValue(event, "put(...)");
                        onEvent.invoke(event);
                    }
                    return;
                }
            }
        } catch (Throwable e) {
            // Throwables leave through rethrow$ unwrapped and keep their original type.
            throw rethrow$(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        throw (T) t;
    }
}
