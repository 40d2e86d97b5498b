package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Stand-in for kotlinx.coroutines' lock-free list node: its link is swapped by compare-and-set.
 */
public class Node2 {
    public static final AtomicReferenceFieldUpdater<Node2, Object> next =
            AtomicReferenceFieldUpdater.newUpdater(Node2.class, Object.class, "link");

    public volatile Object link;
}
