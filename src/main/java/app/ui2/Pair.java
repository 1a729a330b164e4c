/*
 * Holds two values with value-based equality. equals compares both members through
 * Intrinsics.areEqual, so two nulls compare equal.
 */
package app.ui2;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {
    public final A first;
    public final B second;

    public Pair(A a, B b) {
        this.first = a;
        this.second = b;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair this_ = (Pair) obj;
        if (!Intrinsics.areEqual(this.first, this_.first)) {
            return false;
        }
        return Intrinsics.areEqual(this.second, this_.second);
    }

    public int hashCode() {
        Object a = this.first;
        int i = 0;
        // The hash is first's hash times 31 plus second's, with null counting as 0. For example,
        // hashes 1 and 2 give 1 * 31 + 2 = 33, and a null first gives just second's hash.
        int iHashCode = (a == null ? 0 : a.hashCode()) * 31;
        Object b = this.second;
        if (b != null) {
            i = b.hashCode();
        }
        return iHashCode + i;
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
