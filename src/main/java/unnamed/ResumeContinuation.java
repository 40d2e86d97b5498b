/*
 * Cancel handler run for a job's child: it walks the chain of cancel handlers after the stored
 * one, handing each handler's continuation a fresh copy of itself, and runs the stored step on the
 * job once the chain is exhausted.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ResumeContinuation extends Queue {
  public final Object value;
  public final ResumeOnCancel child;
  public final Step block;
  public final Job job;

  public ResumeContinuation(Job job, Step block, ResumeOnCancel child, Object value) {
    this.job = job;
    this.block = block;
    this.child = child;
    this.value = value;
  }

  @Override
  public final Object invoke(Object throwable) {
    // The argument must be a Throwable or null or the cast fails; the result is always Unit.
    onException((Throwable) throwable);
    return Unit.INSTANCE;
  }

  @Override
  public final void onException(Throwable throwable) {
    ResumeOnCancel nextCancelHandler = Job.nextCancelHandler(this.child);
    Job job = this.job;
    Step block = this.block;
    Object obj = this.value;
    // With no further handler the job runs the step with the stored value at once and resumes with
    // its result.
    if (nextCancelHandler == null) {
      job.resumeWith(job.runStep(block, obj));
      return;
    }
    do {
      // Any result other than COROUTINE_SUSPENDED ends the walk; a suspended result moves on to
      // the next handler.
      if (Dispatcher.dispatchResume(nextCancelHandler.continuation, new ResumeContinuation(job, block, nextCancelHandler, obj), 1) != CoroutineSingletons.COROUTINE_SUSPENDED) {
        return;
      }
      nextCancelHandler = Job.nextCancelHandler(nextCancelHandler);
      if (nextCancelHandler == null) {
        job.resumeWith(job.runStep(block, obj));
        return;
      }
    } while (true);
  }
}
