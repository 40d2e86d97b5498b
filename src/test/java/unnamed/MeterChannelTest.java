/*
 * Drives MainActivity's method channel through Channel.call. It checks the replies against the
 * TaxiMeter statics, the shared preferences named meter, and the services the activity starts and
 * stops. launchIdle resets the static meter state, which outlives each activity. restore writes a
 * trip JSON under the trip key and reloads it, so a test can begin from a waiting or running trip.
 * Successful results come back as maps keyed by field name, and failures as error codes such as
 * license and bad_args.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tj.jura.jura_taxmeter.MainActivity;
import tj.jura.jura_taxmeter.MeterService;

@RunWith(RobolectricTestRunner.class)
public class MeterChannelTest {
    MainActivity a;

    @Before
    public void setUp() {
        a = launchIdle();
    }

    /** Launches MainActivity with the meter idle and the trip cleared. */
    static MainActivity launchIdle() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // TaxiMeter keeps its trip in statics shared by every test, so each launch returns it to
        // idle and clears the trip before use.
        TaxiMeter.state = MeterState.IDLE;
        TaxiMeter.tripRestored = false;
        TaxiMeter.resetTrip(a);
        return a;
    }

    /** Makes a saved trip active, as the service does when it starts again. */
    static void restore(MainActivity a, String trip) {
        a.getSharedPreferences("meter", 0).edit().putString("trip", trip).commit();
        // Clearing tripRestored lets restoreTrip read the saved trip even when a trip was restored
        // earlier.
        TaxiMeter.tripRestored = false;
        TaxiMeter.restoreTrip(a);
    }

    static Map<?, ?> map(MainActivity a, String method) throws Exception {
        return (Map<?, ?>) Channel.call(a, method, null).value;
    }

    @Test
    public void getStateReloadsTariffWhileIdle() throws Exception {
        // While idle, getState rereads the tariff from the settings key, so a baseFare of 12
        // becomes the idle total of 12.0.
        a.getSharedPreferences("meter", 0).edit().putString("settings", "{\"baseFare\":12,\"currency\":\"$\"}").commit();
        Map<?, ?> s = map(a, "getState");
        assertEquals("idle", s.get("status"));
        assertEquals(12.0, s.get("total"));
        assertEquals("$", s.get("currency"));
    }

    @Test
    public void settingsAreClampedStoredAndReturned() throws Exception {
        Map<String, Object> in = new HashMap<>();
        in.put("baseFare", -3);
        in.put("nightPercent", 999);
        in.put("keepScreenOn", true);
        // Values are clamped when saved: -3 becomes 0.0, and 999 for nightPercent becomes 300.0.
        // getSettings returns the same map afterwards, and an argument that is not a map gives
        // bad_args.
        Map<?, ?> out = (Map<?, ?>) Channel.call(a, "saveSettings", in).value;
        assertEquals(0.0, out.get("baseFare"));
        assertEquals(300.0, out.get("nightPercent"));
        assertEquals(out, map(a, "getSettings"));
        assertEquals("bad_args", Channel.call(a, "saveSettings", "x").errorCode);

        // With a trip active, keepScreenOn true sets window flag 0x80 and saving false clears it
        // again.
        restore(a, "{\"status\":\"WAITING\"}");
        Channel.call(a, "saveSettings", in);
        assertEquals(0x80, a.getWindow().getAttributes().flags & 0x80);
        in.put("keepScreenOn", false);
        Channel.call(a, "saveSettings", in);
        assertEquals(0, a.getWindow().getAttributes().flags & 0x80);
    }

    @Test
    public void newTripNeedsLicence() throws Exception {
        // From idle with nothing saved, both start calls fail with error code license and the
        // state stays idle.
        assertEquals("license", Channel.call(a, "startWaiting", null).errorCode);
        assertEquals("license", Channel.call(a, "startRide", null).errorCode);
        assertEquals(MeterState.IDLE, TaxiMeter.state);
    }

    @Test
    public void activeTripIsDrivenThrough() throws Exception {
        restore(a, "{\"status\":\"WAITING\"}");
        // startRide also starts MeterService, and the reset at the end stops it.
        assertEquals("running", map(a, "startRide").get("status"));
        assertEquals(MeterService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertEquals(true, map(a, "toggleExpress").get("express"));
        assertEquals("paused", map(a, "pause").get("status"));
        assertEquals("running", map(a, "resume").get("status"));
        // Each addExtra adds 5, so two calls give 10.0 and one undo leaves 5.0.
        map(a, "addExtra");
        assertEquals(10.0, map(a, "addExtra").get("extras"));
        assertEquals(5.0, map(a, "undoExtra").get("extras"));
        assertEquals("finished", map(a, "finish").get("status"));
        assertEquals("idle", map(a, "reset").get("status"));
        assertEquals(MeterService.class.getName(),
                shadowOf(a).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void finishRecordsTripsOf500mWithReceiptNumbers() throws Exception {
        // A trip that ended 40 days ago is saved first, and it is gone from the stored list by the
        // end.
        long old = System.currentTimeMillis() - 40L * 86400000L;
        Dispatcher.saveTrips(a, new JSONArray("[{\"endWall\":" + old + "}]"));
        // Only distances of at least 500 m are recorded. 600 and 500 become receipts 1 and 2, 499
        // is skipped, and 500 m is stored as 0.5 km.
        for (int m : new int[] {600, 499, 500}) {
            restore(a, "{\"status\":\"RUNNING\",\"distanceM\":" + m + "}");
            Channel.call(a, "finish", null);
        }
        JSONArray trips = new JSONArray((String) Channel.call(a, "getTrips", null).value);
        assertEquals(2, trips.length());
        assertEquals(1, trips.getJSONObject(0).getInt("no"));
        assertEquals(2, trips.getJSONObject(1).getInt("no"));
        assertEquals(0.5, trips.getJSONObject(1).getDouble("distanceKm"), 1e-9);
        assertEquals(2, Dispatcher.loadTrips(a).length());
    }

    @Test
    public void getTripsWritesBackOnlyWhatWasPruned() throws Exception {
        long now = System.currentTimeMillis();
        // Given one trip 40 days old and one current trip, getTrips returns only the current one
        // and stores the pruned list back.
        Dispatcher.saveTrips(a, new JSONArray("[{\"endWall\":" + (now - 40L * 86400000L) + "},{\"endWall\":" + now + "}]"));
        assertEquals(1, new JSONArray((String) Channel.call(a, "getTrips", null).value).length());
        assertEquals(1, Dispatcher.loadTrips(a).length());
    }

    @Test
    public void prefsAndOnboarding() throws Exception {
        Map<String, Object> in = new HashMap<>();
        in.put("key", "k");
        in.put("value", "v");
        // setPref stores the value under the key prefixed with p_. A null value clears it, so
        // getPref then returns null.
        Channel.call(a, "setPref", in);
        assertEquals("v", Channel.call(a, "getPref", "k").value);
        assertEquals("v", a.getSharedPreferences("meter", 0).getString("p_k", null));
        in.put("value", null);
        Channel.call(a, "setPref", in);
        assertNull(Channel.call(a, "getPref", "k").value);
        // Onboarding starts as not done and reads as done once it has been set.
        assertEquals(false, Channel.call(a, "isOnboardingDone", null).value);
        Channel.call(a, "setOnboardingDone", null);
        assertEquals(true, Channel.call(a, "isOnboardingDone", null).value);
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // An unknown method name is answered with notImplemented, not with an error.
        assertTrue(Channel.call(a, "noSuchMethod", null).notImplemented);
    }
}
