/*
 * Immutable, serializable pair of two values with structural equality, a combined hash and
 * "(first, second)" text.
 */
package unnamed;

import java.io.Serializable;

public final class ObjectPair implements Serializable {
    public final Object first;
    public final Object second;

    /**
     * The first argument must be Serializable but is stored as a plain Object.
     */
    public ObjectPair(Serializable first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ObjectPair)) {
            return false;
        }
        ObjectPair objectPair = (ObjectPair) other;
        if (!RangeUtils.equal(this.first, objectPair.first)) {
            return false;
        }
        if (!RangeUtils.equal(this.second, objectPair.second)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object first = this.first;
        // hash = 31 × hash(first) + hash(second), with null counting as 0. For example, a null
        // first with a second whose hash is 5 gives 5.
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.second;
        return hashCode + (second != null ? second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
