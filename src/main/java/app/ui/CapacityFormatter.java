package app.ui;

/**
 * Suffix of a key group in the admin key card: members then capacity, each after its separator.
 */
public final class CapacityFormatter {
    public static String format(int members, int capacity, String before, String between) {
        return before + members + between + capacity;
    }
}
