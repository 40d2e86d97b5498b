// Stand-in for the Kotlin runtime's map builders (mapOf(vararg pairs) and its capacity helper).
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
    private MapBuilder() {
    }

    /** A map of the pairs, keeping their order. */
    public static Map<Object, Object> toMap(ObjectPair[] pairs) {
        Map<Object, Object> map = new LinkedHashMap<>(capacityFor(pairs.length));
        for (ObjectPair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** A hash map capacity that holds n entries at the default load factor of 0.75 without growing. */
    public static int capacityFor(int n) {
        return (int) (n / 0.75f) + 1;
    }
}
