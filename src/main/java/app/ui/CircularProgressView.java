/*
 * Draws a ring gauge that shows a percentage, with a track, a coloured arc and the number in the
 * middle. The constructor clamps the target percent `i` to 0..100 and starts a 1.1 s decelerating
 * `ValueAnimator` from 0 to that value, which is handed to `AnimationValueListener` along with
 * this view. `onDraw` sizes everything from the smaller side of the view and renders the current
 * `progress` field. `i2` becomes the arc colour and is the only constructor value kept, apart from
 * the animator's target.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zaltavik.mouta.ExamActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class CircularProgressView extends View {
    public final int color;
    public float progress;
    public final Paint paint;
    public final RectF bounds;

    public CircularProgressView(ExamActivity examActivity, int i, int i2) {
        super(examActivity);
        this.color = i2;
        // Flag 1 is `Paint.ANTI_ALIAS_FLAG`, which smooths the ring edges and the text. The same
        // `Paint` is reconfigured for every shape drawn in `onDraw`.
        this.paint = new Paint(1);
        this.bounds = new RectF();
        // The clamp keeps the animated range within 0..100, so 130 animates to 100 and -5 stays at
        // 0.
        ValueAnimator valueAnimatorOfFloat = ValueAnimator.ofFloat(0.0f, RangesKt.coerceIn(i, 0, 100));
        valueAnimatorOfFloat.setDuration(1100L);
        valueAnimatorOfFloat.setInterpolator(new DecelerateInterpolator(1.5f));
        valueAnimatorOfFloat.addUpdateListener(new AnimationValueListener(this));
        valueAnimatorOfFloat.start();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float fMin = Math.min(getWidth(), getHeight());
        // The stroke is 11% of the smaller side. The radius subtracts one full stroke, so the
        // outer edge of the ring touches the view edge. For a 200 px view the stroke is 22, the
        // radius is 89, and 89 + 11 = 100.
        float f = 0.11f * fMin;
        float f2 = (fMin - f) / 2.0f;
        float width2 = getWidth() / 2.0f;
        float height2 = getHeight() / 2.0f;
        Paint paint = this.paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(-1185800);
        // The full grey track circle is drawn first so the coloured arc is painted over it.
        canvas.drawCircle(width2, height2, f2, paint);
        paint.setColor(this.color);
        RectF rectF = this.bounds;
        rectF.set(width2 - f2, height2 - f2, width2 + f2, height2 + f2);
        // The arc starts at -90°, which is 12 o'clock, and sweeps 3.6° per percent, so 25 gives a
        // 90° sweep.
        canvas.drawArc(rectF, -90.0f, (360.0f * this.progress) / 100.0f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(-14806216);
        paint.setTextSize(0.27f * fMin);
        float progress = this.progress;
        // The check throws for a NaN `progress` instead of letting it be rounded.
        if (Float.isNaN(progress)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Moving the baseline 0.3 × text size below the centre roughly centres the digits
        // vertically.
        canvas.drawText(String.valueOf(Math.round(progress)), width2, paint.getTextSize() * 0.3f + height2, paint);
        paint.setTextSize(fMin * 0.12f);
        paint.setColor(-10791824);
        // The smaller "%" sign sits a quarter of the smaller side below the centre, under the
        // number.
        canvas.drawText("%", width2, fMin * 0.25f + height2, paint);
    }
}
