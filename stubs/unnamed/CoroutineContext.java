package unnamed;

/**
 * Stand-in for the Kotlin runtime's coroutine context: a set of elements, at most one per key.
 */
public interface CoroutineContext {
    ContextElement get(ContextKey key);

    Object fold(Object initial, Combiner operation);

    CoroutineContext minusKey(ContextKey key);

    /** Elements of context replace the elements of this context that have the same key. */
    default CoroutineContext plus(CoroutineContext context) {
        return (CoroutineContext) context.fold(this, FoldOperation.PLUS);
    }

    /** A context of more than one element: the elements of left, then element. */
    final class Combined implements CoroutineContext {
        public final CoroutineContext left;
        public final ContextElement element;

        public Combined(CoroutineContext left, ContextElement element) {
            this.left = left;
            this.element = element;
        }

        @Override
        public ContextElement get(ContextKey key) {
            return element.getKey() == key ? element : left.get(key);
        }

        @Override
        public Object fold(Object initial, Combiner operation) {
            return operation.invoke(left.fold(initial, operation), element);
        }

        @Override
        public CoroutineContext minusKey(ContextKey key) {
            if (element.getKey() == key) {
                return left;
            }
            CoroutineContext rest = left.minusKey(key);
            if (rest == left) {
                return this;
            }
            return rest == EmptyContext.instance ? element : new Combined(rest, element);
        }
    }
}
