package unnamed;

/**
 * Stand-in for the fold lambdas kotlinx.coroutines uses when it builds a new coroutine's context.
 * ANY_MATCH tells whether any element is one to be copied for a child; every other operation adds
 * the element to the context folded so far (PLUS is the one that does the adding).
 */
public final class FoldOperation implements Combiner {
    public static final FoldOperation ANY_MATCH = new FoldOperation(2, 3);
    public static final FoldOperation FOLD_OTHER = new FoldOperation(2, 4);
    public static final FoldOperation PLUS = new FoldOperation(2, 0);

    /** Marks an element that is copied into each child context. */
    public interface Copyable extends ContextElement {
    }

    public final int arity;
    public final int id;

    public FoldOperation(int arity, int id) {
        this.arity = arity;
        this.id = id;
    }

    @Override
    public Object invoke(Object acc, ContextElement element) {
        if (this == ANY_MATCH) {
            return (Boolean) acc || element instanceof Copyable;
        }
        if (this != PLUS) {
            return ((CoroutineContext) acc).plus(element);
        }
        CoroutineContext rest = ((CoroutineContext) acc).minusKey(element.getKey());
        return rest == EmptyContext.instance ? element : new CoroutineContext.Combined(rest, element);
    }
}
