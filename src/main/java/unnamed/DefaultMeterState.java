/*
 * Final, concrete subclass of MeterStateBase that adds no members of its own.
 */
package unnamed;

public final class DefaultMeterState extends MeterStateBase {}
