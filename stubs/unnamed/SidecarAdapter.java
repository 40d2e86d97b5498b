package unnamed;

import android.content.Context;

/**
 * Stand-in for androidx.window's sidecar adapter: valid when the device has a sidecar to adapt.
 */
public final class SidecarAdapter {
    public final Context context;

    public SidecarAdapter(Context context) {
        this.context = context;
    }

    public boolean isValid() {
        return SidecarSupport.version() != null;
    }
}
