package unnamed;

/**
 * Stand-in for androidx.core's insets builder before API 29: builds insets with nothing in them.
 */
public class WindowMetricsLegacy {
    public WindowInsetsSnapshot build() {
        return new WindowInsetsSnapshot(null);
    }
}
