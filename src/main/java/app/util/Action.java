package app.util;

import kotlin.jvm.functions.Function0;

public interface Action extends Function0 {
    Object call();

    default Object invoke() {
        return call();
    }
}
