package unnamed;

/**
 * Stand-in for kotlinx.coroutines' flow collector: receives each value in turn.
 */
public interface ValueCollector {
    void emit(Object value);
}
