/*
 * Bridges a platform message channel to the taxi meter: onMethodCall reads a method name and its
 * arguments, acts on the shared static TaxiMeter state, the activity's SharedPreferences and
 * Android settings screens, and answers through the MethodResult, while onReply turns a JSON
 * key-event reply into a boolean callback. Meter commands form a state machine over
 * TaxiMeter.state; each command that changes the trip persists it with TaxiMeter.saveTrip, then
 * updates the notification or stops MeterService depending on TaxiMeter.isActive, refreshes
 * keep-screen-on and returns TaxiMeter.buildStatusMap. Finishing a trip of 500 m or more appends a
 * numbered receipt to the stored trip list. Other commands report and request permissions, open
 * settings screens, read and write prefixed preferences, and validate, store or clear a license
 * code tied to the device id.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tj.jura.jura_taxmeter.MainActivity;
import tj.jura.jura_taxmeter.MeterService;

/**
 * One class serves two roles, chosen by what target holds: onReply expects another
 * KeyEventChannelHandler whose own target is a BoolReplyCallback, and onMethodCall expects a
 * MainActivity; calling either method with the other kind of target fails with a
 * ClassCastException.
 */
public final class KeyEventChannelHandler
        implements ChannelReplyHandler, MethodCallHandler {
    /**
     * Never reassigned; its runtime type is only checked by the casts in the two handler methods.
     */
    public final Object target;

    public KeyEventChannelHandler(Object target) {
        this.target = target;
    }

    @Override
    public void onReply(Object reply) {
        // The reply is unwrapped two levels deep: this.target is another handler, and that
        // handler's target receives the result.
        KeyEventChannelHandler inner = (KeyEventChannelHandler) this.target;
        // Starts as false, so a null reply, or one whose handled field is missing or not a
        // boolean, reports the event as unhandled; the callback is still called in those cases.
        boolean handled = false;
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((BoolReplyCallback) inner.target).accept(handled);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodResult result) throws IOException, JSONException {
        // Arguments are checked per command with instanceof; a value of the wrong type is treated
        // like a missing one, except in saveSettings, which replies with an error.
        Object arguments;
        // Every case below uses this activity for its preferences, services and activity launches.
        MainActivity activity = (MainActivity) this.target;
        arguments = call.arguments;

        // Each case sends one reply, except the permission requests that hand the result to the
        // activity to answer later; an exception thrown inside a case propagates out with no reply
        // sent.
        switch (call.method) {
            case "getState" -> {
                // The tariff is reloaded from settings only while idle, so a trip in progress
                // keeps the tariff it began with even after the settings change.
                if (TaxiMeter.state == MeterState.IDLE) {
                    TaxiMeter.tariff = MeterUtils.loadSettings(activity);
                }
                Object valueData = TaxiMeter.buildStatusMap();
                result.success(valueData);
            }
            case "getSettings" -> {
                Object settingsMap = MeterUtils.loadSettings(activity).toMap();
                result.success(settingsMap);
            }
            case "saveSettings" -> {
                Map settingsMap = null;
                // Any non-Map argument, including null, gets the bad_args error and nothing is
                // stored.
                if (arguments instanceof Map) {
                    settingsMap = (Map) arguments;
                }
                if (settingsMap == null) {
                    result.error("bad_args", "settings map expected", null);
                    return;
                }
                Map<?, ?> unboxedMap = settingsMap;
                // Keys are stringified with String.valueOf so the map given to JSONObject has only
                // String keys; a null key becomes "null", and keys that stringify alike, such as 1
                // and "1", collapse into one entry holding the later value.
                Map<String, Object> linkedMap = new LinkedHashMap<>(MapBuilder.capacityFor(unboxedMap.size()));
                for (Map.Entry<?, ?> entry : unboxedMap.entrySet()) {
                    linkedMap.put(String.valueOf(entry.getKey()), entry.getValue());
                }
                // Settings pass through parseSettings and are stored as its re-serialized JSON, so
                // what is saved and returned is the parsed form rather than the raw map.
                MeterSettings incoming = MeterUtils.parseSettings(new JSONObject(linkedMap));
                SharedPreferences prefs = activity.getSharedPreferences("meter", 0);
                SharedPreferences.Editor editor = prefs.edit();
                String serialized = incoming.toJson().toString();
                // apply updates the in-memory preferences at once and writes to disk in the
                // background.
                editor.putString("settings", serialized).apply();
                // As in getState, an active trip keeps its current tariff; the new settings reach
                // TaxiMeter.tariff only when the meter is idle and the tariff is reloaded.
                if (TaxiMeter.state == MeterState.IDLE) {
                    TaxiMeter.tariff = MeterUtils.loadSettings(activity);
                }
                activity.updateKeepScreenOn();
                Object settingsMap2 = incoming.toMap();
                result.success(settingsMap2);
            }
            case "getTrips" -> {
                JSONArray existing = Dispatcher.loadTrips(activity);
                // Pruning is judged against the current wall clock; the list is written back only
                // when pruning removed entries, so a plain read causes no write.
                JSONArray pruned = Dispatcher.pruneTrips(existing, System.currentTimeMillis());
                if (pruned.length() != existing.length()) {
                    Dispatcher.saveTrips(activity, pruned);
                }
                String jsonString = pruned.toString();
                // The trips are returned as one JSON string, not as a list.
                result.success(jsonString);
            }

            case "startWaiting" -> {
                // The license is checked only when no trip is active, so a trip already under way
                // can still be driven after the license lapses.
                if (!TaxiMeter.isActive() && !MeterUtils.checkLicense(activity).active) {
                    result.error("license",
                            "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u043d\u0435 \u0430\u043a\u0442\u0438\u0432\u043d\u0430",
                            null);
                    return;
                }
                MeterState state = TaxiMeter.state;
                // Waiting starts a fresh trip only from IDLE or FINISHED; in any other state the
                // command leaves the trip untouched and just reports status.
                if (state == MeterState.IDLE || state == MeterState.FINISHED) {
                    TaxiMeter.resetTrip(activity);
                    TaxiMeter.state = MeterState.WAITING;
                    // elapsedRealtime is monotonic and includes deep sleep, so this timing
                    // reference is unaffected by changes to the wall clock.
                    TaxiMeter.lastTickElapsedMs = SystemClock.elapsedRealtime();
                    TaxiMeter.saveTrip(activity);
                }
                // Shared tail of the meter commands: an active trip keeps its notification
                // current, otherwise MeterService is stopped; the reply is always the full status
                // map.
                if (TaxiMeter.isActive()) {
                    MeterNotifier.updateNotification(activity);
                } else {
                    activity.stopService(new Intent(activity, MeterService.class));
                }
                activity.updateKeepScreenOn();
                Object obj = TaxiMeter.buildStatusMap();
                result.success(obj);
            }

            case "startRide" -> {
                if (!TaxiMeter.isActive() && !MeterUtils.checkLicense(activity).active) {
                    result.error("license",
                            "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u043d\u0435 \u0430\u043a\u0442\u0438\u0432\u043d\u0430",
                            null);
                    return;
                }
                boolean starting = true;
                // The branch goes by enum ordinal, so reordering MeterState changes which states
                // reset, which tick and which are ignored: ordinals 0 and 4 start a fresh trip, 1
                // calls tick on the current trip first, and any other ordinal leaves the trip as
                // it is and only sends status.
                switch (TaxiMeter.state.ordinal()) {
                    case 0:
                    case 4: {
                        TaxiMeter.resetTrip(activity);
                        break;
                    }
                    case 1: {
                        TaxiMeter.tick(activity);
                        break;
                    }
                    default: {
                        starting = false;
                        break;
                    }
                }
                if (starting) {
                    // rideStartWall marks when the paid ride began, separate from tripStartWall;
                    // finish records tripStartWall in its place when it is unset.
                    TaxiMeter.rideStartWall = System.currentTimeMillis();
                    MeterSettings meterSettings = TaxiMeter.tariff;
                    int hour = Calendar.getInstance().get(11);
                    boolean night;
                    // The night window may wrap past midnight; equal bounds mean no night tariff
                    if (meterSettings.nightEnabled) {
                        int start = meterSettings.nightStartHour;
                        int end = meterSettings.nightEndHour;
                        if (start == end) {
                            night = false;
                        } else {
                            // Example: hours 22 to 6 wrap, so hour 23 and hour 3 are night and
                            // hour 7 is not; hours 8 to 18 do not wrap, so 12 is night and 18 is
                            // not.
                            night = start < end ? hour >= start && hour < end : hour >= start || hour < end;
                        }
                    } else {
                        night = false;
                    }
                    // The night decision is made here, from the hour at which the ride starts.
                    TaxiMeter.nightApplied = night;
                    TaxiMeter.state = MeterState.RUNNING;
                    // The same clearing of inMotion, the episode and the anchor is done in resume,
                    // so both begin RUNNING from a clean episode.
                    TaxiMeter.inMotion = false;
                    TaxiMeter.resetEpisode();
                    TaxiMeter.lastAnchor = null;
                    TaxiMeter.lastTickElapsedMs = SystemClock.elapsedRealtime();
                    TaxiMeter.saveTrip(activity);
                }
                if (TaxiMeter.isActive()) {
                    MeterNotifier.updateNotification(activity);
                } else {
                    activity.stopService(new Intent(activity, MeterService.class));
                }
                activity.updateKeepScreenOn();
                Object obj = TaxiMeter.buildStatusMap();
                result.success(obj);
            }

            case "finish" -> {
                // When the trip is not active, finish changes nothing; it still runs the shared
                // tail and returns status.
                if (TaxiMeter.isActive()) {
                    TaxiMeter.tick(activity);
                    // Rounding applies only while waiting time is being counted: in WAITING, or in
                    // RUNNING while not in motion.
                    if (TaxiMeter.state == MeterState.WAITING ||
                            (TaxiMeter.state == MeterState.RUNNING && !TaxiMeter.inMotion)) {
                        double since = TaxiMeter.episodeSec;
                        double firstBlockMin = TaxiMeter.tariff.freeWaitMinutes;
                        // A wait block with less than half a minute left is charged as well
                        if (!(since <= 1.0E-6)) {
                            double cycleSec;
                            // A freeWaitMinutes of zero or less makes the first block one minute
                            // long, like the later blocks.
                            if (firstBlockMin > 0.0) {
                                cycleSec = firstBlockMin * 60.0;
                            } else {
                                cycleSec = 60.0;
                            }
                            double cycle = since + 1.0E-6;
                            // Example with freeWaitMinutes 3, so cycleSec is 180: since 160 leaves
                            // 20 s of the first block and is charged; since 100 leaves 80 s and is
                            // not; since 235 is 55 s into a later minute, leaving about 5 s, and
                            // is charged; since 200 leaves about 40 s and is not. The 1e-6 offset
                            // moves a value lying on a block boundary into the next block.
                            double remainder = cycle < cycleSec ? cycleSec - since : 60.0 - (cycle - cycleSec) % 60.0;
                            if (remainder < 29.999999) {
                                TaxiMeter.waitCharges++;
                            }
                        }
                    }
                    // The trip becomes FINISHED and the anchor is cleared whether or not a receipt
                    // is stored.
                    TaxiMeter.state = MeterState.FINISHED;
                    TaxiMeter.lastAnchor = null;
                    // Trips under 500 m are finished without a receipt number or a trip record.
                    if (TaxiMeter.distanceM >= 500.0) {
                        long endWall = System.currentTimeMillis();
                        FareBreakdown breakdown = TaxiMeter.computeFare();
                        JSONObject trip = new JSONObject();
                        trip.put("startWall", TaxiMeter.tripStartWall);
                        long rideStart = TaxiMeter.rideStartWall;
                        // A rideStartWall of zero or less counts as unset, and the trip start time
                        // is recorded instead.
                        if (rideStart <= 0L) {
                            rideStart = TaxiMeter.tripStartWall;
                        }
                        trip.put("rideStartWall", rideStart);
                        trip.put("endWall", endWall);
                        trip.put("distanceKm", TaxiMeter.distanceM / 1000.0);
                        // Durations are truncated to whole seconds, so 59.9 s is stored as 59.
                        trip.put("movingSec", (int) TaxiMeter.movingSec);
                        trip.put("waitSec", (int) TaxiMeter.waitSec);
                        trip.put("currency", TaxiMeter.tariff.currency);
                        trip.put("base", breakdown.base);
                        trip.put("includedKm", TaxiMeter.tariff.includedKm);
                        trip.put("cityKm", breakdown.cityKm);
                        trip.put("cityCost", breakdown.cityFare);
                        trip.put("perKm", TaxiMeter.tariff.perKm);
                        trip.put("expressKm", breakdown.expressKm);
                        trip.put("expressCost", breakdown.expressFare);
                        trip.put("expressPerKm", TaxiMeter.tariff.expressPerKm);
                        trip.put("waitCharges", breakdown.waitCharges);
                        trip.put("waitCost", breakdown.wait);
                        trip.put("waitPerMinute", TaxiMeter.tariff.waitPerMinute);
                        trip.put("nightCost", breakdown.night);
                        trip.put("nightPercent", TaxiMeter.tariff.nightPercent);
                        trip.put("extras", breakdown.extra);
                        trip.put("total", breakdown.total);
                        SharedPreferences pref = activity.getSharedPreferences("meter", 0);
                        // Receipt numbers start at 1, and the counter is advanced before the trip
                        // list is written, so an exception later in this block skips a number
                        // rather than reusing it.
                        int number = pref.getInt("nextReceiptNo", 1);
                        pref.edit().putInt("nextReceiptNo", number + 1).apply();
                        trip.put("no", number);
                        JSONArray existing = Dispatcher.loadTrips(activity);
                        // The list is pruned before the new trip is appended, so this write always
                        // keeps the new trip.
                        JSONArray pruned = Dispatcher.pruneTrips(existing, System.currentTimeMillis());
                        pruned.put(trip);
                        Dispatcher.saveTrips(activity, pruned);
                    }
                    // The FINISHED state is persisted for short trips as well.
                    TaxiMeter.saveTrip(activity);
                }
                if (TaxiMeter.isActive()) {
                    MeterNotifier.updateNotification(activity);
                } else {
                    activity.stopService(new Intent(activity, MeterService.class));
                }
                activity.updateKeepScreenOn();
                Object obj = TaxiMeter.buildStatusMap();
                result.success(obj);
            }

            case "addExtra" -> {
                // Only an active trip takes extras; otherwise the call just returns status.
                if (TaxiMeter.isActive()) {
                    TaxiMeter.extras += TaxiMeter.tariff.extraFee;
                    TaxiMeter.saveTrip(activity);
                }
                if (TaxiMeter.isActive()) {
                    MeterNotifier.updateNotification(activity);
                } else {
                    activity.stopService(new Intent(activity, MeterService.class));
                }
                activity.updateKeepScreenOn();
                Object obj = TaxiMeter.buildStatusMap();
                result.success(obj);
            }
            case "undoExtra" -> {
                // Undo is skipped when the trip is inactive or extras are already zero or less,
                // and no save happens in those cases.
                if (TaxiMeter.isActive() && !(TaxiMeter.extras <= 0.0)) {
                    // The result is clamped at zero. For example, extras of 15 with an extraFee
                    // of 10 become 5, and 5 becomes 0.
                    TaxiMeter.extras = Math.max(0.0, TaxiMeter.extras - TaxiMeter.tariff.extraFee);
                    TaxiMeter.saveTrip(activity);
                }
                if (TaxiMeter.isActive()) {
                    MeterNotifier.updateNotification(activity);
                } else {
                    activity.stopService(new Intent(activity, MeterService.class));
                }
                activity.updateKeepScreenOn();
                Object obj = TaxiMeter.buildStatusMap();
                result.success(obj);
            }

            case "pause" -> {
                // Pausing from any state other than RUNNING does nothing beyond the status reply;
                // tick is called while the state is still RUNNING.
                if (TaxiMeter.state == MeterState.RUNNING) {
                    TaxiMeter.tick(activity);
                    TaxiMeter.state = MeterState.PAUSED;
                    TaxiMeter.resetEpisode();
                    TaxiMeter.lastAnchor = null;
                    TaxiMeter.saveTrip(activity);
                }
                if (TaxiMeter.isActive()) {
                    MeterNotifier.updateNotification(activity);
                } else {
                    activity.stopService(new Intent(activity, MeterService.class));
                }
                activity.updateKeepScreenOn();
                Object obj = TaxiMeter.buildStatusMap();
                result.success(obj);
            }

            case "resume" -> {
                if (TaxiMeter.state == MeterState.PAUSED) {
                    TaxiMeter.state = MeterState.RUNNING;
                    TaxiMeter.inMotion = false;
                    TaxiMeter.resetEpisode();
                    TaxiMeter.lastAnchor = null;
                    // The elapsed-time reference is reset to now at resume, as it is when waiting
                    // or a ride starts.
                    TaxiMeter.lastTickElapsedMs = SystemClock.elapsedRealtime();
                    TaxiMeter.saveTrip(activity);
                }
                if (TaxiMeter.isActive()) {
                    MeterNotifier.updateNotification(activity);
                } else {
                    activity.stopService(new Intent(activity, MeterService.class));
                }
                activity.updateKeepScreenOn();
                Object obj = TaxiMeter.buildStatusMap();
                result.success(obj);
            }

            case "toggleExpress" -> {
                // Express can be toggled only during RUNNING or PAUSED; each call flips it.
                if (TaxiMeter.state == MeterState.RUNNING || TaxiMeter.state == MeterState.PAUSED) {
                    TaxiMeter.express = !TaxiMeter.express;
                    TaxiMeter.saveTrip(activity);
                }
                if (TaxiMeter.isActive()) {
                    MeterNotifier.updateNotification(activity);
                } else {
                    activity.stopService(new Intent(activity, MeterService.class));
                }
                activity.updateKeepScreenOn();
                Object obj = TaxiMeter.buildStatusMap();
                result.success(obj);
            }

            case "reset" -> {
                // reset works from any state and always leaves the meter IDLE with that state
                // saved.
                TaxiMeter.resetTrip(activity);
                TaxiMeter.state = MeterState.IDLE;
                TaxiMeter.saveTrip(activity);
                if (TaxiMeter.isActive()) {
                    MeterNotifier.updateNotification(activity);
                } else {
                    activity.stopService(new Intent(activity, MeterService.class));
                }
                activity.updateKeepScreenOn();
                Object obj = TaxiMeter.buildStatusMap();
                result.success(obj);
            }

            case "getPermissions" -> {
                // System services are looked up by their string names, the values of
                // Context.LOCATION_SERVICE and Context.POWER_SERVICE.
                LocationManager lm = (LocationManager) activity.getSystemService("location");
                PowerManager pm = (PowerManager) activity.getSystemService("power");
                String manufacturer = Build.MANUFACTURER;
                String mf = manufacturer.toLowerCase(Locale.ROOT);
                boolean location = Coroutines.checkPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == 0;
                ObjectPair locationPair = new ObjectPair("location", location);
                int sdk = Build.VERSION.SDK_INT;
                // Background location has no separate runtime permission below API 29, nor
                // notifications below API 33, so both count as granted there.
                boolean backgroundLocation = sdk < 29 || Coroutines.checkPermission(activity, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0;
                ObjectPair backgroundPair = new ObjectPair("backgroundLocation", backgroundLocation);
                boolean notifications = sdk < 33 || Coroutines.checkPermission(activity, "android.permission.POST_NOTIFICATIONS") == 0;
                ObjectPair notificationsPair = new ObjectPair("notifications", notifications);
                boolean overlay = Settings.canDrawOverlays(activity);
                ObjectPair overlayPair = new ObjectPair("overlay", overlay);
                boolean battery = pm.isIgnoringBatteryOptimizations(activity.getPackageName());
                ObjectPair batteryPair = new ObjectPair("battery", battery);
                boolean gps = lm.isProviderEnabled("gps");
                ObjectPair gpsPair = new ObjectPair("gps", gps);
                boolean autostartVisited = activity.getMeterPreferences().getBoolean("autostartVisited", false);
                ObjectPair autostartVisitedPair = new ObjectPair("autostartVisited", autostartVisited);
                // needsAutostart is true only when the lowercased manufacturer exactly equals one
                // listed name, so a value such as "xiaomi inc" does not match.
                boolean needsAutostart = ArrayUtils.toSet(new String[]{"huawei", "honor", "xiaomi", "redmi", "oppo", "vivo", "realme", "oneplus", "samsung", "meizu", "tecno", "infinix"}).contains(mf);
                ObjectPair needsAutostartPair = new ObjectPair("needsAutostart", needsAutostart);
                ObjectPair manufacturerPair = new ObjectPair("manufacturer", manufacturer);
                // The reply map has nine entries; manufacturer is sent as reported, not
                // lowercased.
                ObjectPair[] pairs = new ObjectPair[]{locationPair, backgroundPair, notificationsPair, overlayPair, batteryPair, gpsPair, autostartVisitedPair, needsAutostartPair, manufacturerPair};
                Object object = MapBuilder.toMap(pairs);
                result.success(object);
            }

            case "requestLocation" -> {
                // No reply is sent here: the result goes to the activity, which answers it once
                // the permission request completes.
                activity.requestPermissionsWithCallback(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, result);
            }

            case "requestBackgroundLocation" -> {
                if (Build.VERSION.SDK_INT >= 29) {
                    String[] permissionArray = new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"};
                    MethodResult callback = result;
                    activity.requestPermissionsWithCallback(permissionArray, callback);
                } else {
                    // Below API 29 there is nothing to request, so true is returned at once.
                    result.success(Boolean.TRUE);
                }
            }
            case "requestNotifications" -> {
                if (Build.VERSION.SDK_INT >= 33) {
                    activity.requestPermissionsWithCallback(new String[]{"android.permission.POST_NOTIFICATIONS"}, result);
                } else {
                    result.success(Boolean.TRUE);
                }
            }
            case "openOverlaySettings" -> {
                {
                    Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", packageUri);
                    // The reply is null whether or not startActivitySafely managed to open the
                    // screen.
                    activity.startActivitySafely(intent);
                    result.success(null);
                }
            }
            case "openGpsSettings" -> {
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                activity.startActivitySafely(intent);
                result.success(null);
            }

            case "requestIgnoreBattery" -> {
                Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                // The per-app request screen is tried first; if it cannot be started, the general
                // battery optimization list is opened instead, and the reply does not say which
                // one opened.
                boolean openedWhitelist = activity.startActivitySafely(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", packageUri));
                if (!openedWhitelist) {
                    activity.startActivitySafely(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                }
                result.success(null);
            }

            case "getPref" -> {
                SharedPreferences prefs3 = activity.getMeterPreferences();
                String string = arguments instanceof String ? (String) arguments : null;
                // A missing or non-String key becomes the empty string, so the lookup reads the
                // entry named just p_; the value is null when nothing is stored.
                String key = string == null ? "" : string;
                String value = prefs3.getString("p_" + key, null);
                result.success(value);
            }

            case "setPref" -> {
                Map args = arguments instanceof Map ? (Map) arguments : null;
                Object keyObject = args != null ? args.get("key") : null;
                String keyString = keyObject instanceof String ? (String) keyObject : null;
                // Keys are stored with a p_ prefix, matching getPref, and a missing key again
                // reduces to p_ alone.
                String key = "p_" + (keyString == null ? "" : keyString);
                Object valueObject = args != null ? args.get("value") : null;
                String value = valueObject instanceof String ? (String) valueObject : null;
                SharedPreferences.Editor editor = activity.getMeterPreferences().edit();
                // A missing or non-String value deletes the key instead of storing anything.
                if (value == null) {
                    editor.remove(key);
                } else {
                    editor.putString(key, value);
                }
                editor.apply();
                result.success(null);
            }
            case "openAutostart" -> {
                // The visited flag is set before any screen is tried, so it is true even when none
                // opens.
                activity.getMeterPreferences().edit().putBoolean("autostartVisited", true).apply();
                Iterator<ComponentName> componentName = ArrayUtils.toSet(new ComponentName[] {
                        new ComponentName("com.hihonor.systemmanager", "com.hihonor.systemmanager.appcontrol.activity.StartupAppControlActivity"), new ComponentName("com.hihonor.systemmanager", "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"), new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"), new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"), new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"), new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"), new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"), new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"), new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.BatteryActivity")
                }).iterator();
                boolean opened = false;
                // Candidates are tried in the set's iteration order, and the loop stops at the
                // first one startActivitySafely reports as started.
                while (componentName.hasNext()) {
                    ComponentName comp = componentName.next();
                    Intent intent = new Intent().setComponent(comp);
                    if (activity.startActivitySafely(intent)) {
                        opened = true;
                        break;
                    }
                }
                // No vendor autostart screen found: fall back to the app details page
                if (!opened) {
                    Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                    activity.startActivitySafely(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri));
                }
                // The reply is true only when a vendor screen opened; opening the app details
                // fallback still reports false.
                result.success(opened);
            }

            case "openAppSettings" -> {
                Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                activity.startActivitySafely(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageUri));
                result.success(null);
            }

            case "isOnboardingDone" -> {
                boolean onboardingDone = activity.getMeterPreferences().getBoolean("onboardingDone", false);
                result.success(onboardingDone);
            }

            case "setOnboardingDone" -> {
                activity.getMeterPreferences().edit().putBoolean("onboardingDone", true).apply();
                result.success(null);
            }

            case "getLicense" -> {
                MeterUtils.updateLastSeen(activity);
                result.success(MeterUtils.checkLicense(activity).toMap());
            }

            case "activateLicense" -> {
                String string = arguments instanceof String ? (String) arguments : null;
                String code = string == null ? "" : string;
                String deviceId = MeterUtils.getDeviceId(activity);
                // parseLicenseCode receives the device id and the raw code and returns a day
                // number or null; null takes the else branch, which replies with a mismatch
                // message.
                Integer day = Defaults.parseLicenseCode(deviceId, code);
                if (day != null) {
                    int value = day;
                    long now = MeterUtils.updateLastSeen(activity);
                    TimeZone tz = TimeZone.getDefault();
                    // localDay counts days since the epoch in the default time zone: the zone
                    // offset at now is added before dividing by 86400000 ms, and floorDiv keeps
                    // the result correct for negative values. Example: with an offset of +5 h, a
                    // time 1 h before a UTC midnight already falls on the next local day.
                    long localDay = Math.floorDiv(now + (long) tz.getOffset(now), 86400000L);
                    // A code whose day is before today is rejected; a day equal to today is still
                    // accepted.
                    if (value < (int) localDay) {
                        LicenseStatus unboxedLicenseStatus = MeterUtils.checkLicense(activity);
                        String expiredMessage = MeterUtils.loadSettings(activity).localize(
                                "\u0421\u0440\u043e\u043a \u044d\u0442\u043e\u0433\u043e \u043a\u043e\u0434\u0430 \u0443\u0436\u0435 \u0438\u0441\u0442\u0451\u043a.",
                                "\u041c\u04ef\u04b3\u043b\u0430\u0442\u0438 \u0438\u043d \u043a\u043e\u0434 \u0430\u043b\u043b\u0430\u043a\u0430\u0439 \u0433\u0443\u0437\u0430\u0448\u0442\u0430\u0430\u0441\u0442.");
                        // The reply is the current license status with an error attached; the
                        // stored code is not changed.
                        LicenseStatus withError = LicenseStatus.withError(unboxedLicenseStatus, expiredMessage);
                        result.success(withError.toMap());
                    }
                    else
                    {
                        StringBuilder sb = new StringBuilder();
                        SharedPreferences shared = activity.getSharedPreferences("license", 0);
                        SharedPreferences.Editor editor = shared.edit();

                        // The code is normalized before storage: everything but letters and digits
                        // is dropped and the rest is upper-cased, so "ab-12 cd" is stored as
                        // "AB12CD"; the check above used the raw input.
                        for (int i0 = 0, n = code.length(); i0 < n; ++i0) {
                            char c = code.charAt(i0);
                            if (Character.isLetterOrDigit(c)) {
                                sb.append(c);
                            }
                        }
                        String cleaned = sb.toString();
                        String valueStr = cleaned.toUpperCase(Locale.ROOT);
                        editor.putString("code", valueStr).apply();
                        // The status is recomputed from storage, so the reply reflects the code
                        // just saved.
                        result.success(MeterUtils.checkLicense(activity).toMap());
                    }
                } else {
                    LicenseStatus unboxedLicenseStatus = MeterUtils.checkLicense(activity);
                    String incorrectCode = MeterUtils.loadSettings(activity).localize(
                            "\u041a\u043e\u0434 \u043d\u0435 \u043f\u043e\u0434\u0445\u043e\u0434\u0438\u0442 \u0434\u043b\u044f \u044d\u0442\u043e\u0433\u043e \u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430. \u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435, \u0447\u0442\u043e \u043e\u043d \u0441\u043a\u043e\u043f\u0438\u0440\u043e\u0432\u0430\u043d \u043f\u043e\u043b\u043d\u043e\u0441\u0442\u044c\u044e.",
                            "\u041a\u043e\u0434 \u0431\u0430 \u0438\u043d \u0434\u0430\u0441\u0442\u0433\u043e\u04b3 \u043c\u0443\u0432\u043e\u0444\u0438\u049b \u043d\u0435\u0441\u0442. \u0421\u0430\u043d\u04b7\u0435\u0434, \u043a\u0438 \u043e\u043d \u043f\u0443\u0440\u0440\u0430 \u043d\u0443\u0441\u0445\u0430 \u0431\u0430\u0440\u0434\u043e\u0448\u0442\u0430 \u0448\u0443\u0434\u0430\u0430\u0441\u0442.");
                    LicenseStatus withError = LicenseStatus.withError(unboxedLicenseStatus, incorrectCode);
                    result.success(withError.toMap());
                }
            }

            case "deviceInfo" -> {
                String deviceId = MeterUtils.getDeviceId(activity);
                // The id is upper-cased and stripped to letters and digits, the same normalization
                // that stored license codes get.
                deviceId = deviceId.toUpperCase(Locale.ROOT);
                StringBuilder sanitizedId = new StringBuilder();
                for (int i = 0, n = deviceId.length(); i < n; ++i) {
                    char c = deviceId.charAt(i);
                    if (!Character.isLetterOrDigit(c)) continue;
                    sanitizedId.append(c);
                }
                ObjectPair deviceIdPair = new ObjectPair("deviceId", sanitizedId.toString());
                // Widevine DRM scheme
                UUID widevine = new UUID(-1301668207276963122L, -6645017420763422227L);
                String widevineHash = null;
                MediaDrm drm = null;
                try {
                    drm = new MediaDrm(widevine);
                    byte[] uniqueId = drm.getPropertyByteArray("deviceUniqueId");
                    // The DRM id is not sent as is: its SHA-256 digest is written as 64 lowercase
                    // hex characters.
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(uniqueId);
                    StringBuilder hex = new StringBuilder();
                    for (byte b : digest) {
                        hex.append(String.format("%02x", b));
                    }
                    widevineHash = hex.toString();
                } catch (Throwable ignored) {
                    // DRM unavailable: the hash stays null
                } finally {
                    if (drm != null) {
                        try {
                            drm.release();
                        } catch (Throwable ignored) {
                            // release failures are irrelevant here
                        }
                    }
                }
                // wv is null when the DRM scheme is unavailable or any step above threw.
                ObjectPair widevinePair = new ObjectPair("wv", widevineHash);
                // trim removes the extra space when the manufacturer or the model is empty.
                String deviceName = (Build.MANUFACTURER + " " + Build.MODEL).trim();
                ObjectPair namePair = new ObjectPair("name", deviceName);
                ObjectPair[] pairs = new ObjectPair[]{deviceIdPair, widevinePair, namePair};
                result.success(MapBuilder.toMap(pairs));
            }

            case "shareText" -> {
                String string = arguments instanceof String ? (String) arguments : null;
                String text = string == null ? "" : string;
                // An empty string is shared when no text argument is given.
                Intent baseIntent = new Intent("android.intent.action.SEND").setType("text/plain").putExtra("android.intent.extra.TEXT", text);
                MeterSettings settings = MeterUtils.loadSettings(activity);
                String localizedTitle = settings.localize(
                        "\u041e\u0442\u043f\u0440\u0430\u0432\u0438\u0442\u044c \u0447\u0435\u043a",
                        "\u0424\u0438\u0440\u0438\u0441\u0442\u043e\u0434\u0430\u043d\u0438 \u0447\u0435\u043a");
                // The chooser title is picked by settings.localize from two fixed strings.
                Intent intent = Intent.createChooser(baseIntent, localizedTitle);
                activity.startActivitySafely(intent);
                result.success(null);
            }

            case "revokeLicense" -> {
                SharedPreferences.Editor editor = activity.getSharedPreferences("license", 0).edit();
                String key = "code";
                // With the code removed, the reply shows the status without a stored code.
                editor.remove(key).apply();
                result.success(MeterUtils.checkLicense(activity).toMap());
            }

            case "adoptLicense" -> {
                String string = arguments instanceof String ? (String) arguments : null;
                String code = string == null ? "" : string;
                String source = MeterUtils.getDeviceId(activity);
                Integer parsed = Defaults.parseLicenseCode(source, code);
                if (parsed != null) {
                    int day = parsed;
                    LicenseStatus status = MeterUtils.checkLicense(activity);
                    // Adopt the code only when no license is held or it lasts longer
                    if (!status.active || status.expiryDay < day) {
                        // Example: an active license expiring on day 100 is replaced by a code for
                        // day 120 but kept against one for day 90; unlike activateLicense, no
                        // expiry check is made and no error message is returned.
                        SharedPreferences.Editor editor = activity.getSharedPreferences("license", 0).edit();
                        StringBuilder sb = new StringBuilder();
                        for (int i0 = 0, n = code.length(); i0 < n; ++i0) {
                            char c = code.charAt(i0);
                            if (Character.isLetterOrDigit(c)) {
                                sb.append(c);
                            }
                        }
                        String cleaned = sb.toString();
                        String valueStr = cleaned.toUpperCase(Locale.ROOT);
                        editor.putString("code", valueStr).apply();
                        status = MeterUtils.checkLicense(activity);
                    }

                    result.success(status.toMap());
                } else {
                    // A code that does not parse is ignored, and the current status is returned
                    // without an error.
                    LicenseStatus licenseStatus = MeterUtils.checkLicense(activity);
                    result.success(licenseStatus.toMap());
                }
            }

            case "openUrl" -> {
                String string = arguments instanceof String ? (String) arguments : null;
                String url = string == null ? "" : string;
                // Only https URLs are opened; anything else, including an empty argument, returns
                // false without starting an activity.
                boolean opened = url.startsWith("https://");
                if (opened) {
                    Uri uri = Uri.parse(url);
                    Intent b = new Intent("android.intent.action.VIEW", uri);
                    // The reply says whether an activity was started for the URL.
                    opened = activity.startActivitySafely(b);
                }
                result.success(opened);
            }

            // Method names not listed above get the notImplemented reply.
            default -> result.notImplemented();
        }
    }
}
