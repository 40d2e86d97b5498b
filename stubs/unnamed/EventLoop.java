package unnamed;

/**
 * Stand-in for a library's per-thread event loop.
 */
public interface EventLoop {
}
