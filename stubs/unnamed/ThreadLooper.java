package unnamed;

/**
 * Stand-in for a library's event loop bound to one thread.
 */
public final class ThreadLooper implements EventLoop {
    public final Thread thread;

    public ThreadLooper(Thread thread) {
        this.thread = thread;
    }
}
