package unnamed;

/**
 * Stand-in for kotlinx.coroutines' waiting list node: holds the continuation that waits.
 */
public class Waiter2 extends Node2 {
    public final Resumable continuation;

    public Waiter2(Resumable continuation) {
        this.continuation = continuation;
    }
}
