/*
 * Runs the taxi meter in the background as a foreground service: each start restores the trip and
 * stops at once if none is active. Otherwise it shows an ongoing notification, subscribes to GPS
 * once per second, holds a CPU wake lock and restarts the periodic tick task. Each fix flows
 * through onLocationChanged, which filters stale, inaccurate, jumping and stationary fixes,
 * updates the smoothed speed and, only while the meter is RUNNING, adds the distance moved since
 * TaxiMeter.lastAnchor to the travelled and paid totals. Trip state lives in static TaxiMeter
 * fields; stopMetering and onDestroy undo the same subscription, overlay and wake lock.
 */
package tj.jura.jura_taxmeter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import unnamed.ChannelHelper;
import unnamed.Coroutines;
import unnamed.ForegroundApi34;
import unnamed.ForegroundCompat;
import unnamed.ForegroundHelper;
import unnamed.MeterSettings;
import unnamed.MeterState;
import unnamed.MeterTickTask;
import unnamed.MeterUtils;
import unnamed.NotificationBuilder;
import unnamed.OverlayView;
import unnamed.SpeedSamples;
import unnamed.RangeUtils;
import unnamed.TaxiMeter;

public final class MeterService extends Service implements LocationListener {
    public static final int $stable;
    public LocationManager locationManager;
    public OverlayView overlay;
    public PowerManager.WakeLock wakeLock;
    /**
     * Keeps repeated start commands from registering the listener twice, and tells the stop paths
     * whether removeUpdates is needed.
     */
    public boolean locationUpdatesActive;
    public int tickCount;
    /**
     * Main-looper handler; the tick task and the location callbacks both run on the main thread,
     * so this class touches TaxiMeter fields from one thread.
     */
    public final Handler handler;
    public final MeterTickTask tickRunnable;

    static {
        $stable = 0;
    }

    public MeterService() {
        this.handler = new Handler(Looper.getMainLooper());
        this.tickRunnable = new MeterTickTask(this);
    }

    @Override  // android.app.Service
    public final IBinder onBind(Intent intent) {
        // The service is started, not bound, so binding returns null.
        return null;
    }

