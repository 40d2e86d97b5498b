/*
 * Singleton coroutine context with no elements. Adding another context yields that context
 * unchanged, folding returns the initial value, lookup by key always gives null, and removing a
 * key returns this same instance.
 */
package unnamed;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext instance;

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return coroutineContext;
    }

    @Override
    public final Object fold(Object initial, Combiner operation) {
        return initial;
    }

    @Override
    public final ContextElement get(ContextKey contextKey) {
        return null;
    }

    @Override
    public final CoroutineContext minusKey(ContextKey contextKey) {
        return this;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    static {
        instance = new EmptyContext();
    }
}
