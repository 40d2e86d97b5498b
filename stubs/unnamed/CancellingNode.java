package unnamed;

/**
 * Stand-in for kotlinx.coroutines' job node that acts on cancel: getJob is the job it was added to.
 */
public abstract class CancellingNode extends Queue implements CancelHandler {
    public JobCore job;

    public JobCore getJob() {
        return job;
    }

    @Override
    public void onException(Throwable cause) {
        handleCancel(cause);
    }
}
