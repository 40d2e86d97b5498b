package unnamed;

/**
 * Stand-in for kotlinx.coroutines' waiting list node: holds the continuation that waits.
 */
public class WaitingNode extends LinkedListNode {
    public final Resumable continuation;

    public WaitingNode(Resumable continuation) {
        this.continuation = continuation;
    }
}
