package unnamed;

/**
 * Stand-in for kotlinx.coroutines' debug marker: the key of the element that asks for stack frames.
 */
public final class MarkerKeys {
    public static final ContextKey frameMarkerKey = new ContextKey();

    private MarkerKeys() {
    }
}
