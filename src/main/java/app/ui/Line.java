package app.ui;

/** A brow segment from (left, top) to (right, bottom). */
public final class Line extends Insets {
    public Line(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
