package unnamed;

/**
 * Stand-in for the Kotlin runtime's marker of a callable with a name.
 */
public interface Named {
}
