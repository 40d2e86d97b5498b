/*
 * Robolectric harness that plays a scripted session against MainActivity and MeterService and
 * prints what happens, asserting nothing. It grants location and overlay permission, enables the
 * GPS provider and starts the activity. Each line of the steps file then injects a location,
 * advances the main looper, simulates a process restart with a saved trip, or calls a channel
 * method with a JSON argument and prints the reply. After every step followService mirrors the
 * service starts and stops the app requested. After location and wait steps it prints the title
 * and text of notification 42.
 */
package tj.jura.jura_taxmeter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import unnamed.Channel;
import unnamed.TaxiMeter;

/**
 * The start: plays the Dart side and the OS. Not a test; run it by name with -Dtest=MeterDriver -Dsteps=FILE.
 * Steps, one a line: METHOD [JSON argument] | fix LAT LON ACCURACY [SPEED] | wait SECONDS | trip JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterDriver {
    private ServiceController<MeterService> service;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication os = shadowOf(app);
        os.grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        ShadowSettings.setCanDrawOverlays(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled("gps", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The path comes from the steps system property and otherwise defaults to a path relative
        // to the working directory.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("steps", "examples/trip.steps")))) {
            // Splitting off only the first word keeps a JSON argument in w[1] intact, spaces
            // included.
            String[] w = line.trim().split("\\s+", 2);
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            // n holds the numbers of location and wait steps; a missing number throws and ends the
            // run.
            String[] n = w.length > 1 ? w[1].split("\\s+") : new String[0];
            if (w[0].equals("fix")) {
                Location fix = new Location("gps");
                fix.setLatitude(Double.parseDouble(n[0]));
                fix.setLongitude(Double.parseDouble(n[1]));
                fix.setAccuracy(Float.parseFloat(n[2]));
                if (n.length > 3) {
                    fix.setSpeed(Float.parseFloat(n[3]));
                }
                // Stamping both wall time and elapsed realtime makes the location current, since
                // the service rejects readings by age.
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).simulateLocation(fix);
            } else if (w[0].equals("wait")) {
                // Advances the main looper's clock by that many seconds and runs every task due in
                // that span, including the service's ticks.
                ShadowLooper.idleMainLooper(Long.parseLong(n[0]), TimeUnit.SECONDS);
            } else if (w[0].equals("trip")) {
                // The app's process ended with this trip saved; Android restarts the sticky service.
                app.getSharedPreferences("meter", 0).edit().putString("trip", w[1]).commit();
                // Cleared before the restart, so a restore flag left by the previous instance does
                // not carry over to the new one.
                TaxiMeter.tripRestored = false;
                stopService();
                // Drops a pending start request, so followService does not start the new instance
                // a second time.
                os.getNextStartedService();
                // A null intent is what Android passes to onStartCommand when it restarts a sticky
                // service.
                service = Robolectric.buildService(MeterService.class, null).create().startCommand(0, 1);
            } else {
                // JSONTokener accepts a string, number, boolean, object or null, and plain turns
                // objects into maps.
                Object argument = w.length > 1 ? plain(new JSONTokener(w[1]).nextValue()) : null;
                System.out.println(w[0] + " -> " + Channel.call(activity, w[0], argument));
            }
            followService(os);
            if (w[0].equals("fix") || w[0].equals("wait")) {
                // 42 is the foreground notification id, as MeterServiceTest checks.
                Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(42);
                System.out.println(line.trim() + " -> " + (shown == null ? "no notification" : shown.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        }
    }

    /** Starts MeterService as Android would whenever the app asked for it, and ends it once it was stopped. */
    private void followService(ShadowApplication os) {
        if (os.getNextStartedService() != null) {
            // Reuses the live controller, so a repeated start reaches the same instance through
            // onStartCommand; only the first request creates one.
            service = (service == null ? Robolectric.buildService(MeterService.class).create() : service).startCommand(0, 1);
        }
        // Covers a stop requested by the app and a stopSelf inside the service. && binds tighter
        // than ||, so the self-stop check runs only while a controller exists.
        if (os.getNextStoppedService() != null || service != null && shadowOf(service.get()).isStoppedBySelf()) {
            stopService();
        }
    }

    /**
     * Dropping the controller after destroy makes the next start request build a fresh instance.
     */
    private void stopService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /**
     * Recursively turns each JSONObject into a HashMap and JSONObject.NULL into null; every other
     * value, a JSONArray included, is returned unchanged.
     */
    private static Object plain(Object json) throws Exception {
        if (!(json instanceof JSONObject)) {
            return json == JSONObject.NULL ? null : json;
        }
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, plain(((JSONObject) json).get(key)));
        }
        return map;
    }
}
