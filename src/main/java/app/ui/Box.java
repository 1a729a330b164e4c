package app.ui;

/** An eye ellipse: centre (left, top), radii (right, bottom) and side (radius, -1 or 1). */
public final class Box extends ExtendedInsets {
    public Box(float centerX, float centerY, float radiusX, float radiusY, float side) {
        super(centerX, centerY, radiusX, radiusY, side);
    }
}
