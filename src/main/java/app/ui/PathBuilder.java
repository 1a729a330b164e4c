/*
 * Records a path as a flat float array of command codes followed by their coordinates, so it can
 * be replayed later. moveTo, lineTo, quadTo, cubicTo and close each append one command. addRect,
 * addRoundRect and addOval compose closed shapes from those commands, and append grows the storage
 * as needed.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class PathBuilder {

    // Command stream: 0 move, 1 line, 2 quad, 3 cubic, 4 close, each followed by its coordinates
    public Object data;
    /**
     * Count of floats written so far, which is also the index of the next free slot.
     */
    public int length;

    public PathBuilder(int i) {
    }

    public PathBuilder() {
        this.data = new float[128];
    }

    public final void close() {
        append(4.0f);
    }

    public final void cubicTo(float f, float f2, float f3, float f4, float f5, float f6) {
        append(3.0f);
        append(f);
        append(f2);
        append(f3);
        append(f4);
        append(f5);
        append(f6);
    }

    public final boolean hasRemaining() {
        return this.length < ((ArrayList) this.data).size();
    }

    public final void lineTo(float f, float f2) {
        append(1.0f);
        append(f);
        append(f2);
    }

    public final void moveTo(float f, float f2) {
        append(0.0f);
        append(f);
        append(f2);
    }

    // Ellipse around (f, f2) with radii f3 and f4, approximated by four cubic curves
    public final void addOval(float f, float f2, float f3, float f4) {
        // 0.5523 times each radius is the control-point distance that makes a cubic closely follow
        // a quarter ellipse.
        float f5 = f3 * 0.5523f;
        float f6 = f4 * 0.5523f;
        float f8 = f - f3;
        float f9 = f2 - f4;
        float f10 = f + f3;
        float f11 = f2 + f4;
        // Starts at the top point, visits the right, bottom and left extremes, then returns to the
        // top.
        moveTo(f, f9);
        cubicTo(f + f5, f9, f10, f2 - f6, f10, f2);
        cubicTo(f10, f2 + f6, f + f5, f11, f, f11);
        cubicTo(f - f5, f11, f8, f2 + f6, f8, f2);
        cubicTo(f8, f2 - f6, f - f5, f9, f, f9);
        append(4.0f);
    }

    public final void append(float f) {
        int i = this.length;
        Object obj = this.data;
        // When the array is full it doubles, for example from 128 to 256 floats, so appends cost
        // amortised constant time.
        if (i == ((float[]) obj).length) {
            float[] copyOf = Arrays.copyOf((float[]) obj, i * 2);
            Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
            this.data = copyOf;
        }
        Object obj2 = this.data;
        int i2 = this.length;
        this.length = i2 + 1;
        ((float[]) obj2)[i2] = f;
    }

    public final void quadTo(float f, float f2, float f3, float f4) {
        append(2.0f);
        append(f);
        append(f2);
        append(f3);
        append(f4);
    }

    public final void addRect(float f, float f2, float f3, float f4) {
        moveTo(f, f2);
        lineTo(f3, f2);
        lineTo(f3, f4);
        lineTo(f, f4);
        append(4.0f);
    }

    public final void addRoundRect(float f, float f2, float f3, float f4, float f5) {
        // The corner radius is clamped to half the width and half the height. For example, a 40 by
        // 20 rect with radius 15 uses a radius of 10.
        float min = Math.min(f5, Math.min((f3 - f) / 2, (f4 - f2) / 2));
        moveTo(f + min, f2);
        lineTo(f3 - min, f2);
        float f6 = f2 + min;
        // Each corner is a quadratic curve whose control point is the rectangle's own corner.
        quadTo(f3, f2, f3, f6);
        float f7 = f4 - min;
        lineTo(f3, f7);
        quadTo(f3, f4, f3 - min, f4);
        lineTo(f + min, f4);
        quadTo(f, f4, f, f7);
        lineTo(f, f6);
        quadTo(f, f2, f + min, f2);
        append(4.0f);
    }
}
