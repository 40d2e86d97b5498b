package unnamed;

import java.util.concurrent.ForkJoinPool;

/**
 * Stand-in for kotlinx.coroutines' default dispatcher: runs resumed work on the shared pool.
 */
public final class DefaultDispatchers implements Interceptor {
    public static final DefaultDispatchers DEFAULT = new DefaultDispatchers();

    @Override
    public void dispatch(Runnable block) {
        ForkJoinPool.commonPool().execute(block);
    }
}
