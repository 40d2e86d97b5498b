/*
 * Robolectric tests of MeterService and the static TaxiMeter state it drives. They cover a
 * restored trip through the service life cycle, the location filters and the normal and express
 * distance split, the motion hysteresis and waiting charges on ticks, and saving and restoring a
 * trip across time away. reset puts the shared static state back before each test. The helpers
 * write prefs, start a service on a running trip, build locations of a chosen age and advance the
 * clock, and OverlayTest reuses reset and startTrip.
 */
package tj.jura.jura_taxmeter;

import static org.junit.Assert.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.os.SystemClock;
import java.time.Duration;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;
import unnamed.MeterState;
import unnamed.MeterUtils;
import unnamed.TaxiMeter;

@RunWith(RobolectricTestRunner.class)
public class MeterServiceTest {
    static final double LAT = 38.56;
    static final double M100 = 0.0009; // about 100 m of latitude

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void reset() {
        // TaxiMeter's fields are static and outlive each test in the same JVM, so every field a
        // test changes is reset here.
        TaxiMeter.state = MeterState.IDLE;
        TaxiMeter.tripRestored = false;
        TaxiMeter.resetTrip(app());
        TaxiMeter.lastTickElapsedMs = 0;
        TaxiMeter.lastFixElapsedMs = 0;
        TaxiMeter.hasFix = false;
        TaxiMeter.activityVisible = false;
    }

    static void prefs(String key, String json) {
        app().getSharedPreferences("meter", 0).edit().putString(key, json).commit();
    }

    static MeterService startTrip() {
        // A RUNNING trip with no included distance and 10 per km, so the service meters from its
        // first location.
        prefs("trip", "{\"status\":\"RUNNING\",\"tariff\":{\"currency\":\"TJS\",\"includedKm\":0,\"perKm\":10}}");
        shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        return Robolectric.buildService(MeterService.class).create().startCommand(0, 1).get();
    }

