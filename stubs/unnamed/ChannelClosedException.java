package unnamed;

/**
 * Stand-in for kotlinx.coroutines' error for receiving from a channel that was closed normally.
 */
public final class ChannelClosedException extends IllegalStateException {
    public ChannelClosedException(String message) {
        super(message);
    }
}
