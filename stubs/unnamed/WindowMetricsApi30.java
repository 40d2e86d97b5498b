package unnamed;

/**
 * Stand-in for androidx.core's insets builder for API 30 and up: builds as the API 29 one does.
 */
public class WindowMetricsApi30 extends WindowMetricsApi29 {
}
