package util;

import java.io.Closeable;
import kotlin.jvm.functions.Function0;

public final class Closeables {
    public static void closeFinally(Closeable closeable, Throwable cause) {
        B.m_2.e(closeable, cause);
    }

    public static Thread runTask(String name, Function0 block) {
        return B.m_2.q(name, block);
    }
}
