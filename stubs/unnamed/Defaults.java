package unnamed;

/**
 * Stand-in for the licence-code check. Its rule (device id and code in, expiry day out) is not
 * in these sources, and writing one would make a key, so this stand-in accepts no code: every
 * code is reported as not fitting the device, and no licence becomes active.
 */
public final class Defaults {
    private Defaults() {
    }

    public static Integer parseLicenseCode(String deviceId, String code) {
        return null;
    }
}
