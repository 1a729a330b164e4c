/*
 * Plays raw PCM audio through a streaming AudioTrack, with writes and the flush in reset
 * serialized on a shared lock. A generation counter ties each write and drain to the playback run
 * that started it: reset increments it and flushes the track, so any writeBytes or drainAndFinish
 * loop holding an older value stops. drainAndFinish pads the stream with silence and waits until
 * the playback head reaches the frames written. It then marks playback finished, steps level down
 * and calls the finish listener.
 */
package app.ui;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.PlaybackParams;

import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class PcmPlayer {
    public final Function1 levelListener;
    public boolean needsReset;
    public volatile boolean paused;
    public final VisualizerState tracker;
    public final WorkerTask finishListener;
    public final LinkedBlockingQueue pending;
    public final AtomicInteger pendingWrites;
    public final Object lock;
    public final int minLevel;
    public int level;
    public boolean keepLevel;
    public boolean started;
    public boolean finishing;
    public long framesWritten;
    public volatile boolean playing;
    public volatile boolean active;
    public volatile int generation;
    public final ArrayDeque buffer;
    public final AudioTrack track;

    public PcmPlayer(int sessionId, float speed, int minLevel, Function1 onLevel, WorkerTask finishListener) {
        this.minLevel = minLevel;
        this.levelListener = onLevel;
        this.finishListener = finishListener;
        this.pending = new LinkedBlockingQueue<>();
        this.pendingWrites = new AtomicInteger();
        this.lock = new Object();
        this.level = minLevel;
        this.needsReset = true;
        this.active = true;
        // 24 kHz mono 16-bit PCM
        AudioFormat format = new AudioFormat.Builder().setSampleRate(24000).setChannelMask(4).setEncoding(2).build();
        // The buffer is at least 9600 bytes. At 24000 samples per second of 2 bytes each, that is
        // 200 ms of audio.
        int minBufferSize = AudioTrack.getMinBufferSize(24000, 4, 2);
        AudioTrack audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(2).setContentType(1).build())
                .setAudioFormat(format).setBufferSizeInBytes(Math.max(minBufferSize, 9600)).setTransferMode(1)
                .setPerformanceMode(0).setSessionId(sessionId).build();
        // Playback params are set only for a speed other than 1, and pitch is held at 1.0 while
        // the speed changes.
        if (speed != 1.0f) {
            audioTrack.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(1.0f));
        }
        this.track = audioTrack;
        this.buffer = new ArrayDeque();
        this.tracker = new VisualizerState();
    }

    public final void drainAndFinish(int gen) throws InterruptedException {
        // 300 ms of silence so the tail of the last chunk is played out
        byte[] silence = new byte[14400];
        // The 14400 bytes come from 24000 samples per second times 2 bytes times 0.3 seconds.
        writeBytes(silence, gen);
        // Polls every 20 ms while the head is behind. It stops waiting early if reset changes the
        // generation, the player goes inactive, playback stops, or new data arrives in pending.
        while (this.active && gen == this.generation && this.playing && this.pending.isEmpty() && hasPendingFrames()) {
            Thread.sleep(20L);
        }
        // The same checks are repeated so that a reset or new data during the wait skips the
        // finish step. Unless keepLevel is set, level drops by 100 but not below minLevel: with
        // minLevel 200, 350 becomes 250 and 250 becomes 200. keepLevel is then cleared for the
        // next run.
        if (this.active && gen == this.generation && this.playing && this.pending.isEmpty()) {
            this.playing = false;
            this.started = false;
            this.needsReset = true;
            if (!this.keepLevel) {
                this.level = Math.max(this.minLevel, this.level - 100);
            }
            this.keepLevel = false;
            this.finishListener.invoke();
        }
    }

    public final boolean hasPendingFrames() {
        boolean z;
        synchronized (this.lock) {
            // The head position is masked to an unsigned 32-bit value, so a wrapped negative int
            // still compares correctly with the long frame count.
            if (this.framesWritten > (this.track.getPlaybackHeadPosition() & 4294967295L)) {
                z = true;
            } else {
                z = false;
            }
        }
        return z;
    }

    public final void reset() {
        synchronized (this.lock) {
            if (!this.active) {
                return;
            }
            // Incrementing generation makes writeBytes and drainAndFinish calls from the previous
            // run leave their loops. Because it happens under the lock, no write can land between
            // the flush and the restart.
            this.generation++;
            this.paused = false;
            this.playing = false;
            this.pending.clear();
            this.pendingWrites.set(0);
            this.buffer.clear();
            this.track.pause();
            this.track.flush();
            this.framesWritten = 0L;
            this.track.play();
        }
    }

    public final void writeBytes(byte[] data, int gen) throws InterruptedException {
        int offset = 0;
        while (this.active && offset < data.length && gen == this.generation) {
            int written = 0;
            synchronized (this.lock) {
                if (!this.paused && this.active && gen == this.generation) {
                    written = this.track.write(data, offset, data.length - offset, 1);
                    if (written > 0) {
                        // Each frame is 2 bytes of mono 16-bit audio, so writing 9600 bytes adds
                        // 4800 frames.
                        this.framesWritten += written / 2;
                    }
                }
            }
            if (written > 0) {
                offset += written;
            } else {
                // Nothing was written because the player is paused, the run is stale, or the track
                // took no bytes. The loop sleeps 5 ms and retries, and its condition ends it once
                // the generation changes or the player goes inactive.
                Thread.sleep(5L);
            }
        }
    }
}
