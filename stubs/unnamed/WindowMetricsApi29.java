package unnamed;

import android.view.WindowInsets;

/**
 * Stand-in for androidx.core's insets builder for API 29: builds empty platform insets.
 */
public class WindowMetricsApi29 extends WindowMetricsLegacy {
    @Override
    public WindowInsetsSnapshot build() {
        return new WindowInsetsSnapshot(new WindowInsets.Builder().build());
    }
}
