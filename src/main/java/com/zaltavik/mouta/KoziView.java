/*
 * Animates a drawn character. Each onDraw measures the frame time and advances the shared
 * CharacterRenderer state: mouth level and shape, blinking, gaze, gestures and the pose springs.
 * It then passes a DrawContext holding the canvas to state.drawScene. Redraws continue via
 * postInvalidateOnAnimation while the view is visible and not in edit mode. setMood, setTalking,
 * setSpeechSource and the trigger methods only change fields that the next frame reads.
 */
package com.zaltavik.mouta;

import app.ui.ExamUtils;
import app.ui.CharacterRenderer;
import app.ui.OfferDialog;
import app.ui.Framing;
import app.ui.MenuClickListener;
import app.ui.Mood;
import app.ui.DrawContext;
import app.ui.ReplyHandler2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;


import java.util.List;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.Random;
import kotlin.ranges.RangesKt;

public final class KoziView extends View {

    public final CharacterRenderer state;
    public final DrawContext renderer;
    public long lastFrameNanos;
    public Function1 speechSource;
    public boolean attached;

    public KoziView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        // The flag handed to CharacterRenderer is OfferDialog.isFemaleVoice, forced to false in
        // the layout editor.
        boolean male = (!isInEditMode() && OfferDialog.isFemaleVoice(context)) ? true : false;
        this.state = new CharacterRenderer(male, (int) (System.nanoTime() % 1000));
        this.renderer = new DrawContext();
        if (Intrinsics.areEqual(getTag(), "bust")) {
            this.state.quality = Framing.BUST;
        }
        if (!isInEditMode()) {
            this.state.assetMap = new ReplyHandler2(6, context);
        }
        setContentDescription(context.getString(R.string.app_name));
        setOnClickListener(new MenuClickListener(this, 3));
    }

    public final void triggerWave() {
        // happyTime is reset even outside HAPPY, which restarts the 45 s idle count; the gesture
        // is only set in HAPPY.
        this.state.happyTime = 0.0f;
        if (this.state.mood == Mood.HAPPY) {
            this.state.happyGesture = 1;
            this.state.gestureTime = 0.0f;
        }
    }

    public final void triggerNod() {
        this.state.happyTime = 0.0f;
        if (this.state.mood == Mood.HAPPY) {
            this.state.happyGesture = 2;
            this.state.gestureTime = 0.0f;
        }
    }

    public final void updateGirlFromContext() {
        Context context = getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        boolean z = OfferDialog.isFemaleVoice(context);
        this.state.male = z;
    }

    public final boolean getGirl() {
        return this.state.male;
    }

    public final Mood getMood() {
        return this.state.mood;
    }

    public final Function1 getSpeechSource() {
        return this.speechSource;
    }

    public final boolean getTalking() {
        return this.state.hasFocus;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        long now = System.nanoTime();
        long lastFrameNanos = this.lastFrameNanos;
        // The first frame, and the first after becoming visible (lastFrameNanos is cleared then),
        // assumes 1/60 s instead of measuring a gap.
        float dt = lastFrameNanos == 0L ? 0.016666668f : (now - lastFrameNanos) / 1.0E9f;
        this.lastFrameNanos = now;
        Function1 amplitude = this.speechSource;
        CharacterRenderer state = this.state;
        // The speech source receives state.headAngles and returns a level. Without a source the
        // level is -1, which the code below treats as no live level.
        state.lastIndex = amplitude != null ? ((Number) amplitude.invoke(state.headAngles)).floatValue() : -1.0f;
        state.active = amplitude != null;
        // Clamping to 0–0.1 s keeps a stall from jumping timers and springs, and caps the substep
        // loop at about twelve steps.
        float dt2 = RangesKt.coerceIn(dt, 0.0f, 0.1f);
        float t = state.phase += dt2;
        state.wobble += dt2;
        state.gestureTime += dt2;
        // Without a live level, a mouth level is faked while talking.
        float energy = state.lastIndex;
        if (!(energy >= 0.0f)) {
            if (state.hasFocus) {
                // The negated test also catches NaN. The fake level pulses with |sin(9.3t)|,
                // scaled between 0.1 and 1.0, and drops to 15% while sin(0.9·phase) exceeds 0.85.
                float abs = Math.abs((float) Math.sin(t * 9.3f));
                energy = RangesKt.coerceIn(((float) Math.sin(state.phase * 2.3f) * 0.45f + 0.55f) * abs
                        * ((float) Math.sin(state.phase * 0.9f) > 0.85f ? 0.15f : 1.0f), 0.0f, 1.0f);
            } else {
                energy = 0.0f;
            }
        }
        float[] speeds = CharacterRenderer.bodySizes;
        float intensity = state.intensity;
        float riseRate = 20.0f;
        // Intensity rises toward the level at rate 30 but falls at rate 20.
        state.intensity = ExamUtils.smoothTowards(intensity, energy, energy > intensity ? 30.0f : 20.0f, dt2);
        float[] bodySpeed = state.torsoAngles;
        if (state.lastIndex >= 0.0f && state.active) {
            ArraysKt.copyInto(state.headAngles, bodySpeed, 0, 0, state.headAngles.length);
        } else if (state.hasFocus) {
            // Pseudo-random shape that changes with the talking rhythm
            int idx = (int) (state.phase * 9.3f / 3.1415927f) * 1103515245 + 12345 >>> 16;
            float[][] paths = CharacterRenderer.penPaths;
            ArraysKt.copyInto(paths[idx % paths.length], bodySpeed, 0, 0, paths[idx % paths.length].length);
        } else {
            bodySpeed[0] = 0.5f;
            bodySpeed[1] = 0.0f;
            bodySpeed[2] = 0.0f;
        }
        state.mouthOpen = ExamUtils.smoothTowards(state.mouthOpen, bodySpeed[0], 24.0f, dt2);
        state.mouthRound = ExamUtils.smoothTowards(state.mouthRound, bodySpeed[1], 18.0f, dt2);
        state.mouthWide = ExamUtils.smoothTowards(state.mouthWide, bodySpeed[2], 18.0f, dt2);
        float eyeColor = state.talkTime;
        float frameCount = state.level;
        state.talkTime = ExamUtils.smoothTowards(eyeColor, frameCount, !(frameCount > eyeColor) ? 5.0f : riseRate, dt2);
        // smileLevel holds at 1.4 while talkTime is above 0.1, then drops by 1 per second to 0.
        state.smileLevel = state.talkTime > 0.1f ? 1.4f : Math.max(0.0f, state.smileLevel - dt2);
        // Blinking: a negative frame waits for the delay, then the blink runs for 0.16s.
        float currentFrame = state.blinkTimer;
        Random random = state.rng;
        if (currentFrame < 0.0f) {
            if ((state.blinkInterval -= dt2) <= 0.0f) {
                state.blinkTimer = 0.0f;
            }
        } else if ((state.blinkTimer = currentFrame + dt2) >= 0.16f) {
            state.blinkTimer = -1.0f;
            // After each blink, there is a 20% chance of a 0.22 s gap; otherwise the pause lasts
            // 1.8 to 5.2 s.
            state.blinkInterval = random.nextFloat() < 0.2f ? 0.22f : random.nextFloat() * 3.4f + 1.8f;
        }
        float frame = state.blinkTimer;
        // Eyes are fully open at 0 and 0.16 s and closed at the 0.08 s midpoint.
        state.eyeOpenness = frame >= 0.0f ? 1.0f - (float) Math.sin(frame * 3.1415927f / 0.16f) : 1.0f;
        if ((state.elapsed -= dt2) <= 0.0f) {
            // When the countdown ends, gaze recentres 40% of the time or else picks x in ±0.7 and
            // y in ±0.35. The next change comes after 1.1 to 3.7 s.
            if (random.nextFloat() < 0.4f) {
                state.lookX = 0.0f;
                state.lookY = 0.0f;
            } else {
                state.lookX = (random.nextFloat() * 2.0f - 1.0f) * 0.7f;
                state.lookY = (random.nextFloat() * 2.0f - 1.0f) * 0.35f;
            }
            state.elapsed = random.nextFloat() * 2.6f + 1.1f;
        }
        Mood mood = state.mood;
        float idleTime;
        if (mood == Mood.HAPPY && state.intensity < 0.04f && !state.hasFocus && state.talkTime < 0.08f) {
            idleTime = state.happyTime + dt2;
        } else {
            idleTime = 0.0f;
        }
        state.happyTime = idleTime;
        if (idleTime > 45.0f) {
            state.happyTime = 0.0f;
            state.happyGesture = 1;
            state.gestureTime = 0.0f;
        }
        if (mood == Mood.HAPPY && !state.isCheerful()) {
            int blinkState = state.happyGesture;
            float hold = 0.0f;
            // Gestures 1 to 4 last 2.3, 1.15, 1.9 and 2.2 s, and any other nonzero value ends on
            // the next positive gestureTime. The next gesture then follows after 3.5 to 8 s.
            if (blinkState == 1) {
                hold = 2.3f;
            } else if (blinkState == 2) {
                hold = 1.15f;
            } else if (blinkState == 3) {
                hold = 1.9f;
            } else if (blinkState == 4) {
                hold = 2.2f;
            }
            if (blinkState != 0 && state.gestureTime > hold) {
                state.happyGesture = 0;
                state.gestureTime = 0.0f;
                state.nextGestureTime = random.nextFloat() * 4.5f + 3.5f;
            } else if (blinkState == 0 && state.gestureTime > state.nextGestureTime) {
                List options = CollectionsKt.listOf(new Integer[]{1, 2, 3, 4, 4});
                int bits;
                int randomIndex;
                // Draws whose block of five would pass Integer.MAX_VALUE are redrawn, so each slot
                // is equally likely and gesture 4 comes up 40% of the time.
                do {
                    bits = random.nextInt() >>> 1;
                    randomIndex = bits % 5;
                } while (bits - randomIndex + 4 < 0);
                state.happyGesture = ((Number) options.get(randomIndex)).intValue();
                state.gestureTime = 0.0f;
            }
        }
        if (state.mood == Mood.TALK) {
            // Cycles 1, 2, 0 every 1.9 s of wobble, which setMood resets.
            state.talkGesture = (((int) (state.wobble / 1.9f)) + 1) % 3;
        }
        state.updatePose();
        // Fixed 1/120s substeps: plain smoothing or a damped spring per channel.
        for (float remaining = dt2; remaining > 0.0f; remaining -= 0.008333334f) {
            float h = Math.min(remaining, 0.008333334f);
            for (int i2 = 0; i2 < 28; i2++) {
                // A kind of zero or less means plain smoothing at rate bodySizes[i]. A positive
                // kind is a spring stiffness whose damping ratio is bodyScales[i].
                float kind = CharacterRenderer.bodyAngles[i2];
                float[] targetI = state.targetValues;
                if (kind <= 0.0f) {
                    float[] amount = state.poseValues;
                    amount[i2] = ExamUtils.smoothTowards(amount[i2], targetI[i2], CharacterRenderer.bodySizes[i2], h);
                } else {
                    float[] vel = state.scratchHeightValues;
                    float a = (targetI[i2] - state.poseValues[i2]) * kind - ((CharacterRenderer.bodyScales[i2] * 2.0f) * ((float) Math.sqrt(kind))) * state.scratchHeightValues[i2];
                    // Velocity is updated first, and the position step reads the new velocity
                    // (semi-implicit Euler).
                    vel[i2] = state.scratchHeightValues[i2] + (a * h);
                    float[] amount2 = state.poseValues;
                    amount2[i2] = amount2[i2] + (state.scratchHeightValues[i2] * h);
                }
            }
        }
        float[] vel6 = state.scratchHeightValues;
        float[] pose = state.poseValues;
        state.armPosition = RangesKt.coerceIn(vel6[0] * -0.035f, -8.0f, 8.0f);
        state.transitionProgress = Math.min(1.0f, 4.0f * dt2 + state.transitionProgress);
        // Sway velocity is channel 0's change per second. It drives the tilt spring (stiffness 70,
        // damping 7), whose angle is clamped to ±25.
        float swayVelocity = dt2 > 0.0f ? (pose[0] - state.swingTarget) / dt2 : 0.0f;
        state.swingTarget = pose[0];
        float lean = pose[4] * 0.9f;
        float targetTilt = pose[1] * 1.6f + lean - vel6[26] * 0.6f;
        float tiltVelocity = state.swingVelocity;
        float tiltAngle = state.swing;
        // Damped spring pulling the tilt toward the body's lean
        state.swingVelocity = (swayVelocity * 0.9f + ((targetTilt - tiltAngle) * 70.0f - 7.0f * tiltVelocity)) * dt2 + tiltVelocity;
        state.swing = RangesKt.coerceIn(state.swingVelocity * dt2 + tiltAngle, -25.0f, 25.0f);
        DrawContext r = this.renderer;
        r.getClass();
        r.canvas = canvas;
        state.drawScene(r, getWidth(), getHeight());
        if (this.attached && !isInEditMode()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        this.attached = isVisible;
        if (isVisible) {
            this.lastFrameNanos = 0L;
            postInvalidateOnAnimation();
        }
    }

    public final void setGirl(boolean z) {
        this.state.male = z;
    }

    public final void setMood(Mood value) {
        Intrinsics.checkNotNullParameter(value, "value");
        CharacterRenderer state = this.state;
        state.getClass();
        // Only a real change resets wobble and the idle count; leaving HAPPY also cancels a
        // running gesture.
        if (state.mood != value) {
            state.mood = value;
            state.wobble = 0.0f;
            state.happyTime = 0.0f;
            if (value != Mood.HAPPY) {
                state.happyGesture = 0;
            }
        }
    }

    public final void setSpeechSource(Function1 audio) {
        this.speechSource = audio;
    }

    public final void setTalking(boolean talking) {
        this.state.hasFocus = talking;
    }
    public static final int NO_FLAG;
    static {
        NO_FLAG = 0;
    }
}
