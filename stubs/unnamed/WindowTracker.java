package unnamed;

/**
 * Stand-in for androidx.window's window info tracker interface.
 */
public interface WindowTracker {
}
