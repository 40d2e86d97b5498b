package unnamed;

import java.io.Serializable;

/**
 * Pair whose equals and hashCode accept null members, with null hashing as 0.
 */
public final class ObjectPair implements Serializable {
    public final Object immediate;
    public final Object contiguousPages;

    public ObjectPair(Serializable immediate, Object contiguousPages) {
        this.immediate = immediate;
        this.contiguousPages = contiguousPages;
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
        if (!RangeUtils.equal(this.immediate, objectPair.immediate)) {
            return false;
        }
        if (!RangeUtils.equal(this.contiguousPages, objectPair.contiguousPages)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object first = this.immediate;
        // Member hashes 2 and 3 give 2*31+3 = 65.
        int hashCode = (first == null ? 0 : first.hashCode()) * 31;
        Object second = this.contiguousPages;
        return hashCode + (second != null ? second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Prints "(a, b)"; null members print as "null".
        return "(" + this.immediate + ", " + this.contiguousPages + ')';
    }
}
