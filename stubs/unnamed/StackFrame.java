package unnamed;

/**
 * Stand-in for the Kotlin runtime's coroutine stack frame: knows the frame that called it.
 */
public interface StackFrame {
    StackFrame callerFrame();
}
