/*
 * Renders the character view off-screen under Robolectric's native graphics and compares raw ARGB
 * pixel arrays. kozi builds a view with a fixed clock and lays it out, settled snaps the pose onto
 * the mood's target with no cross-fade, and frame draws one bitmap, advancing time or not by
 * setting the previous frame's timestamp. The tests check that each mood paints a non-empty image
 * that differs from the previous mood, for both figures and both drawing paths. They also check
 * that talking, a speech source and a mood change alter the drawing or the pose.
 */
package com.zaltavik.mouta;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import app.ui.CharacterRenderer;
import app.ui.Mood;
import java.util.Arrays;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KoziViewTest {
    /**
     * Size used both for layout and for every bitmap, so each pixel array holds 240 × 320 = 76,800
     * ints.
     */
    static final int W = 240, H = 320;

    // Kozi with the clock at 0 and the gaze held, so that two of them move alike.
    static KoziView kozi(boolean girl, boolean sprites) {
        KoziView v = new KoziView(RuntimeEnvironment.getApplication(), null);
        v.setGirl(girl);
        // With the asset map cleared, the mood test labels the view as the vector case; with it
        // kept, as the sprite case.
        if (!sprites) v.state.assetMap = null;
        v.state.phase = 0f;
        v.state.elapsed = 60f;
        // Layout before the first draw gives the view its size; settled then draws it.
        v.layout(0, 0, W, H);
        settled(v);
        return v;
    }

    // One frame: tick moves the clock on by 0.1 s, else it stands still.
    static int[] frame(KoziView v, boolean tick) {
        // Long.MAX_VALUE as the previous timestamp is how a still frame is asked for; the other
        // branch dates the previous frame 200 ms back.
        v.lastFrameNanos = tick ? System.nanoTime() - 200_000_000L : Long.MAX_VALUE;
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int[] px = new int[W * H];
        b.getPixels(px, 0, W, 0, 0, W, H);
        return px;
    }

    // The pose the mood aims at, with no cross-fade.
    static int[] settled(KoziView v) {
        // The first draw lets the view work out targetValues for the current mood, which are then
        // copied over the live pose.
        frame(v, false);
        // Copies exactly 28 values, so both arrays must hold at least that many.
        System.arraycopy(v.state.targetValues, 0, v.state.poseValues, 0, 28);
        // Marks the cross-fade as finished, so the second draw shows the target pose itself.
        v.state.transitionProgress = 1f;
        return frame(v, false);
    }

    static int inked(int[] px) {
        int n = 0;
        // p >>> 24 is the alpha byte read unsigned, so any pixel that is not fully transparent
        // counts.
        for (int p : px) if (p >>> 24 != 0) n++;
        return n;
    }

    @Test
    public void everyMoodDrawsKoziDifferently() {
        // k picks the four cases: 0 boy with sprites, 1 girl with sprites, 2 boy vector, 3 girl
        // vector.
        for (int k = 0; k < 4; k++) {
            KoziView v = kozi(k % 2 == 1, k < 2);
            int[] last = null;
            for (Mood mood : Mood.values()) {
                v.setMood(mood);
                int[] px = settled(v);
                String what = mood + (k % 2 == 1 ? " girl" : " boy") + (k < 2 ? " sprites" : " vector");
                // At least a twentieth of the bitmap must be inked: 76,800 / 20 = 3,840 pixels.
                assertTrue(what + " draws nothing", inked(px) > W * H / 20);
                // For the first mood last is null and Arrays.equals(px, null) is false, so only
                // later moods are compared.
                assertFalse(what + " draws as the mood before", Arrays.equals(px, last));
                last = px;
            }
        }
    }

    @Test
    public void talkingMovesTheMouthAndPoseUpdatesMoveThePose() {
        KoziView quiet = kozi(false, true), talking = kozi(false, true), voiced = kozi(false, true);
        talking.setTalking(true);
        voiced.setSpeechSource((Function1<float[], Float>) shape -> {
            shape[0] = 1f;
            return 0.9f;
        });
        // All three views get the same four ticked frames, so any difference comes from talking or
        // the speech source.
        for (int i = 0; i < 4; i++) {
            frame(quiet, true);
            frame(talking, true);
            frame(voiced, true);
        }
        // A still frame of the quiet view is the baseline; the other two are also drawn still
        // before comparing.
        int[] still = frame(quiet, false);
        assertFalse("talking changes nothing", Arrays.equals(still, frame(talking, false)));
        assertFalse("the speech level changes nothing", Arrays.equals(still, frame(voiced, false)));

        CharacterRenderer s = quiet.state;
        quiet.setMood(Mood.SAD);
        // updatePose recomputes targetValues directly, without a draw.
        s.updatePose();
        // before holds the pose reached so far, measured later against the ANGRY target.
        float[] sad = s.targetValues.clone(), before = s.poseValues.clone();
        quiet.setMood(Mood.ANGRY);
        s.updatePose();
        assertFalse("the pose update ignores the mood", Arrays.equals(sad, s.targetValues));
        // One ticked frame must bring the pose closer to the new target than the snapshot was.
        frame(quiet, true);
        assertTrue("the pose does not move toward the mood", gap(s.poseValues, s.targetValues) < gap(before, s.targetValues));
    }

    /**
     * Sum of absolute differences over a's length; for {0, 1} and {1, 1} the gap is 1.
     */
    static float gap(float[] a, float[] b) {
        float d = 0;
        for (int i = 0; i < a.length; i++) d += Math.abs(a[i] - b[i]);
        return d;
    }
}
