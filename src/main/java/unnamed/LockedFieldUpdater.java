/*
 * Lock-based form of MeterUtils' atomic field updates. Each compare-and-set synchronizes on the
 * node, compares the current field with the expected value by reference, writes only on a match,
 * and reports whether it wrote. The two waiter setters are plain, unsynchronized writes.
 */
package unnamed;

public final class LockedFieldUpdater extends MeterUtils {
    @Override
    public final boolean tryConsume(Node node, State state) {
        synchronized (node) {
            // Reference comparison. Because the check and the write share the node's lock, only
            // one of several concurrent callers expecting the same state gets true; the rest see
            // DONE.
            if (node.state != state) {
                return false;
            }
            node.state = State.DONE;
            return true;
        }
    }

    @Override
    public final boolean casValue(Node node, Object expected, Object update) {
        synchronized (node) {
            if (node.value != expected) {
                return false;
            }
            node.value = update;
            return true;
        }
    }

    @Override
    public final boolean casNext(Node node, Waiter expected, Waiter update) {
        synchronized (node) {
            if (node.next != expected) {
                return false;
            }
            node.next = update;
            return true;
        }
    }

    @Override
    public final void setNext(Waiter waiter, Waiter next) {
        waiter.next = next;
    }

    @Override
    public final void setWaiter(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }
}
