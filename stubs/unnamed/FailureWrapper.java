package unnamed;

/**
 * Stand-in for the Kotlin runtime's failed result: carries the exception in place of a value.
 */
public final class FailureWrapper {
    public final Throwable exception;

    public FailureWrapper(Throwable exception) {
        this.exception = exception;
    }
}
