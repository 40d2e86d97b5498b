package unnamed;

/**
 * The trip state. The order matters: callers switch on the ordinals 0-4 and save name().
 */
public enum MeterState {
    IDLE,
    WAITING,
    RUNNING,
    PAUSED,
    FINISHED
}
