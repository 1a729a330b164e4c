package l;

import kotlin.jvm.functions.Function1;

public interface l_2 extends Function1 {
    Object b(Object obj);

    default Object invoke(Object obj) {
        return b(obj);
    }
}
