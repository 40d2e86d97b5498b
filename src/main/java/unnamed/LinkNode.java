/*
 * Atomic list operation tied to a job's state. prepare lets the operation proceed (returns null)
 * only while the job is in expectedState; otherwise it returns RangeUtils.READY. resolveNode then
 * swings the affected node's next pointer away from this descriptor.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class LinkNode extends AtomicNode {
    public final JobCore job;
    public final ExpectedState expectedState;
    public final Queue queue;
    public WaitingNode next;

    public LinkNode(Queue queue, JobCore job, ExpectedState expectedState) {
        super();
        this.job = job;
        this.expectedState = expectedState;
        this.queue = queue;
    }

    @Override
    public final void resolveNode(Object affected, Object failure) {
        LinkedListNode node = (LinkedListNode) affected;
        boolean succeeded = failure == null;
        // On success the affected node is linked to the queue itself. On failure it is linked to
        // this.next; if next is null, nothing is changed.
        LinkedListNode target = succeeded ? this.queue : this.next;
        if (target != null) {
            AtomicReferenceFieldUpdater updater = LinkedListNode.next;
            do {
                // The CAS retries only while the node's next pointer still refers to this
                // descriptor. Once another thread has replaced it, the loop exits without writing.
                if (updater.compareAndSet(node, this, target)) {
                    if (succeeded) {
                        WaitingNode waiter = this.next;
                        // The waiter is resumed only after a successful splice, and only by the
                        // thread whose CAS won.
                        this.queue.resume(waiter);
                        return;
                    }
                    return;
                }
            } while (updater.get(node) == this);
        }
    }

    @Override
    public final Prepared prepare(Object affected) {
        if (this.job.getState() == this.expectedState) {
            return null;
        }
        return RangeUtils.READY;
    }
}
