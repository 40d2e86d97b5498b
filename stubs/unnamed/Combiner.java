package unnamed;

/**
 * Stand-in for the Kotlin runtime's fold operation over a coroutine context: folds one element
 * into the value accumulated so far.
 */
public interface Combiner {
    Object invoke(Object acc, ContextElement element);
}
