package unnamed;

/**
 * Stand-in for the Kotlin runtime's continuation: resumed once with a value or a FailureWrapper.
 */
public interface Resumable {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
