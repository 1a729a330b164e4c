package B;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import kotlin.collections.SetsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;

/**
 * Kotlin's helpers for closing, clamping, small lists and sets, threads and ranges.
 */
public final class m_2 {
    public static void e(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    public static float f(float value, float minimum, float maximum) {
        return ranges.RangeUtils.coerceIn(value, minimum, maximum);
    }

    public static int g(int value, int minimum, int maximum) {
        return ranges.RangeUtils.coerceIn(value, minimum, maximum);
    }

    public static List k(Object element) {
        return Collections.singletonList(element);
    }

    public static Set o(Object[] elements) {
        return SetsKt.setOf(elements);
    }

    public static Thread q(String name, Function0 block) {
        return ThreadsKt.thread(true, false, null, name, -1, block);
    }

    public static p.a_2 t(int start, int end) {
        return ranges.RangeUtils.until(start, end);
    }
}
