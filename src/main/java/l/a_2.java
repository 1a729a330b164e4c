package l;

import kotlin.jvm.functions.Function0;

public interface a_2 extends Function0 {
    Object a();

    default Object invoke() {
        return a();
    }
}
