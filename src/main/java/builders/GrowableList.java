package builders;

import java.util.ArrayList;

/**
 * A list that is filled once and then marked read-only; length counts the elements added.
 */
public final class GrowableList extends ArrayList {
    public static final GrowableList EMPTY = new GrowableList(0);
    public boolean readOnly;
    public int length;

    public GrowableList(int capacity) {
        super(capacity);
    }

    @Override
    public final boolean add(Object element) {
        checkIsMutable();
        length++;
        return super.add(element);
    }

    public final void checkIsMutable() {
        if (readOnly) {
            throw new UnsupportedOperationException();
        }
    }
}
