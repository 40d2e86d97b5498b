package unnamed;

/**
 * Stand-in for kotlinx.coroutines' child handle: told when the child fails, and when the parent
 * is cancelled.
 */
public interface CancelHandler {
    boolean shouldResume(Throwable cause);

    void handleCancel(Throwable cause);
}
