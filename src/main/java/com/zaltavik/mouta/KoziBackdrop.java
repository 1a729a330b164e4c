/*
 * Paints five drifting soft colour blobs. Each frame derives their centres and radii from
 * blobPositions and the seconds since construction, and fills each with a radial gradient that
 * fades to transparent. While the view is visible, each frame schedules the next one 40 ms later,
 * and onVisibilityAggregated starts and stops that loop.
 */
package com.zaltavik.mouta;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;


import kotlin.internal.ProgressionUtilKt;
import kotlin.jvm.internal.Intrinsics;

public final class KoziBackdrop extends View {

    // Per blob: x, y, radius (relative) and drift speed.
    public static final float[] blobPositions = {
            0.10f, 0.16f, 0.42f, 0.35f,
            0.92f, 0.08f, 0.34f, 0.45f,
            0.86f, 0.52f, 0.46f, 0.28f,
            0.12f, 0.80f, 0.40f, 0.38f,
            0.55f, 1.02f, 0.44f, 0.30f,
    };
    /**
     * Colours are picked by blob number modulo 4, so the fifth blob reuses the first colour.
     */
    public static final int[] blobColors = {0x40C4B5FD, 0x33A78BFA, 0x30F0ABFC, 0x3399F6E4};

    public final Paint paint;
    public final long startNanos;
    public boolean visible;
    public KoziBackdrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        this.paint = new Paint(1);
        this.startNanos = System.nanoTime();
    }
    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float t = (System.nanoTime() - this.startNanos) / 1.0E9f;
        float w = getWidth();
        float h = getHeight();
        // Radii scale from the smaller of the width and three quarters of the height.
        float base = Math.min(w, 0.75f * h);
        // With 20 entries, the last blob starts at 16, so the loop visits indices 0, 4, 8, 12 and
        // 16.
        int last = ProgressionUtilKt.getProgressionLastElement(0, KoziBackdrop.blobPositions.length - 1, 4);
        if (last >= 0) {
            int index = 0;
            while (true) {
                int colorIndex = index / 4;
                float[] arr = KoziBackdrop.blobPositions;
                // Example: blob 0 has x = 0.10 + 0.06·sin(0.35t), staying between 4% and 16% of
                // the width. Adding the blob number as a phase keeps the blobs out of step.
                float cx = (arr[index] + ((float) Math.sin((arr[index + 3] * t) + colorIndex) * 0.06f)) * w;
                float cy = (arr[index + 1] + ((float) Math.cos((1.7f * colorIndex) + ((arr[index + 3] * t) * 0.8f)) * 0.04f)) * h;
                float radius = base * arr[index + 2] * (((float) Math.sin((t * 0.6f) + colorIndex) * 0.06f) + 1.0f);
                Paint paint = this.paint;
                // 0xFFFFFF has zero alpha, so each gradient fades from the blob colour to
                // transparent at the rim.
                paint.setShader(new RadialGradient(cx, cy, radius, KoziBackdrop.blobColors[colorIndex % 4], 0xFFFFFF, Shader.TileMode.CLAMP));
                canvas.drawCircle(cx, cy, radius, paint);
                if (index == last) {
                    break;
                }
                index += 4;
            }
        }
        if (this.visible) {
            postInvalidateDelayed(40L);
        }
    }
    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        this.visible = isVisible;
        if (isVisible) {
            invalidate();
        }
    }
}
