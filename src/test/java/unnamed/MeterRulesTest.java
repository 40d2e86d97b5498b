/*
 * Checks TaxiMeter's fare rules, either by setting its statics directly or by restoring trips
 * through MeterChannelTest. Covered are free waiting time with per-minute wait charges, the night
 * surcharge with rounding, the night window by hour of day, wait charging at finish, the floor on
 * extras, settings parsing and trip pruning. hourIs shifts the default time zone so that the
 * current local hour equals the requested one. tearDown restores the original zone because that
 * change applies to the whole JVM.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tj.jura.jura_taxmeter.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MeterRulesTest {
    MainActivity a;
    /**
     * Captured before any test changes it, so tearDown can put it back.
     */
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        a = MeterChannelTest.launchIdle();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    static MeterSettings parse(String json) throws Exception {
        return MeterUtils.parseSettings(new JSONObject(json));
    }

    @Test
    public void waitIsChargedPerMinuteAfterGrace() throws Exception {
        TaxiMeter.tariff = parse("{\"freeWaitMinutes\":2}");
        // With 2 free minutes, 119.5 s charges nothing and reaching 120 s charges the first minute
        // at once; 60 more one-second steps add the second. With no free minutes, 60 s gives one
        // charge.
        TaxiMeter.advanceTime(119.5);
        assertEquals(0, TaxiMeter.waitCharges);
        TaxiMeter.advanceTime(0.5);
        assertEquals(1, TaxiMeter.waitCharges);
        for (int i = 0; i < 60; i++) TaxiMeter.advanceTime(1);
        assertEquals(2, TaxiMeter.waitCharges);

        TaxiMeter.resetTrip(a);
        TaxiMeter.tariff = parse("{\"freeWaitMinutes\":0}");
        TaxiMeter.advanceTime(60);
        assertEquals(1, TaxiMeter.waitCharges);
    }

    @Test
    public void fareAddsNightPercentBeforeExtrasAndRoundsToStep() throws Exception {
        TaxiMeter.tariff = parse("{\"roundingStep\":5,\"nightPercent\":25}");
        // The night part of 5.5 is 25 percent of a 22 fare before extras. 22 + 5.5 + 5 is 32.5,
        // which rounds half up to 35 with step 5. With extras of 2 the sum is 29.5, which rounds
        // to 30. Without night or extras, 22 rounds down to 20.
        TaxiMeter.paidKm[0] = 2500;
        TaxiMeter.waitCharges = 2;
        TaxiMeter.nightApplied = true;
        TaxiMeter.extras = 5;
        FareBreakdown f = TaxiMeter.computeFare();
        assertEquals(10.0, f.cityFare, 1e-9);
        assertEquals(5.5, f.night, 1e-9);
        assertEquals(35.0, f.total, 1e-9); // 32.5 rounds half up
        TaxiMeter.extras = 2;
        assertEquals(30.0, TaxiMeter.computeFare().total, 1e-9);
        TaxiMeter.nightApplied = false;
        TaxiMeter.extras = 0;
        assertEquals(20.0, TaxiMeter.computeFare().total, 1e-9);
    }

    static void hourIs(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // off is the hour gap from UTC, in the range 0 to 23. Above 12 it becomes a negative
        // offset, so the zone id stays between GMT-11 and GMT+12. For hour 3 at 22 UTC, off is 5
        // and the zone is GMT+5.
        int off = ((hour - utc) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (off > 12 ? "-" + (24 - off) : "+" + off)));
    }

    boolean night(int hour, int start, int end) throws Exception {
        hourIs(hour);
        // The restored waiting trip carries its own night tariff, and starting the ride sets
        // nightApplied from the current local hour.
        MeterChannelTest.restore(a, "{\"status\":\"WAITING\",\"tariff\":{\"nightEnabled\":true,\"nightStartHour\":"
                + start + ",\"nightEndHour\":" + end + "}}");
        Channel.call(a, "startRide", null);
        return TaxiMeter.nightApplied;
    }

    @Test
    public void nightWindowWrapsPastMidnightAndExcludesItsEnd() throws Exception {
        // The start hour is included and the end hour excluded. A start later than the end makes
        // the window span midnight, and equal start and end give no night at all.
        assertTrue(night(23, 22, 6));
        assertTrue(night(3, 22, 6));
        assertFalse(night(6, 22, 6));
        assertFalse(night(21, 22, 6));
        assertTrue(night(8, 8, 20));
        assertFalse(night(20, 8, 20));
        assertFalse(night(23, 23, 23));
    }

    @Test
    public void finishChargesWaitBlockWithLessThanHalfMinuteLeft() throws Exception {
        // At finish, a waiting episode of 160 s gets one charge and one of 140 s gets none.
        MeterChannelTest.restore(a, "{\"status\":\"WAITING\",\"episodeSec\":160}");
        assertEquals(1, MeterChannelTest.map(a, "finish").get("waitCharges"));
        MeterChannelTest.restore(a, "{\"status\":\"WAITING\",\"episodeSec\":140}");
        assertEquals(0, MeterChannelTest.map(a, "finish").get("waitCharges"));
    }

    @Test
    public void undoExtraStopsAtZero() throws Exception {
        MeterChannelTest.restore(a, "{\"status\":\"WAITING\",\"extras\":3}");
        // Undoing extras of 3 leaves 0.0, not a negative amount.
        assertEquals(0.0, MeterChannelTest.map(a, "undoExtra").get("extras"));
    }

    @Test
    public void parseSettingsClampsAndDefaults() throws Exception {
        // An empty object parses to the defaults. Out-of-range values are clamped to the bounds
        // asserted below, the blank currency and lang "en" are replaced, and the parsed settings
        // survive a toJson round trip unchanged.
        assertEquals(new MeterSettings().toJson().toString(), parse("{}").toJson().toString());
        MeterSettings s = parse("{\"currency\":\" \",\"speedThresholdKmh\":100,\"waitPerMinute\":1.6,"
                + "\"roundingStep\":0.2,\"nightStartHour\":30,\"lang\":\"en\",\"overlayOpacity\":0}");
        assertEquals("\u0441.", s.currency);
        assertEquals(30.0, s.speedThresholdKmh, 0);
        assertEquals(2.0, s.waitPerMinute, 0);
        assertEquals(1.0, s.roundingStep, 0);
        assertEquals(23, s.nightStartHour);
        assertEquals("ru", s.lang);
        assertEquals(0.3, s.overlayOpacity, 0);
        assertEquals(s.toJson().toString(), MeterUtils.parseSettings(s.toJson()).toJson().toString());
    }

    @Test
    public void pruneDropsTripsOlderThanRetention() throws Exception {
        long now = 100L * 86400000L;
        // A trip exactly RETENTION_MS old is kept, and one a millisecond older is dropped.
        JSONArray trips = new JSONArray("[{\"endWall\":" + (now - Dispatcher.RETENTION_MS - 1) + "},{\"endWall\":"
                + (now - Dispatcher.RETENTION_MS) + "}]");
        JSONArray kept = Dispatcher.pruneTrips(trips, now);
        assertEquals(1, kept.length());
        assertEquals(now - Dispatcher.RETENTION_MS, kept.getJSONObject(0).getLong("endWall"));
    }
}
