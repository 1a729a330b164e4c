package app.ui;

/**
 * Like Insets with a fifth value. All fields are final, so a change needs a new instance.
 */
public final class ExtendedInsets {
    public final float first;
    public final float second;
    public final float third;
    public final float fourth;
    public final float fifth;

    public ExtendedInsets(float first, float second, float third, float fourth, float fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
