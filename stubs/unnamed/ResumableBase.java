package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Stand-in for the Kotlin runtime's base of compiled suspend functions: runs invokeSuspend on each
 * resume and hands its final result, or its failure, to the completion.
 */
public abstract class ResumableBase implements Completion {
    public final Completion completion;
    /** This continuation wrapped by its context's interceptor, once made. */
    public Resumable intercepted;

    public ResumableBase(Completion completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return completion.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
            if (outcome == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return;
            }
        } catch (Throwable e) {
            outcome = new FailureWrapper(e);
        }
        completion.resumeWith(outcome);
    }
}
