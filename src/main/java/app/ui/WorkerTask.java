/*
 * A Function0 that, by kind, performs a small action on a session or view, or runs a PcmPlayer's
 * playback worker loop. The loop takes queued PCM chunks and holds back output until enough audio
 * is buffered. It splits each chunk into frames of up to 960 bytes and analyses each with a
 * windowed FFT into VisualizerState. It then appends time-stamped PlaybackChunk records to the
 * player's buffer and writes the audio. A generation counter, changed elsewhere, marks a restart.
 * The loop resets its gate on that change and adds records only if the generation still matches,
 * under player.lock.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.zaltavik.mouta.DialogActivity;
import com.zaltavik.mouta.MainActivity;
import com.zaltavik.mouta.PartnerActivity;

import kotlin.ranges.RangesKt;
import okhttp3.WebSocket;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class WorkerTask implements Function0 {
    public final int kind;
    public final Object target;

    public WorkerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    WebSocket socketClient = ((VoiceSession) this.target).webSocket;
                    if (socketClient != null) {
                        // Sends the fixed JSON text type played. Without a socket this does
                        // nothing.
                        socketClient.send("{\"type\":\"played\"}");
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    DialogActivity dialogActivity = (DialogActivity) this.target;
                    // stopPractice is called only when a practice role is set.
                    if (dialogActivity.practiceRole != null) {
                        dialogActivity.stopPractice();
                    }
                    return Unit.INSTANCE;
                }
                case 2:
                    ((TextView) this.target).setVisibility(View.VISIBLE);
                    return Unit.INSTANCE;
                case 3: {
                    MainActivity mainActivity = (MainActivity) this.target;
                    VoiceSession voiceSession = mainActivity.conversation;
                    if (voiceSession != null) {
                        // Listening is cleared even when no conversation exists.
                        voiceSession.stop();
                    }
                    mainActivity.setListening(false);
                    return Unit.INSTANCE;
                }
                case 4: {
                    List list = PartnerActivity.levels;
                    ((kotlin.jvm.functions.Function0) this.target).invoke();
                    return Unit.INSTANCE;
                }
                default: {
                    // Playback worker: feeds queued PCM to the player and records per-frame visual features.
                    PcmPlayer pcmPlayer = (PcmPlayer) this.target;
                    // This snapshot lets the loop detect a restart: whenever generation differs,
                    // the buffering gate is re-armed and finishing and keepLevel are cleared.
                    int generation = pcmPlayer.generation;
                    while (pcmPlayer.active) {
                        int current = pcmPlayer.generation;
                        if (current != generation) {
                            generation = current;
                            pcmPlayer.needsReset = true;
                            pcmPlayer.finishing = false;
                            pcmPlayer.keepLevel = false;
                        }
                        if (pcmPlayer.needsReset) {
                            // The gate stays closed while fewer than level*48 bytes are pending,
                            // unless playback is already running with any data pending. Level 1000
                            // needs 48000 bytes from idle. While waiting it either finishes a
                            // drain or sleeps 10 ms.
                            if (pcmPlayer.pendingWrites.get() < pcmPlayer.level * 48 && (!pcmPlayer.playing || pcmPlayer.pendingWrites.get() <= 0)) {
                                if (pcmPlayer.playing && pcmPlayer.finishing) {
                                    pcmPlayer.drainAndFinish(current);
                                } else {
                                    Thread.sleep(10L);
                                }
                                continue;
                            }
                            // Opening the gate sets finishing, so a later underrun inside the gate
                            // calls drainAndFinish.
                            pcmPlayer.needsReset = false;
                            pcmPlayer.finishing = true;
                        }
                        // The 20 ms timeout brings the loop back regularly to recheck active and
                        // generation when the queue is empty.
                        byte[] chunk = (byte[]) pcmPlayer.pending.poll(20L, TimeUnit.MILLISECONDS);
                        if (chunk == null) {
                            if (pcmPlayer.playing) {
                                pcmPlayer.drainAndFinish(current);
                            } else if (!pcmPlayer.hasPendingFrames() && !pcmPlayer.paused) {
                                pcmPlayer.keepLevel = true;
                                pcmPlayer.level = Math.min(5000, pcmPlayer.level + 700);
                                pcmPlayer.needsReset = true;
                            }
                        } else {
                            // pendingWrites is reduced as soon as a chunk leaves the queue, before
                            // it is analysed or written.
                            pcmPlayer.pendingWrites.addAndGet(-chunk.length);
                            pcmPlayer.levelListener.invoke(ExamUtils.rms(chunk, chunk.length, 0) / 9000.0f);
                            // Analysis runs only if no restart happened since this pass began.
                            // Otherwise the chunk goes straight to writeBytes.
                            if (current == pcmPlayer.generation) {
                                int length = chunk.length;
                                ArrayList frames = new ArrayList<>((length / 960) + 1);
                                int frameBytes;
                                for (int offset = 0; offset < length; offset += frameBytes) {
                                    // Full frames are 960 bytes, or 480 samples. The last frame of
                                    // a chunk may be shorter.
                                    frameBytes = Math.min(960, length - offset);
                                    VisualizerState tracker = pcmPlayer.tracker;
                                    int sampleCount = Math.min(frameBytes / 2, 512);
                                    // Frames under 64 samples (128 bytes) skip analysis, and their
                                    // features are zeroed.
                                    if (sampleCount >= 64) {
                                        double diffEnergy = 0.0d;
                                        float previous = 0.0f;
                                        double energy = 0.0d;
                                        for (int index = 0; index < sampleCount; index++) {
                                            int position = (index * 2) + offset;
                                            // Samples are signed little-endian 16-bit values. The
                                            // short cast restores the sign.
                                            float sample = (short) ((chunk[position] & 255) | (chunk[position + 1] << 8));
                                            if (index > 0) {
                                                float difference = sample - previous;
                                                // diffEnergy sums squared differences between
                                                // neighbouring samples. Compared with energy, it
                                                // measures how noisy rather than tonal the frame is.
                                                diffEnergy += difference * difference;
                                            }
                                            energy += sample * sample;
                                            // Hann window
                                            tracker.waveform[index] = (0.5f - (((float) Math.cos((index * 6.2831855f) / (sampleCount - 1))) * 0.5f)) * sample;
                                            tracker.spectrum[index] = 0.0f;
                                            previous = sample;
                                        }
                                        // Slots 480 to 511 of a full frame are zero-padded, giving
                                        // the FFT 512 real inputs with zero imaginary parts.
                                        for (int index = sampleCount; index < 512; index++) {
                                            tracker.waveform[index] = 0.0f;
                                            tracker.spectrum[index] = 0.0f;
                                        }
                                        float rmsLevel = (float) Math.sqrt(energy / sampleCount);
                                        // Frames with an RMS under 60 count as silence. The FFT is
                                        // skipped and all three features become 0.
                                        if (rmsLevel < 60.0f) {
                                            tracker.rms = 0.0f;
                                            tracker.peakLevel = 0.0f;
                                            tracker.gain = 0.0f;
                                        } else {
                                            // roughness is the RMS of sample differences divided
                                            // by the RMS of the samples themselves.
                                            float roughness = (float) Math.sqrt(diffEnergy / (sampleCount - 1)) / rmsLevel;
                                            float[] real = tracker.waveform;
                                            float[] imaginary = tracker.spectrum;
                                            int size = real.length;
                                            // In-place radix-2 FFT: bit-reversal permutation first.
                                            int reversed = 0;
                                            // reversed is stepped as a bit-reversed counter.
                                            // Swapping only when index < reversed exchanges each
                                            // pair once. The permutation assumes size is a power
                                            // of two.
                                            for (int index = 1; index < size; index++) {
                                                int bit = size >> 1;
                                                for (int overlap = reversed & bit; overlap != 0; overlap = bit & reversed) {
                                                    reversed ^= overlap;
                                                    bit >>= 1;
                                                }
                                                reversed ^= bit;
                                                if (index < reversed) {
                                                    float swapReal = real[index];
                                                    real[index] = real[reversed];
                                                    real[reversed] = swapReal;
                                                    float swapImaginary = imaginary[index];
                                                    imaginary[index] = imaginary[reversed];
                                                    imaginary[reversed] = swapImaginary;
                                                }
                                            }
                                            // Butterfly stages double span from 2 to size. The
                                            // twiddle factor is rotated by e^(-2*pi*i/span) at
                                            // each k instead of calling cos and sin every time.
                                            for (int span = 2; span <= size; span <<= 1) {
                                                double angle = (-6.283185307179586d) / span;
                                                float stepReal = (float) Math.cos(angle);
                                                float stepImaginary = (float) Math.sin(angle);
                                                for (int start = 0; start < size; start += span) {
                                                    int half = span / 2;
                                                    float twiddleReal = 1.0f;
                                                    float twiddleImaginary = 0.0f;
                                                    for (int k = 0; k < half; k++) {
                                                        int top = start + k;
                                                        int bottom = top + half;
                                                        float bottomReal = real[bottom];
                                                        float bottomImaginary = imaginary[bottom];
                                                        float productReal = (bottomReal * twiddleReal) - (bottomImaginary * twiddleImaginary);
                                                        float productImaginary = (bottomImaginary * twiddleReal) + (bottomReal * twiddleImaginary);
                                                        real[bottom] = real[top] - productReal;
                                                        imaginary[bottom] = imaginary[top] - productImaginary;
                                                        real[top] = real[top] + productReal;
                                                        imaginary[top] = imaginary[top] + productImaginary;
                                                        float nextReal = (twiddleReal * stepReal) - (twiddleImaginary * stepImaginary);
                                                        twiddleImaginary = (twiddleImaginary * stepReal) + (twiddleReal * stepImaginary);
                                                        twiddleReal = nextReal;
                                                    }
                                                }
                                            }
                                            // 24000 / 512 gives 46.875 Hz per bin. Bin 5, for
                                            // example, is about 234 Hz.
                                            float binWidth = (float) 24000 / 512;
                                            float weightedFrequency = 0.0f;
                                            // Band sums start at 0.001 so the ratio and log10
                                            // below never divide by or take the log of zero.
                                            float lowEnergy = 0.001f;
                                            float highEnergy = 0.001f;
                                            float voiceEnergy = 0.001f;
                                            // Bins 1 to 255 skip the DC bin and the upper half,
                                            // which mirrors the lower half for real input.
                                            for (int bin = 1; bin < 256; bin++) {
                                                float frequency = bin * binWidth;
                                                float power = (imaginary[bin] * imaginary[bin]) + (real[bin] * real[bin]);
                                                // The low band is 200 to 1000 Hz and the high band
                                                // 1600 to 4000 Hz. A separate 200 to 1100 Hz band
                                                // feeds the centroid.
                                                if (frequency >= 200.0f && frequency < 1000.0f) {
                                                    lowEnergy += power;
                                                }
                                                if (frequency >= 1600.0f && frequency < 4000.0f) {
                                                    highEnergy += power;
                                                }
                                                if (frequency >= 200.0f && frequency < 1100.0f) {
                                                    voiceEnergy += power;
                                                    weightedFrequency = (frequency * power) + weightedFrequency;
                                                }
                                            }
                                            float centroid = weightedFrequency / voiceEnergy;
                                            // tilt is the high-to-low band energy ratio in dB.
                                            // High energy at one hundredth of low gives -20.
                                            float tilt = ((float) Math.log10(highEnergy / lowEnergy)) * 10.0f;
                                            // Roughness maps linearly from 0.35 to 0 and 0.75 to
                                            // 1, then is eased as 3r^2 - 2r^3. A ratio of 0.5
                                            // stays at 0.5.
                                            float roughnessRatio = RangesKt.coerceIn((roughness - 0.35f) / 0.4f, 0.0f, 1.0f);
                                            // Smoothstep of the ratio
                                            float noisiness = (3.0f - roughnessRatio * 2.0f) * (roughnessRatio * roughnessRatio);
                                            // floorDb moves 0.7% toward tilt per frame, only on
                                            // loud (RMS over 1500) and tonal (noisiness under 0.2)
                                            // frames, and stays within -34 to -18 dB.
                                            if (rmsLevel > 1500.0f && noisiness < 0.2f) {
                                                float floorDb = tracker.floorDb;
                                                tracker.floorDb = RangesKt.coerceIn(((tilt - floorDb) * 0.007f) + floorDb, -34.0f, -18.0f);
                                            }
                                            // A centroid of 290 Hz maps to 0 and 720 Hz to 1,
                                            // eased the same way, giving brightness.
                                            float centroidRatio = RangesKt.coerceIn((centroid - 290.0f) / 430.0f, 0.0f, 1.0f);
                                            float brightness = (3.0f - centroidRatio * 2.0f) * (centroidRatio * centroidRatio);
                                            // dullness starts 5 dB below floorDb and reaches 1 at
                                            // 15 dB below it. With floorDb -26, a tilt of -41
                                            // gives 1.
                                            float dullness = RangesKt.coerceIn((tracker.floorDb - 5.0f - tilt) / 10.0f, 0.0f, 1.0f);
                                            // The tilt factor ramps from 0 at floorDb - 4 to 1 at
                                            // floorDb + 4. The result is weakened as brightness
                                            // rises.
                                            float sharpness = (1.0f - brightness) * RangesKt.coerceIn((tilt - tracker.floorDb + 4.0f) / 8.0f, 0.0f, 1.0f);
                                            float tonality = 1.0f - noisiness;
                                            // The three mixed features are stored in the rms,
                                            // peakLevel and gain fields. Each is weighted by
                                            // tonality, so noisy frames score lower.
                                            tracker.rms = 0.12f * noisiness + brightness * tonality;
                                            tracker.peakLevel = dullness * tonality;
                                            tracker.gain = (1.0f - noisiness * 0.5f) * sharpness;
                                        }
                                    } else {
                                        tracker.rms = 0.0f;
                                        tracker.peakLevel = 0.0f;
                                        tracker.gain = 0.0f;
                                    }
                                    // Byte length is stored as a float here. It is halved to a
                                    // sample count when timestamps are assigned.
                                    float frameLength = frameBytes;
                                    // Frame loudness is scaled by 1/5500 and capped at 1.
                                    float amplitude = ExamUtils.rms(chunk, frameBytes, offset) / 5500.0f;
                                    if (amplitude > 1.0f) {
                                        amplitude = 1.0f;
                                    }
                                    float[] frame = new float[5];
                                    frame[0] = frameLength;
                                    frame[1] = amplitude;
                                    VisualizerState state = pcmPlayer.tracker;
                                    frame[2] = state.rms;
                                    frame[3] = state.peakLevel;
                                    frame[4] = state.gain;
                                    frames.add(frame);
                                }
                                // Generation is checked again under the lock because a restart can
                                // happen during analysis. Stale records are then dropped instead
                                // of being added to the buffer.
                                synchronized (pcmPlayer.lock) {
                                    if (current == pcmPlayer.generation) {
                                        long start = pcmPlayer.framesWritten;
                                        Iterator it = frames.iterator();
                                        while (it.hasNext()) {
                                            float[] next = (float[]) it.next();
                                            // Records run back to back from framesWritten, each
                                            // spanning frameBytes/2 samples. Starting at 10000,
                                            // frames of 960 and 400 bytes cover 10000 to 10480 and
                                            // 10480 to 10680.
                                            long end = start + (((long) next[0]) >> 1);
                                            pcmPlayer.buffer.addLast(new PlaybackChunk(start, end, next[1], next[2], next[3], next[4]));
                                            start = end;
                                        }
                                        // Only the newest 3000 records are kept. The oldest are
                                        // removed first.
                                        while (pcmPlayer.buffer.size() > 3000) {
                                            pcmPlayer.buffer.removeFirst();
                                        }
                                    }
                                }
                            }
                            // The chunk is always written, tagged with the generation this pass
                            // started with, even when analysis was skipped.
                            pcmPlayer.writeBytes(chunk, current);
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked exceptions without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable escapes
        // unwrapped. The RuntimeException return type allows throw rethrow(...) at the call site.
        throw (T) thrown;
    }
}
