package unnamed;

/**
 * Stand-in for Flutter's reply sink: takes the answer to a message.
 */
public interface ResponseSink {
}