    static Location fix(double lat, double acc, int ageSec) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(68.78);
        l.setAccuracy((float) acc);
        // Age is set by backdating elapsed realtime; a reading 11 s old is rejected in
        // fixFiltersAndPaidSplit.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageSec * 1000000000L);
        return l;
    }

    static void pass(int sec) {
        // Advances the shadow clock that SystemClock.elapsedRealtime reads.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(sec));
    }

    @Test
    public void serviceMetersRestoredTripAndStopsWhenItEnds() {
        MeterService s = startTrip();
        // 0x2A is 42, the id that the later getNotification call reads.
        assertEquals(0x2A, shadowOf(s).getLastForegroundNotificationId());
        NotificationManager nm = s.getSystemService(NotificationManager.class);
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("meter").getImportance());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service itself is the one registered location listener.
        assertEquals(Collections.singletonList(s), shadowOf(s.locationManager).getLocationUpdateListeners());

        s.onLocationChanged(fix(LAT, 8, 0));
        ShadowLooper.idleMainLooper(10, SECONDS);
        s.onLocationChanged(fix(LAT + M100, 8, 0));
        assertEquals(100, TaxiMeter.distanceM, 1);
        ShadowLooper.idleMainLooper(1, SECONDS);
        Notification n = shadowOf(nm).getNotification(42);
        // Worked numbers: perKm 10, includedKm 0 and the default baseFare 10 make 0.1 km cost 10 +
        // 1 = 11.
        assertEquals("11 TJS", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Setting IDLE directly makes the next tick stop the service, end the foreground state,
        // release the wake lock and unregister the listener.
        TaxiMeter.state = MeterState.IDLE;
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(shadowOf(s).isForegroundStopped());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(s.locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void fixFiltersAndPaidSplit() throws Exception {
        MeterService s = Robolectric.buildService(MeterService.class).create().get();
        TaxiMeter.state = MeterState.RUNNING;
        TaxiMeter.tariff = MeterUtils.parseSettings(new JSONObject("{\"includedKm\":0.05}"));
        Location a = fix(LAT, 10, 0);
        s.onLocationChanged(a);
        pass(1);
        s.onLocationChanged(fix(LAT + M100, 10, 11)); // too old
        pass(2);
        s.onLocationChanged(fix(LAT + 10 * M100, 10, 0)); // over 70 m/s
        s.onLocationChanged(fix(LAT + 0.00005, 10, 0)); // 5.5 m jitter under 10 m
        pass(7);
        s.onLocationChanged(fix(LAT + M100, 30, 0)); // less accurate than 20 m
        // The rejected reading still updates the shown accuracy, but the anchor and the distance
        // stay unchanged.
        assertEquals(30, TaxiMeter.accuracyM, 0);
        assertSame(a, TaxiMeter.lastAnchor);
        assertEquals(0, TaxiMeter.distanceM, 0);
        assertTrue(TaxiMeter.lastSpeedKmh < 10); // the jump gave no speed sample

        // The first accepted reading after the anchor is 100 m away; with 50 m included, 50 m
        // count at the normal rate in paidKm[0].
        s.onLocationChanged(fix(LAT + M100, 10, 0));
        assertEquals(100, TaxiMeter.distanceM, 0.5);
        assertEquals(50, TaxiMeter.paidKm[0], 0.5);
        // With express on, the next 200 m go to paidKm[1] and paidKm[0] stays at 50.
        TaxiMeter.express = true;
        for (int i = 2; i <= 3; i++) {
            pass(10);
            Location l = fix(LAT + i * M100, 10, 0);
            // These readings carry their own speeds of 12 and 14 m/s; the expected 43.2 km/h is 12
            // m/s times 3.6.
            l.setSpeed(8 + 2 * i);
            s.onLocationChanged(l);
        }
        assertEquals(50, TaxiMeter.paidKm[0], 0.5);
        assertEquals(200, TaxiMeter.paidKm[1], 1);
        // samples 10 (derived), 12, 14 m/s
        assertEquals(43.2, TaxiMeter.lastSpeedKmh, 0.2);
    }

    @Test
    public void tickHysteresisAndWaitCharges() {
        TaxiMeter.state = MeterState.RUNNING;
        // A first tick with no earlier tick time; the loop then ticks once a second with a fresh
        // location time.
        TaxiMeter.tick(app());
        for (int i = 1; i <= 7; i++) {
            pass(1);
            TaxiMeter.lastFixElapsedMs = SystemClock.elapsedRealtime();
            // 20 km/h is above the default 5 km/h threshold for four ticks, then 0 for three.
            TaxiMeter.lastSpeedKmh = i <= 4 ? 20 : 0;
            TaxiMeter.tick(app());
            // Motion starts on the fourth fast tick and ends on the third slow one. So inMotion is
            // true for i from 4 to 6, which gives 3 moving seconds and 4 waiting seconds.
            assertEquals(i >= 4 && i < 7, TaxiMeter.inMotion);
        }
        assertEquals(3, TaxiMeter.movingSec, 1e-9);
        assertEquals(4, TaxiMeter.waitSec, 1e-9);
        pass(180); // 181 s of waiting: the first minute past the free 3 is charged
        TaxiMeter.tick(app());
        assertEquals(1, TaxiMeter.waitCharges);
    }

    @Test
    public void saveRestoreCreditsTimeAway() throws Exception {
        TaxiMeter.state = MeterState.RUNNING;
        TaxiMeter.waitSec = 10;
        TaxiMeter.distanceM = 500;
        TaxiMeter.paidKm[1] = 300;
        TaxiMeter.lastAnchor = fix(LAT, 8, 0);
        TaxiMeter.saveTrip(app());
        String saved = app().getSharedPreferences("meter", 0).getString("trip", null);
        for (boolean moving : new boolean[] {false, true}) {
            JSONObject json = new JSONObject(saved).put("inMotion", moving);
            // Backdating savedWall by 60000 ms simulates a minute away. The restore credits it to
            // waiting when the trip was saved at rest (10 + 60 = 70) and to moving when it was
            // saved in motion (0 + 60).
            prefs("trip", json.put("savedWall", json.getLong("savedWall") - 60000).toString());
            reset();
            TaxiMeter.restoreTrip(app());
            assertEquals(MeterState.RUNNING, TaxiMeter.state);
            assertEquals(500, TaxiMeter.distanceM, 0);
            assertEquals(300, TaxiMeter.paidKm[1], 0);
            assertEquals(moving ? 10 : 70, TaxiMeter.waitSec, 0.5);
            assertEquals(moving ? 60 : 0, TaxiMeter.movingSec, 0.5);
            // A restored trip is marked resyncing, and the anchor survives the round trip through
            // JSON.
            assertTrue(TaxiMeter.resyncing);
            assertEquals(LAT, TaxiMeter.lastAnchor.getLatitude(), 1e-9);
        }
    }
}
