package app.ui2;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedLazy implements Serializable {
    public Function0 initializer;
    public volatile Object value;
    public final Object lock;

    public SynchronizedLazy(Function0 initializer) {
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    /**
     * The fast path reads the volatile field without locking. The recheck under the lock lets only
     * one thread run the initializer. If invoke throws, value stays UninitializedValue.INSTANCE and
     * the next call retries.
     */
    public final Object getValue() {
        Object result;
        Object current = this.value;
        UninitializedValue uninitialized = UninitializedValue.INSTANCE;
        if (current != uninitialized) {
            return current;
        }
        synchronized (lock) {
            current = this.value;
            if (current == uninitialized) {
                Function0 init = this.initializer;
                Intrinsics.checkNotNull(init);
                current = init.invoke();
                this.value = current;
                // Dropping the initializer after success releases whatever it references.
                this.initializer = null;
            }
            result = current;
        }
        return result;
    }

    public String toString() {
        // Never triggers initialization. It only reports the state.
        return this.value != UninitializedValue.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
