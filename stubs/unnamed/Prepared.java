package unnamed;

/**
 * Stand-in for kotlinx.coroutines' answer of a prepare step that stops the operation.
 */
public final class Prepared {
}
