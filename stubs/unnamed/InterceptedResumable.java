package unnamed;

/**
 * Stand-in for kotlinx.coroutines' dispatched continuation: resumes base through the interceptor.
 */
public final class InterceptedResumable implements Resumable {
    public final Interceptor interceptor;
    public final Resumable base;

    public InterceptedResumable(Interceptor interceptor, Resumable base) {
        this.interceptor = interceptor;
        this.base = base;
    }

    @Override
    public CoroutineContext getContext() {
        return base.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        // Always dispatches, unlike kotlinx.coroutines, which first checks isDispatchNeeded and
        // may run the resume in place.
        interceptor.dispatch(() -> base.resumeWith(result));
    }
}
