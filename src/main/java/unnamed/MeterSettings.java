/*
 * Immutable fare and display settings with a defaults constructor, an ordered map and JSON view of
 * all 23 fields, and a two-way language choice for UI strings. The no-argument constructor
 * delegates to the full one, so the defaults live in a single positional argument list. toJson
 * builds on toMap, so both carry the same keys.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The tariff and display settings. Field names are the JSON keys that MeterUtils.parseSettings
 * reads, and the constructor takes them in the order it passes them.
 */
public final class MeterSettings {
    public final String currency;
    public final double baseFare;
    public final double includedKm;
    public final double perKm;
    public final double expressPerKm;
    public final double speedThresholdKmh;
    public final double waitPerMinute;
    public final double freeWaitMinutes;
    public final double extraFee;
    public final double roundingStep;
    public final boolean nightEnabled;
    public final int nightStartHour;
    public final int nightEndHour;
    public final double nightPercent;
    public final double maxAccuracyM;
    public final double fareFontSize;
    public final boolean keepScreenOn;
    public final boolean overlayEnabled;
    public final double overlayScale;
    public final double overlayOpacity;
    public final int meterTheme;
    public final String lang;
    public final boolean soundEnabled;

    /** The defaults that parseSettings uses for missing keys. */
    public MeterSettings() {
        // Positional defaults in constructor order: baseFare 10, includedKm 2, perKm 4,
        // expressPerKm 6, speed threshold 5 km/h, 1 per waiting minute after 3 free minutes,
        // extraFee 5, rounding step 1, and night surcharge off (hours 22 to 6, nightPercent 20).
        // Then an accuracy limit of 20 m, font 96, screen kept on, overlay on at scale 1 and
        // opacity 0.95, theme 1, Russian and sound on. Swapping two arguments of the same type
        // here compiles silently and moves values between fields.
        this("\u0441.", 10.0, 2.0, 4.0, 6.0, 5.0, 1.0, 3.0, 5.0, 1.0, false, 22, 6, 20.0, 20.0, 96.0, true, true, 1.0, 0.95, 1, "ru", true);
    }

    /**
     * Plain assignment: no number is range-checked and the strings are stored as given, null
     * included.
     */
    public MeterSettings(String currency, double baseFare, double includedKm, double perKm, double expressPerKm, double speedThresholdKmh, double waitPerMinute, double freeWaitMinutes, double extraFee, double roundingStep, boolean nightEnabled, int nightStartHour, int nightEndHour, double nightPercent, double maxAccuracyM, double fareFontSize, boolean keepScreenOn, boolean overlayEnabled, double overlayScale, double overlayOpacity, int meterTheme, String lang, boolean soundEnabled) {
        this.currency = currency;
        this.baseFare = baseFare;
        this.includedKm = includedKm;
        this.perKm = perKm;
        this.expressPerKm = expressPerKm;
        this.speedThresholdKmh = speedThresholdKmh;
        this.waitPerMinute = waitPerMinute;
        this.freeWaitMinutes = freeWaitMinutes;
        this.extraFee = extraFee;
        this.roundingStep = roundingStep;
        this.nightEnabled = nightEnabled;
        this.nightStartHour = nightStartHour;
        this.nightEndHour = nightEndHour;
        this.nightPercent = nightPercent;
        this.maxAccuracyM = maxAccuracyM;
        this.fareFontSize = fareFontSize;
        this.keepScreenOn = keepScreenOn;
        this.overlayEnabled = overlayEnabled;
        this.overlayScale = overlayScale;
        this.overlayOpacity = overlayOpacity;
        this.meterTheme = meterTheme;
        this.lang = lang;
        this.soundEnabled = soundEnabled;
    }

    /** The settings under the keys parseSettings reads, in its order. */
    public Map<String, Object> toMap() {
        // Boxes the primitives into a LinkedHashMap, so the entries keep field order; a null
        // currency or lang is put as a null value.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("currency", currency);
        map.put("baseFare", baseFare);
        map.put("includedKm", includedKm);
        map.put("perKm", perKm);
        map.put("expressPerKm", expressPerKm);
        map.put("speedThresholdKmh", speedThresholdKmh);
        map.put("waitPerMinute", waitPerMinute);
        map.put("freeWaitMinutes", freeWaitMinutes);
        map.put("extraFee", extraFee);
        map.put("roundingStep", roundingStep);
        map.put("nightEnabled", nightEnabled);
        map.put("nightStartHour", nightStartHour);
        map.put("nightEndHour", nightEndHour);
        map.put("nightPercent", nightPercent);
        map.put("maxAccuracyM", maxAccuracyM);
        map.put("fareFontSize", fareFontSize);
        map.put("keepScreenOn", keepScreenOn);
        map.put("overlayEnabled", overlayEnabled);
        map.put("overlayScale", overlayScale);
        map.put("overlayOpacity", overlayOpacity);
        map.put("meterTheme", meterTheme);
        map.put("lang", lang);
        map.put("soundEnabled", soundEnabled);
        return map;
    }

    public JSONObject toJson() {
        // Goes through toMap, so a key added there reaches the JSON with no further change.
        return new JSONObject(toMap());
    }

    /** The Tajik text when the language is "tj", else the Russian. */
    public String localize(String russian, String tajik) {
        // Only the exact lowercase "tj" selects Tajik, and any other value falls back to Russian.
        // Calling equals on the constant means a null lang also gives Russian instead of throwing.
        return "tj".equals(lang) ? tajik : russian;
    }
}
