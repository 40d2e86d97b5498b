/*
 * Immutable value holding the parts of a fare: base amount, city and express distances with their
 * fares, wait charge count and amount, night and extra amounts, and the total. Equality, hashing
 * and toString are all field-by-field, so two breakdowns with the same numbers compare equal.
 */
package unnamed;

/**
 * toString labels cityFare as city and expressFare as express.
 */
public final class FareBreakdown {
    public final double base;
    public final double cityKm;
    public final double cityFare;
    public final double expressKm;
    public final double expressFare;
    /**
     * The only integer field; every other part of the fare is a double.
     */
    public final int waitCharges;
    public final double wait;
    public final double night;
    public final double extra;
    public final double total;

    public FareBreakdown(double base, double cityKm, double cityFare, double expressKm, double expressFare, int waitCharges, double wait, double night, double extra, double total) {
        this.base = base;
        this.cityKm = cityKm;
        this.cityFare = cityFare;
        this.expressKm = expressKm;
        this.expressFare = expressFare;
        this.waitCharges = waitCharges;
        this.wait = wait;
        this.night = night;
        this.extra = extra;
        this.total = total;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FareBreakdown)) {
            return false;
        }
        FareBreakdown fareBreakdown = (FareBreakdown) other;
        // Double.compare is used instead of ==, so two NaN values count as equal and 0.0 differs
        // from -0.0. This matches Double.hashCode, which keeps equals and hashCode consistent.
        return java.lang.Double.compare(this.base, fareBreakdown.base) == 0 && java.lang.Double.compare(this.cityKm, fareBreakdown.cityKm) == 0 && java.lang.Double.compare(this.cityFare, fareBreakdown.cityFare) == 0 && java.lang.Double.compare(this.expressKm, fareBreakdown.expressKm) == 0 && java.lang.Double.compare(this.expressFare, fareBreakdown.expressFare) == 0 && this.waitCharges == fareBreakdown.waitCharges && java.lang.Double.compare(this.wait, fareBreakdown.wait) == 0 && java.lang.Double.compare(this.night, fareBreakdown.night) == 0 && java.lang.Double.compare(this.extra, fareBreakdown.extra) == 0 && java.lang.Double.compare(this.total, fareBreakdown.total) == 0;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order, starting from base and ending with total,
        // passing 31 as the multiplier to HashUtils.mix at each step. waitCharges is added through
        // Integer.hashCode before the next multiplication.
        return java.lang.Double.hashCode(this.total) + HashUtils.mix(this.extra, HashUtils.mix(this.night, HashUtils.mix(this.wait, (Integer.hashCode(this.waitCharges) + HashUtils.mix(this.expressFare, HashUtils.mix(this.expressKm, HashUtils.mix(this.cityFare, HashUtils.mix(this.cityKm, java.lang.Double.hashCode(this.base) * 31, 31), 31), 31), 31)) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("FareBreakdown(base=");
        sb.append(this.base);
        sb.append(", cityKm=");
        sb.append(this.cityKm);
        sb.append(", city=");
        sb.append(this.cityFare);
        sb.append(", expressKm=");
        sb.append(this.expressKm);
        sb.append(", express=");
        sb.append(this.expressFare);
        sb.append(", waitCharges=");
        sb.append(this.waitCharges);
        sb.append(", wait=");
        sb.append(this.wait);
        sb.append(", night=");
        sb.append(this.night);
        // The extra field is labelled "extras" in the text, not "extra".
        sb.append(", extras=");
        sb.append(this.extra);
        sb.append(", total=");
        sb.append(this.total);
        sb.append(')');
        return sb.toString();
    }
}
