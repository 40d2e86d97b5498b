package unnamed;

/**
 * Stand-in for the Kotlin runtime's reflected function type.
 */
public interface ReflectedFunction {
}
