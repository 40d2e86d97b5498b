package unnamed;

/**
 * Stand-in for the Kotlin runtime's coroutine context key: keys are compared by identity.
 */
public class ContextKey {
}
