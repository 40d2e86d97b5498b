package unnamed;

import android.view.WindowInsets;

/**
 * Stand-in for androidx.core's window insets wrapper: the platform insets, or null before API 29.
 */
public final class WindowInsetsSnapshot {
    public final WindowInsets insets;

    public WindowInsetsSnapshot(WindowInsets insets) {
        this.insets = insets;
    }
}
