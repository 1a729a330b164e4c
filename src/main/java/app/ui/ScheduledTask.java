package app.ui;

import com.zaltavik.mouta.ChatActivity;

import connection.RealCall;
import runtime.Intrinsics;
import socket.SocketClient;
import tasks.WorkItem;
import tasks.WorkQueue;
import tasks.WorkRunner;
import util.MediaTypes;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

/**
 * The kind picks the job: 0 polls a ChatActivity, 1 watches a VoiceSession for silence, and any
 * other value drains a WorkRunner.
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
                    activity.refresh();
                    // This reposts itself every 4 s only while polling is true, so clearing the
                    // flag ends the loop after the current run.
                    activity.handler.postDelayed(this, 4000L);
                }
                return;

            }
            case 1: {
                VoiceSession session = (VoiceSession) target;
                // Checked every 5 s; acts on the socket's call once nothing has arrived for 20 s.
                if (session.sessionOpen && System.currentTimeMillis() - session.lastMessageAt > 20000L) {
                    SocketClient socket = session.socket;
                    if (socket != null) {
                        RealCall call = socket.call;
                        Intrinsics.b(call);
                        call.d();
                    }
                }
                // This reposts unconditionally, even when the session is closed; only removing
                // this runnable from the handler stops the 5 s check.
                session.handler.postDelayed(this, 5000L);
                return;

            }
            default: {
                while (true) {
                    WorkRunner runner = (WorkRunner) target;
                    WorkItem item;
                    // Only taking the next item holds the runner's monitor, so other threads can
                    // take items while this one runs.
                    synchronized (runner) {
                        item = ((WorkRunner) target).nextItem();
                    }
                    if (item == null) return;
                    WorkQueue queue = item.queue;
                    Intrinsics.b(queue);
                    WorkRunner itemRunner = (WorkRunner) target;
                    boolean isLoggable = WorkRunner.logger.isLoggable(Level.FINE);
                    // startNs stays -1 when FINE logging is off; durations are computed only when
                    // it is on.
                    long startNs = -1L;
                    if (isLoggable) {
                        SessionStore backend = queue.runner.backend;
                        startNs = System.nanoTime();
                        MediaTypes.log(item, queue, "starting");
                    }
                    try {
                        WorkRunner.runItem(itemRunner, item);
                    } catch (Throwable failure) {
                        // This runnable goes back to the executor so the remaining items keep
                        // being drained, then the original failure is rethrown. The failure is
                        // logged in either case.
                        try {
                            ((java.util.concurrent.ThreadPoolExecutor) ((WorkRunner) target).backend.delegate).execute(this);
                            throw failure;
                        } catch (Throwable thrown) {
                            if (isLoggable) {
                                SessionStore backend3 = queue.runner.backend;
                                MediaTypes.log(item, queue, "failed a run in " + MediaTypes.formatDuration(System.nanoTime() - startNs));
                            }
                            throw thrown;
                        }
                    }
                    if (isLoggable) {
                        SessionStore backend2 = queue.runner.backend;
                        MediaTypes.log(item, queue, "finished run in " + MediaTypes.formatDuration(System.nanoTime() - startNs));
                    }
                }
            }
        }
    }
}
