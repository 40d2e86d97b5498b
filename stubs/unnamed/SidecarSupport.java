package unnamed;

/**
 * Stand-in for the device's window sidecar: its version, or null when the device has none.
 * This stand-in device has none until a caller installs one.
 */
public final class SidecarSupport {
    public static volatile SidecarVersion installed;

    private SidecarSupport() {
    }

    public static SidecarVersion version() {
        return installed;
    }
}
