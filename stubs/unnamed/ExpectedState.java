package unnamed;

/**
 * Stand-in for kotlinx.coroutines' job state: ACTIVE, or cancelled with a cause.
 */
public final class ExpectedState {
    public static final ExpectedState ACTIVE = new ExpectedState(null);

    public final Object cause;

    public ExpectedState(Object cause) {
        this.cause = cause;
    }
}
