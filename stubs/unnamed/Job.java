package unnamed;

import java.util.ArrayList;

/**
 * Stand-in for kotlinx.coroutines' job that waits for its children before it completes.
 */
public class Job extends JobCore {
    /** Completes this job with its final state. */
    public void resumeWith(Object finalState) {
        complete(finalState);
    }

    public Object runStep(Step step, Object value) {
        return step.run(value);
    }

    /** The child handler added to the same job after handler, or null. */
    public static ResumeOnCancel nextCancelHandler(ResumeOnCancel handler) {
        JobCore job = handler.getJob();
        ArrayList<Queue> nodes;
        synchronized (job) {
            nodes = new ArrayList<>(job.nodes);
        }
        for (int i = nodes.indexOf(handler) + 1; i < nodes.size(); i++) {
            if (nodes.get(i) instanceof ResumeOnCancel) {
                return (ResumeOnCancel) nodes.get(i);
            }
        }
        return null;
    }
}
