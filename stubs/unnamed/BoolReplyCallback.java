package unnamed;

/**
 * Stand-in for Flutter's key event response callback: told whether the framework handled the event.
 */
public interface BoolReplyCallback {
    void accept(boolean handled);
}
