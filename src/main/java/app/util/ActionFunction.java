package app.util;

import kotlin.jvm.functions.Function1;

public interface ActionFunction extends Function1 {
    Object apply(Object obj);

    default Object invoke(Object obj) {
        return apply(obj);
    }
}
