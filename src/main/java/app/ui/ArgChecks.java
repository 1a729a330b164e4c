package app.ui;

import kotlin.jvm.internal.Intrinsics;

public abstract class ArgChecks {
    public static String concatIntsWithText(int first, int second, String prefix, String separator) {
        StringBuilder builder = (new StringBuilder(prefix)).append(first).append(separator).append(second);
        return builder.toString();
    }

    public static String concatIntWithText(int value, String prefix) {
        StringBuilder builder = (new StringBuilder(prefix)).append(value);
        return builder.toString();
    }

    /**
     * A value of 0 is treated as null and throws a NullPointerException with a trimmed stack
     * trace.
     */
    public static void checkNotNull(int value) {
        if (value == 0) {
            NullPointerException exception = new NullPointerException();
            sanitizeStackTrace(exception, Intrinsics.class.getName());
            throw exception;
        }
    }

    /**
     * The message names the caller's class and method, which is the first frame after the
     * checker's frames.
     */
    public static void checkParameterNotNull(int value, String parameterName) {
        if (value == 0) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String checkerName = Intrinsics.class.getName();
            int index = 0;

            // Skip to the first frame of the checker class, then past it to the caller.
            while (!stackTrace[index].getClassName().equals(checkerName)) {
                ++index;
            }

            while (stackTrace[index].getClassName().equals(checkerName)) {
                ++index;
            }

            // This expects a checker frame on the current stack. Without one, the scan runs past
            // the array and throws ArrayIndexOutOfBoundsException.
            StackTraceElement caller = stackTrace[index];
            String message = "Parameter specified as non-null is null: method " + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + parameterName;
            NullPointerException exception = new NullPointerException(message);
            sanitizeStackTrace(exception, Intrinsics.class.getName());
            throw exception;
        }
    }

    /**
     * Drops the frames up to and including the last one of the named class.
     */
    private static <T extends Throwable> T sanitizeStackTrace(T throwable, String className) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int last = -1;
        for (int i = 0; i < stackTrace.length; i++) {
            if (className.equals(stackTrace[i].getClassName())) {
                last = i;
            }
        }
        throwable.setStackTrace(
                java.util.Arrays.copyOfRange(stackTrace, last + 1, stackTrace.length));
        return throwable;
    }
}
