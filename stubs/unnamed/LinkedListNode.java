package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Stand-in for kotlinx.coroutines' lock-free list node: its link is swapped by compare-and-set.
 */
public class LinkedListNode {
    public static final AtomicReferenceFieldUpdater<LinkedListNode, Object> next =
            AtomicReferenceFieldUpdater.newUpdater(LinkedListNode.class, Object.class, "link");

    public volatile Object link;
}
