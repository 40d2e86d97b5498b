package unnamed;

import java.math.BigInteger;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Stand-in for androidx.window's sidecar version: major, minor and patch, ordered by one number.
 */
public final class SidecarVersion {
    public static final SidecarVersion BASELINE = new SidecarVersion(0, 1, 0);

    public final int major;
    public final int minor;
    public final int patch;
    /** major, minor and patch as one number: 32 bits each, major highest. */
    public final Lazy bigInteger;

    public SidecarVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.bigInteger = LazyKt.lazy(() -> BigInteger.valueOf(major).shiftLeft(32)
                .or(BigInteger.valueOf(minor)).shiftLeft(32).or(BigInteger.valueOf(patch)));
    }
}
