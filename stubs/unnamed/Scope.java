package unnamed;

/**
 * Stand-in for kotlinx.coroutines' coroutine scope: owns a context.
 */
public interface Scope {
    CoroutineContext context();
}
