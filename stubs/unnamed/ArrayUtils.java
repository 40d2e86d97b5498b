// Stand-in for the Kotlin runtime's setOf(vararg) collection builder.
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** An ordered set of the elements, in array order. */
    public static <T> Set<T> toSet(T[] array) {
        return new LinkedHashSet<>(Arrays.asList(array));
    }
}
