package unnamed;

/**
 * Stand-in for the Kotlin runtime's class reference: the Java class behind a Kotlin class.
 */
public interface ClassReference {
    Class getJavaClass();

    default String simpleName() {
        return getJavaClass().getSimpleName();
    }
}
