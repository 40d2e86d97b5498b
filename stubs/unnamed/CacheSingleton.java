package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for androidx.window's shared sidecar backend: made once, with the device's sidecar
 * adapter or with none.
 */
public final class CacheSingleton implements CacheBackend {
    public static volatile CacheSingleton instance;
    public static final ReentrantLock lock = new ReentrantLock();

    public final SidecarAdapter adapter;

    public CacheSingleton(SidecarAdapter adapter) {
        this.adapter = adapter;
    }
}
