package unnamed;

/**
 * Stand-in for a library base class that adds no members.
 */
public abstract class MeterStateBase {
}
