/*
 * Lazily builds a single CacheSingleton the first time the store has no backend, then wraps the
 * chosen backend in a new CacheHandle on each call. The shared instance is created under
 * CacheSingleton.lock with a check before and after taking it. An adapter is attached only when
 * the sidecar version is at least BASELINE and the adapter reports itself valid.
 */
package unnamed;

import android.content.Context;

import java.math.BigInteger;
import java.util.concurrent.locks.ReentrantLock;

public final class ServiceLocator {
    public static final ServiceLocator instance = new ServiceLocator();
    public static final Cache store;
    public static final KeyHolder defaults;

    public static CacheHandle getCache(Context context) {
        CacheBackend backend = store.get();
        if (backend == null) {
            // The first check avoids taking the lock once the singleton exists. The second check
            // inside the lock stops two threads that both passed the first check from creating two
            // instances.
            if (CacheSingleton.instance == null) {
                ReentrantLock lock = CacheSingleton.lock;
                lock.lock();
                try {
                    if (CacheSingleton.instance == null) {
                        SidecarAdapter adapter = null;
                        try {
                            SidecarVersion version = SidecarSupport.version();
                            if (version != null) {
                                SidecarVersion baseline = SidecarVersion.BASELINE;
                                BigInteger current = (BigInteger) version.bigInteger.getValue();
                                BigInteger minimum = (BigInteger) baseline.bigInteger.getValue();
                                // Versions are compared as BigInteger values; an equal version is
                                // accepted.
                                if (current.compareTo(minimum) >= 0) {
                                    SidecarAdapter candidate = new SidecarAdapter(context);
                                    if (candidate.isValid()) {
                                        adapter = candidate;
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // any failure leaves the adapter unset
                        }
                        // This runs even when the version check failed or threw, so the singleton
                        // is always created, possibly with a null adapter.
                        CacheSingleton.instance = new CacheSingleton(adapter);
                    }
                } finally {
                    // Released in finally so an exception in construction cannot leave the lock
                    // held.
                    lock.unlock();
                }
            }
            backend = CacheSingleton.instance;
        }
        int numberOfCores = CacheConstants.numberOfCores;
        CacheHandle cacheHandle = new CacheHandle(backend);
        defaults.getClass();
        return cacheHandle;
    }

    static {
        ClassReflection.kotlinClass(WindowTracker.class).simpleName();
        // The store starts from Settings.ALL, and the defaults are fixed at class load.
        store = new Cache(Settings.ALL);
        defaults = KeyHolder.DEFAULT;
    }
}
