package unnamed;

/**
 * Stand-in for the Kotlin runtime's coroutine context element: a context of itself alone.
 */
public interface ContextElement extends CoroutineContext {
    ContextKey getKey();

    @Override
    default ContextElement get(ContextKey key) {
        return getKey() == key ? this : null;
    }

    @Override
    default Object fold(Object initial, Combiner operation) {
        return operation.invoke(initial, this);
    }

    @Override
    default CoroutineContext minusKey(ContextKey key) {
        return getKey() == key ? EmptyContext.instance : this;
    }
}
