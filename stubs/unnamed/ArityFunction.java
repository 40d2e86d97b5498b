package unnamed;

/**
 * Stand-in for the Kotlin runtime's function base: the number of parameters.
 */
public interface ArityFunction {
    int getArity();
}