    @Override  // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The trip is reloaded before the active check, so a restarted service resumes a saved
        // trip.
        TaxiMeter.restoreTrip(this);
        MeterUtils.updateLastSeen(this);
        if(!TaxiMeter.isActive()) {
            this.stopMetering();
            // 2 is START_NOT_STICKY: with no active trip the system is not asked to recreate the
            // service.
            return 2;
        }
        // 8 = location foreground service type
        int fgType = Build.VERSION.SDK_INT >= 29 ? 8 : 0;
        // Foreground start uses notification id 0x2A; if asking for the location type throws, the
        // retry asks for no type so the service still becomes foreground.
        try {
            Notification notificationBuilt = this.buildNotification(null, "");
            if(Build.VERSION.SDK_INT >= 34) {
                ForegroundApi34.start(this, 0x2A, notificationBuilt, fgType);
            } else if(Build.VERSION.SDK_INT >= 29) {
                ForegroundCompat.start(this, 0x2A, notificationBuilt, fgType);
            } else {
                this.startForeground(0x2A, notificationBuilt);
            }
        }
        catch(Exception unused_e) {
            Notification notificationBuilt2 = this.buildNotification(null, "");
            if(Build.VERSION.SDK_INT >= 34) {
                ForegroundApi34.start(this, 0x2A, notificationBuilt2, 0);
            } else if(Build.VERSION.SDK_INT >= 29) {
                ForegroundCompat.start(this, 0x2A, notificationBuilt2, 0);
            } else {
                this.startForeground(0x2A, notificationBuilt2);
            }
        }
        if(!this.locationUpdatesActive) {
            if(Coroutines.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                try {
                    LocationManager locationManager = this.locationManager;
                    if(locationManager == null) {
                        RangeUtils.fail("lm");
                        throw null;
                    }
                    // GPS only, at most every 1000 ms, with no minimum distance; if this throws,
                    // the flag stays false and a later start tries again.
                    locationManager.requestLocationUpdates("gps", 1000L, 0.0f, this, Looper.getMainLooper());
                    this.locationUpdatesActive = true;
                }
                catch(Exception unused_ex) {
                }
            }
        }
        PowerManager.WakeLock wakeLock = this.wakeLock;
        // A new lock is taken only when none is held; without reference counting, one release in
        // the stop paths frees it however many starts ran.
        if(wakeLock == null || !wakeLock.isHeld()) {
            Object systemService = this.getSystemService("power");
            // 1 is PARTIAL_WAKE_LOCK, which keeps the CPU running while the screen is off.
            PowerManager.WakeLock lock = ((PowerManager)systemService).newWakeLock(1, "MeterApp::meter");
            lock.setReferenceCounted(false);
            lock.acquire();
            this.wakeLock = lock;
        }
        Handler handler = this.handler;
        MeterTickTask tickTask = this.tickRunnable;
        // Removing before posting leaves a single tick chain, however many start commands arrive.
        handler.removeCallbacks(tickTask);
        handler.post(tickTask);
        // 1 is START_STICKY, so the system restarts the service after killing it while a trip is
        // active.
        return 1;
    }

    @Override  // android.app.Service
    public final void onDestroy() {
        // Same teardown as stopMetering, but without leaving foreground or calling stopSelf, and
        // the trip is saved before the base call.
        this.handler.removeCallbacks(this.tickRunnable);
        if(this.locationUpdatesActive) {
            try {
                LocationManager locationManager = this.locationManager;
                if(locationManager == null) {
                    RangeUtils.fail("lm");
                    throw null;
                }
                locationManager.removeUpdates(this);
            }
            catch(Exception unused_e) {
            }
            this.locationUpdatesActive = false;
        }
        OverlayView overlayView = this.overlay;
        if(overlayView != null) {
            overlayView.remove();
            PowerManager.WakeLock wakeLock = this.wakeLock;
            if(wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            TaxiMeter.saveTrip(this);
            super.onDestroy();
            return;
        }
        RangeUtils.fail("overlay");
        throw null;
    }

    @Override  // android.location.LocationListener
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override  // android.location.LocationListener
    public final void onProviderEnabled(String provider) {
    }

    @Override  // android.location.LocationListener
    public final void onProviderDisabled(String provider) {
    }

    @Override  // android.location.LocationListener
    public final void onLocationChanged(Location location) {
        long now = SystemClock.elapsedRealtime();
        // ignore fixes older than 10 seconds
        if((((double)(SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos())) / 1e9 > 10.0)) {
            return;
        }
        // Any fresh fix, even an inaccurate one, refreshes these signal fields.
        TaxiMeter.hasFix = true;
        TaxiMeter.lastFixElapsedMs = now;
        // Only real, non-mock GPS fixes update lastSeen in the "license" preferences, and only
        // forward: an older time never overwrites a newer one.
        if(RangeUtils.equal(location.getProvider(), "gps") && !location.isFromMockProvider()) {
            long fixTime = location.getTime();
            // getTime is UTC milliseconds; times outside this fixed window are ignored.
            if(fixTime >= 1700000000000L && fixTime <= 4100000000000L) {
                SharedPreferences prefs = this.getSharedPreferences("license", 0);
                if(fixTime > prefs.getLong("lastSeen", 0L)) {
                    prefs.edit().putLong("lastSeen", fixTime).apply();
                }
            }
        }
        // -1 marks a fix without accuracy.
        TaxiMeter.accuracyM = location.hasAccuracy() ? location.getAccuracy() : -1.0;
        // Fixes with no accuracy or worse than the tariff's maxAccuracyM stop here: they refresh
        // the fix fields but move neither speed nor anchor.
        if(location.hasAccuracy() && !(location.getAccuracy() > TaxiMeter.tariff.maxAccuracyM)) {
            Location lastLocation = TaxiMeter.lastAnchor;
            double speed = -1.0;
            if(lastLocation != null) {
                double deltaTime = ((double)(location.getElapsedRealtimeNanos() - lastLocation.getElapsedRealtimeNanos())) / 1e9;
                if(deltaTime > 0.0) {
                    speed = ((double)lastLocation.distanceTo(location)) / deltaTime;
                }
            }
            // The receiver's own speed, when present, wins over the value derived from the last
            // anchor.
            if(location.hasSpeed()) {
                speed = (double)location.getSpeed();
            }
            // Speeds above 70 m/s are dropped. The kept window is averaged and converted to km/h:
            // samples of 10, 12 and 14 m/s give 12 m/s, shown as 43.2 km/h.
            if(speed >= 0.0 && !(speed > 70.0)) {
                SpeedSamples speedSamples = TaxiMeter.speedSamples;
                speedSamples.addLast(speed);
                // keep only the last three samples
                while(speedSamples.size > 3) {
                    speedSamples.removeFirst();
                }
                double sum = 0.0;
                int count = 0;
                for(double sample : speedSamples) {
                    sum += sample;
                    if(++count < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }
                TaxiMeter.lastSpeedKmh = (count == 0 ? Double.NaN : sum / count) * 3.6;
            }
            // Outside RUNNING the anchor just follows the car, so movement while waiting or paused
            // is never billed and resuming starts from a fresh point.
            if(TaxiMeter.state != MeterState.RUNNING) {
                TaxiMeter.lastAnchor = location;
                return;
            }
            if(lastLocation == null) {
                TaxiMeter.lastAnchor = location;
                return;
            }
            double distance = (double)lastLocation.distanceTo(location);
            double elapsed = ((double)(location.getElapsedRealtimeNanos() - lastLocation.getElapsedRealtimeNanos())) / 1e9;
            // implausible jump: count it and accept the position only after five in a row
            if(!TaxiMeter.resyncing && elapsed > 0.0 && distance / elapsed > 70.0) {
                ++TaxiMeter.jumpCount;
                if(TaxiMeter.jumpCount >= 5) {
                    TaxiMeter.lastAnchor = location;
                    TaxiMeter.jumpCount = 0;
                }
                return;
            }
            TaxiMeter.jumpCount = 0;
            double worstAccuracy = Math.max(lastLocation.getAccuracy(), location.getAccuracy());
            // A fix reporting under 0.7 m/s that lies within twice the worse accuracy of the two
            // fixes is ignored without moving the anchor, so drift must add up past that radius
            // before it counts.
            if(!location.hasSpeed() || !(((double)location.getSpeed()) < 0.7) || !(distance < worstAccuracy * 2.0)) {
                // Steps shorter than the mean accuracy of both fixes, but never below 3 m, are
                // ignored the same way: with accuracies of 8 and 4 m, a 5 m step is dropped and a
                // 7 m step is counted.
                if(!(distance < Math.max(3.0, ((double)(location.getAccuracy() + lastLocation.getAccuracy())) / 2.0))) {
                    // While resyncing, a step longer than 50 km only re-anchors; otherwise the
                    // step is billed.
                    if(!TaxiMeter.resyncing || !(distance > 50000.0)) {
                        // The step is billed to slot 1 when express is on, else to slot 0.
                        int index = TaxiMeter.express ? 1 : 0;
                        // only the part beyond the included distance is paid
                        TaxiMeter.paidKm[index] = (distance - Math.min(distance, Math.max(0.0, TaxiMeter.tariff.includedKm * 1000.0 - TaxiMeter.distanceM))) + TaxiMeter.paidKm[index];
                        // Must follow the paid update, which reads the total before this step:
                        // with 2 included km, 1800 m travelled and a 500 m step, 200 m remain
                        // free, so 300 is added to the paid slot and distanceM becomes 2300.
                        TaxiMeter.distanceM += distance;
                        TaxiMeter.lastAnchor = location;
                        // A counted step ends any resync.
                        TaxiMeter.resyncing = false;
                        return;
                    }
                    TaxiMeter.lastAnchor = location;
                    TaxiMeter.resyncing = false;
                    return;
                }
            }
        }
    }

    public final Notification buildNotification(String title, String subtitle) {
        MeterSettings s = MeterUtils.loadSettings(this);
        // 0x20000000 is FLAG_ACTIVITY_SINGLE_TOP, so a tap reuses the activity if it is already on
        // top; FLAG_UPDATE_CURRENT refreshes an existing PendingIntent, which is immutable.
        Intent intent = new Intent(this, MainActivity.class).addFlags(0x20000000);
        Intent openIntent = intent;
        PendingIntent pi = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        String s1 = "";
        // Ordinal 1 gives the waiting text, 3 the pause text and every other state the en-route
        // text; each pair is passed to the settings' localize.
        switch(TaxiMeter.state.ordinal()) {
            case 1: {
                s1 = s.localize("Ожидание клиента", "Интизории мизоҷ");
                break;
            }
            case 3: {
                s1 = s.localize("Пауза", "Таваққуф");
                break;
            }
            default: {
                s1 = s.localize("В пути", "Дар роҳ");
                break;
            }
        }
        // A null title falls back to the meter-started text.
        String notificationTitle = title == null ? s.localize("Таксометр запущен", "Таксометр фаъол аст") : title;
        // An empty subtitle leaves the state text alone; otherwise the two are joined with a
        // middle dot.
        String content = subtitle.length() != 0 ? s1 + " · " + subtitle : s1;
        // Uses the "meter" channel that onCreate registers.
        NotificationBuilder builder = new NotificationBuilder(this, "meter");
        builder.notification.icon = 2131099654;
        builder.color = OverlayView.NOTIFICATION_COLOR;
        builder.contentTitle = NotificationBuilder.formatText(notificationTitle);
        builder.contentText = NotificationBuilder.formatText(content);
        builder.contentIntent = pi;
        builder.setFlag(2);
        builder.setFlag(8);
        builder.ongoing = true;
        builder.category = "service";
        builder.priority = -1;
        return builder.build();
    }

    /**
     * Called when a start finds no active trip; besides the shared teardown it drops the wake-lock
     * reference, leaves foreground and stops the service.
     */
    public final void stopMetering() {
        this.handler.removeCallbacks(this.tickRunnable);
        if(this.locationUpdatesActive) {
            try {
                LocationManager locationManager = this.locationManager;
                if(locationManager == null) {
                    RangeUtils.fail("lm");
                    throw null;
                }
                locationManager.removeUpdates(this);
            }
            catch(Exception unused_e) {
            }
            this.locationUpdatesActive = false;
        }
        OverlayView overlayView = this.overlay;
        if(overlayView == null) {
            RangeUtils.fail("overlay");
            throw null;
        }
        overlayView.remove();
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if(wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        this.wakeLock = null;
        ForegroundHelper.stopForegroundCompat(this, 1);
        this.stopSelf();
    }

    @Override  // android.app.Service
    public final void onCreate() {
        super.onCreate();
        // The location manager and overlay are made once per service instance, before any start
        // command uses them.
        Object systemService = this.getSystemService("location");
        this.locationManager = (LocationManager)systemService;
        this.overlay = new OverlayView(this);
        // Notification channels exist only from API 26, so older versions skip channel setup.
        if(Build.VERSION.SDK_INT < 26) {
            return;
        }
        Object systemService1 = this.getSystemService("notification");
        NotificationManager notificationManager = (NotificationManager)systemService1;
        ChannelHelper.prepare();
        NotificationChannel notificationChannel = ChannelHelper.createChannel();
        ChannelHelper.configure(notificationChannel);
        ChannelHelper.finish(notificationChannel);
        // Creating a channel whose id already exists does not fail, so each service creation can
        // repeat this.
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
