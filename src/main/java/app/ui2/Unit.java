package app.ui2;

/**
 * Holds kotlin's Unit under the app's names, and the marker of a lazy value not made yet.
 */
public final class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;
    public static final kotlin.Unit c = INSTANCE;
    public static final Unit UNINITIALIZED = new Unit();
}
