package app.ui2;

/**
 * The marker of a lazy value not made yet.
 */
public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();
}
