package unnamed;

/**
 * Stand-in for kotlinx.coroutines' channel markers: no value received yet, and channel closed.
 */
public final class ChannelStates {
    public static final SentinelToken NO_RECEIVE_RESULT = new SentinelToken("NO_RECEIVE_RESULT", 0);
    public static final SentinelToken CHANNEL_CLOSED = new SentinelToken("CHANNEL_CLOSED", 0);

    private ChannelStates() {
    }
}
