/*
 * Immutable result of a licence check. withError derives a copy that differs only in its message,
 * and toMap flattens every field into a map keyed by the field names.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The licence as checkLicense reports it; error carries a message for the UI, or null.
 */
public final class LicenseStatus {
    public final boolean active;
    public final boolean present;
    public final String deviceId;
    public final int expiryDay;
    public final int daysLeft;
    public final boolean clockRolledBack;
    public final String error;

    public LicenseStatus(boolean active, boolean present, String deviceId, int expiryDay, int daysLeft, boolean clockRolledBack, String error) {
        this.active = active;
        this.present = present;
        this.deviceId = deviceId;
        this.expiryDay = expiryDay;
        this.daysLeft = daysLeft;
        this.clockRolledBack = clockRolledBack;
        this.error = error;
    }

    /**
     * Copies every other field of status unchanged and substitutes message, so a caller can attach
     * an error, or clear it with null, without recomputing the rest.
     */
    public static LicenseStatus withError(LicenseStatus status, String message) {
        return new LicenseStatus(status.active, status.present, status.deviceId, status.expiryDay, status.daysLeft, status.clockRolledBack, message);
    }

    /**
     * LinkedHashMap keeps insertion order, so readers see the keys in field order; a null deviceId
     * or error is stored as a null value.
     */
    public final Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("active", this.active);
        map.put("present", this.present);
        map.put("deviceId", this.deviceId);
        map.put("expiryDay", this.expiryDay);
        map.put("daysLeft", this.daysLeft);
        map.put("clockRolledBack", this.clockRolledBack);
        map.put("error", this.error);
        return map;
    }
}
