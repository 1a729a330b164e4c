/*
 * Holds three values with value-based equality. equals compares first, second and third in that
 * order and stops at the first mismatch; any member may be null.
 */
package app.ui2;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Triple implements Serializable {
    public final Object first;
    public final Object second;
    public final Object third;

    public Triple(Object a, Object b, Object c) {
        this.first = a;
        this.second = b;
        this.third = c;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Triple)) {
            return false;
        }
        Triple this_ = (Triple) obj;
        if (!Intrinsics.areEqual(this.first, this_.first)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.second, this_.second)) {
            return false;
        }
        return Intrinsics.areEqual(this.third, this_.third);
    }

    public int hashCode() {
        Object a = this.first;
        int i = 0;
        int iHashCode = (a == null ? 0 : a.hashCode()) * 31;
        Object b = this.second;
        // Each step multiplies the running hash by 31 before adding the next member, with null
        // counting as 0. For example, hashes 1, 2 and 3 give (1 * 31 + 2) * 31 + 3 = 1026.
        int iHashCode2 = (iHashCode + (b == null ? 0 : b.hashCode())) * 31;
        Object c = this.third;
        if (c != null) {
            i = c.hashCode();
        }
        return iHashCode2 + i;
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ", " + this.third + ')';
    }
}
