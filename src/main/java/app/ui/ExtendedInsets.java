/*
 * Immutable holder for four edge values plus a corner radius, all floats, with no unit or range
 * enforced.
 */
package app.ui;

public class ExtendedInsets {
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;
    public final float radius;

    public ExtendedInsets(float left, float top, float right, float bottom, float radius) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.radius = radius;
    }
}
