/*
 * Continuation frame for one suspend call. invokeSuspend stores the result, sets the sign bit of
 * label, and re-enters Coroutines.resume with this frame; the other arguments are null.
 */
package unnamed;

public final class ResumeState extends ResumableBase {
    public Owner data;
    public int label;
    public Object result;

    public ResumeState(Completion completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return Coroutines.resume(null, null, this);
    }
}
