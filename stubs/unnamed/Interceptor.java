package unnamed;

/**
 * Stand-in for the Kotlin runtime's continuation interceptor: the context element that decides
 * where a resumed continuation runs.
 */
public interface Interceptor extends ContextElement {
    void dispatch(Runnable block);

    @Override
    default ContextKey getKey() {
        return KeyHolder.interceptorKey;
    }
}
