package unnamed;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for library helpers: androidx.core's permission check, and a compiled suspend function
 * whose state ResumeState keeps.
 */
public final class Coroutines {
    private Coroutines() {
    }

    /** The context's own check for this process; 0 means granted. */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    /**
     * Hands value to owner and returns its answer; when the owner answers later, this suspends and
     * the answer goes to the completion. A ResumeState marked by its top label bit re-enters here.
     */
    public static Object resume(Owner owner, Object value, Completion completion) {
        ResumeState state;
        if (completion instanceof ResumeState && (((ResumeState) completion).label & Integer.MIN_VALUE) != 0) {
            state = (ResumeState) completion;
            state.label -= Integer.MIN_VALUE;
        } else {
            state = new ResumeState(completion);
        }
        switch (state.label) {
            case 0:
                state.data = owner;
                state.label = 1;
                return owner.take(value, state);
            case 1:
                MeterUtils.throwOnFailure(state.result);
                return state.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
