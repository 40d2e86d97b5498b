package unnamed;

/**
 * Stand-in for kotlinx.coroutines' atomic list operation: prepare answers null to go on, and
 * resolveNode finishes on the affected node (failure null means success).
 */
public abstract class AtomicNode {
    public abstract Prepared prepare(Object affected);

    public abstract void resolveNode(Object affected, Object failure);
}
