package unnamed;

import android.app.Activity;

/**
 * Stand-in for androidx.core's permission request helper: asks through the activity's own
 * requestPermissions; the answer comes back in onRequestPermissionsResult.
 */
public final class PermissionRequester {
    private PermissionRequester() {
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
