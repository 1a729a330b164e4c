package app.ui;

/**
 * Four final float values; changing one means creating a new instance.
 */
public final class Insets {
    public final float first;
    public final float second;
    public final float third;
    public final float fourth;

    public Insets(float first, float second, float third, float fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
