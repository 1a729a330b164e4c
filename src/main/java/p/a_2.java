package p;

import java.util.Iterator;

/**
 * The ints from first to last, both included.
 */
public class a_2 implements Iterable<Integer> {
    public final int first;
    public final int last;

    public a_2(int first, int last) {
        this.first = first;
        this.last = last;
    }

    @Override
    public final Iterator<Integer> iterator() {
        return new b_2(first, last);
    }
}
