package l;

import kotlin.jvm.functions.Function2;

public interface p_2 extends Function2 {
    Object c(Object obj, Object obj2);

    default Object invoke(Object obj, Object obj2) {
        return c(obj, obj2);
    }
}
