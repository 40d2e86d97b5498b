package unnamed;

/**
 * Stand-in for Flutter's holder of a decoded message.
 */
public final class ParseResult {
}
