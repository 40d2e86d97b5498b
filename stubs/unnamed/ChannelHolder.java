package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.CancellationException;

/**
 * Stand-in for kotlinx.coroutines' receive channel: a buffer of sent values that can be closed,
 * normally or with a cause, and cancelled.
 */
public final class ChannelHolder {
    public final Buffer channel = new Buffer();

    /** Drops the values not yet received and closes the channel with the cause. */
    public void cancel(CancellationException cause) {
        channel.cancel(cause == null ? new CancellationException("Channel was cancelled") : cause);
    }

    public static final class Buffer {
        final ArrayDeque<Object> values = new ArrayDeque<>();
        boolean closed;
        Throwable cause;
        public boolean cancelled;

        public synchronized void send(Object value) {
            if (closed) {
                throw new ChannelClosedException("Channel was closed");
            }
            values.add(value);
            notifyAll();
        }

        /** Closes the channel; a null cause is a normal close. Only the first close counts. */
        public synchronized void close(Throwable cause) {
            if (!closed) {
                closed = true;
                this.cause = cause;
                notifyAll();
            }
        }

        synchronized void cancel(CancellationException cause) {
            cancelled = true;
            values.clear();
            close(cause);
        }

        public synchronized Throwable closeCause() {
            return cause;
        }
    }
}
