package unnamed;

/**
 * Stand-in for kotlinx.coroutines' finishing step of a job: turns the proposed value into the
 * job's final state.
 */
public interface Step {
    Object run(Object value);
}
