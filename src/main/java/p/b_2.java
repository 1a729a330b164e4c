package p;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * c tells whether a() has another int to give.
 */
public final class b_2 implements Iterator<Integer> {
    public final int last;
    public boolean c;
    public int next;

    public b_2(int first, int last) {
        this.last = last;
        this.next = first;
        this.c = first <= last;
    }

    public final int a() {
        if (!c) {
            throw new NoSuchElementException();
        }
        int value = next;
        if (value == last) {
            c = false;
        } else {
            next++;
        }
        return value;
    }

    @Override
    public final boolean hasNext() {
        return c;
    }

    @Override
    public final Integer next() {
        return a();
    }
}
