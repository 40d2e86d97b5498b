/*
 * Cancellation handler that links a job to a continuation. When handleCancel is invoked, it
 * cancels the continuation, passing the job as the cause.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Unit;

public final class ResumeOnCancel extends CancellingNode implements CancelHandler {
    public final JobCore continuation;

    public ResumeOnCancel(JobCore job) {
        super();
        this.continuation = job;
    }

    @Override
    public final boolean shouldResume(Throwable cause) {
        JobCore job = getJob();
        // A CancellationException always counts. Any other cause must first cancel the job through
        // tryCancel, and the job must still be active afterwards; the && skips the isActive check
        // when tryCancel returns false.
        return cause instanceof CancellationException || job.tryCancel(cause) && job.isActive();
    }

    @Override
    public final Object invoke(Object cause) {
        handleCancel((Throwable) cause);
        return Unit.INSTANCE;
    }

    @Override
    public final void handleCancel(Throwable cause) {
        this.continuation.tryCancel(getJob());
    }
}
