package unnamed;

/**
 * Stand-in for kotlinx.coroutines' channel iterator: hasNext waits for the next value and keeps it
 * in receiveResult, or CHANNEL_CLOSED once a channel closed with a cause has no values left.
 */
public final class ChannelReader {
    public final ChannelHolder.Buffer channel;
    public Object receiveResult = ChannelStates.NO_RECEIVE_RESULT;

    public ChannelReader(ChannelHolder.Buffer channel) {
        this.channel = channel;
    }

    public boolean hasNext() throws InterruptedException {
        synchronized (channel) {
            while (channel.values.isEmpty() && !channel.closed) {
                channel.wait();
            }
            if (!channel.values.isEmpty()) {
                receiveResult = channel.values.poll();
                return true;
            }
            if (channel.cause == null) {
                return false;
            }
            receiveResult = ChannelStates.CHANNEL_CLOSED;
            return true;
        }
    }
}
