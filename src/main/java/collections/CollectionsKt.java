package collections;

import app.ui2.Pair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/**
 * Kotlin's collection helpers under the names the app calls them by.
 */
public class CollectionsKt {
    public static final List EMPTY = kotlin.collections.CollectionsKt.emptyList();
    public static final List EMPTY_LIST = EMPTY;
    public static final List INSTANCE = EMPTY;
    public static final List a_3 = EMPTY;

    public static <T> List<T> listOf(T... elements) {
        return elements.length > 0 ? Arrays.asList(elements) : EMPTY;
    }

    public static <T> List<T> of(T[] elements) {
        return listOf(elements);
    }

    public static List v(Object[] elements) {
        return listOf(elements);
    }

    public static <T> List<T> asList(T... elements) {
        return Arrays.asList(elements);
    }

    public static List listOfNotNull(Object[] elements) {
        return ArraysKt.filterNotNull(elements);
    }

    public static List w(Object[] elements) {
        return listOfNotNull(elements);
    }

    public static <T> Set<T> setOf(T... elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }

    public static void throwIndexOverflow() {
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }

    public static void x() {
        throwIndexOverflow();
    }

    public static int u(List list) {
        return list.size() - 1;
    }

    /**
     * Only the separator is given: no prefix, postfix, limit or transform.
     */
    public static String joinToString(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Object truncated, int mask) {
        return kotlin.collections.CollectionsKt.joinToString(iterable, separator, "", "", -1, "...", null);
    }

    public static String D(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, Object truncated, int mask) {
        return joinToString(iterable, separator, prefix, postfix, truncated, mask);
    }

    public static String joinToString(byte[] bytes, Function1 transform) {
        return ArraysKt.joinToString(bytes, "", "", "", -1, "...", transform);
    }

    public static List A(Iterable iterable) {
        return kotlin.collections.CollectionsKt.distinct(iterable);
    }

    public static Object B(List list) {
        return kotlin.collections.CollectionsKt.first(list);
    }

    public static List E(Collection collection, Iterable elements) {
        return kotlin.collections.CollectionsKt.plus(collection, elements);
    }

    public static int y(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }

    public static int r(int expectedSize) {
        return expectedSize < 3 ? expectedSize + 1 : (int) (expectedSize / 0.75f + 1.0f);
    }

    public static void t(Pair[] pairs, Map map) {
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
    }

    public static Map s(Pair[] pairs) {
        LinkedHashMap map = new LinkedHashMap(r(pairs.length));
        t(pairs, map);
        return map;
    }

    public static Object getValue(Map map, Object key) {
        return kotlin.collections.MapsKt.getValue(map, key);
    }

    public static Object q(Map map, Object key) {
        return getValue(map, key);
    }

    public static void copyInto(float[] source, float[] destination) {
        System.arraycopy(source, 0, destination, 0, source.length);
    }

    public static void t(float[] source, float[] destination) {
        copyInto(source, destination);
    }

    public static void v(float[] array, float value) {
        Arrays.fill(array, value);
    }

    public static Integer w(int[] array) {
        return array.length == 0 ? null : array[0];
    }
}
