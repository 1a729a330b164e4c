/*
 * Comparator for JSON objects that puts entries whose "present" flag is true before those where it
 * is false or missing.
 */
package app.ui;

import java.util.Comparator;

import org.json.JSONObject;

public final class PresentComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        Integer present2 = ((JSONObject) obj2).optBoolean("present") ? 1 : 0;
        Integer present1 = ((JSONObject) obj).optBoolean("present") ? 1 : 0;
        // Comparing `obj2`'s flag to `obj`'s gives a descending order. If `obj` is present and
        // `obj2` is not, `present2` = 0 and `present1` = 1, so 0.compareTo(1) is -1 and `obj`
        // sorts first.
        return present2 == present1 ? 0 : ((Comparable) present2).compareTo((Object) present1);
    }
}
