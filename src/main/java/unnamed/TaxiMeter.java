/*
 * Keeps one taxi trip's meter in static fields shared by every caller: state, distance, moving and
 * waiting time, wait charges, paid meters split into city and express slots, and extras. tick is
 * called repeatedly; it measures real time since the previous tick, switches between moving and
 * waiting with hold timers, and adds the time to movingSec or to the wait clock through
 * advanceTime. computeFare and buildStatusMap price and report those fields. saveTrip writes them
 * as JSON to the "meter" preferences, restoreTrip reads them back on its first call only and
 * charges the time spent away, and resetTrip clears them for a new trip.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.os.SystemClock;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaxiMeter {
  public static MeterState state = MeterState.IDLE;
  public static MeterSettings tariff;
  public static double distanceM;
  public static double movingSec;
  public static double waitSec;
  public static int waitCharges;
  public static boolean inMotion;
  public static double extras;
  public static boolean express;
  public static double accuracyM;
  public static boolean hasFix;
  public static double lastSpeedKmh;
  public static long lastFixElapsedMs;
  public static long lastTickElapsedMs;
  public static long rideStartWall;
  public static boolean activityVisible;

  /**
   * Seconds in the current waiting or moving episode; advanceTime prices wait charges from it and
   * resetEpisode zeroes it whenever the motion mode flips.
   */
  public static double episodeSec;
  /**
   * Hysteresis timers: movingHoldSec counts continuous fast time while waiting (switch at 4 s),
   * waitHoldSec counts continuous slow time while moving (switch at 3 s).
   */
  public static double movingHoldSec;
  public static double waitHoldSec;

  /**
   * Holds meters, not kilometres: slot 0 is city distance and slot 1 express; computeFare divides
   * by 1000.
   */
  public static final double[] paidKm = new double[2];
  public static boolean tripRestored;
  public static long tripStartWall;
  public static boolean nightApplied;
  public static final SpeedSamples speedSamples;
  public static Location lastAnchor;
  public static boolean resyncing;
  public static int jumpCount;

  static {
    tariff = new MeterSettings();
    // Starts at -1 and buildStatusMap reports it as it stands.
    accuracyM = -1.0d;
    speedSamples = new SpeedSamples();
  }

  // Adds waiting time and charges one more unit for every full minute past the free grace period.
  public static void advanceTime(double deltaSec) {
    MeterSettings meterSettings = tariff;
    double graceAfter = 60.0d;
    double grace = meterSettings.freeWaitMinutes > 0.0d ? meterSettings.freeWaitMinutes * 60.0d : 60.0d;

    int chargesBefore;
    double episodeBefore = episodeSec;
    // The tolerance lets a float sum such as 119.9999999 count as having reached a 120 s grace.
    double epsilon = 1.0E-6d;
    if (episodeBefore + epsilon < grace) {
      chargesBefore = 0;
    } else {
      // Reaching the grace already costs one charge, then one more per further 60 s: with a 120 s
      // grace, 125 s gives 1 and 180 s gives 2.
      chargesBefore = (int) ((episodeBefore + epsilon - grace) / 60.0d) + 1;
    }

    double newEp = episodeBefore + deltaSec;
    episodeSec = newEp;
    waitSec += deltaSec;

    int chargesAfter;
    MeterSettings meterSettings2 = tariff;
    if (meterSettings2.freeWaitMinutes > 0.0d) {
      graceAfter = meterSettings2.freeWaitMinutes * 60.0d;
    }
    double shiftedEp = newEp + epsilon;
    if (shiftedEp < graceAfter) {
      chargesAfter = 0;
    } else {
      chargesAfter = (int) ((shiftedEp - graceAfter) / 60.0d) + 1;
    }

    // Only the difference is added, so charges from earlier episodes stay after resetEpisode
    // zeroes episodeSec; with grace 60 and episode 0, a 600 s step adds 10.
    waitCharges += (chargesAfter - chargesBefore);
  }

  public static FareBreakdown computeFare() {
    MeterSettings meterSettings = tariff;
    int charges = waitCharges;
    double extrasAmount = extras;
    boolean night = nightApplied;
    double cityKm = paidKm[0] / 1000.0d;
    double expressKm = paidKm[1] / 1000.0d;
    double baseFare = meterSettings.baseFare;
    double cityFare = meterSettings.perKm * cityKm;
    double expressFare = meterSettings.expressPerKm * expressKm;
    double waitFare = charges * meterSettings.waitPerMinute;
    double sum = baseFare + cityFare + expressFare + waitFare;
    // The night surcharge is a percentage of base, distance and wait fares only; extras are added
    // after it.
    double nightFare = night ? sum * meterSettings.nightPercent / 100.0d : 0.0d;
    double total = sum + nightFare + extrasAmount;

    double round = meterSettings.roundingStep;
    // The total is rounded half-up to a multiple of the rounding step, with steps below 1 raised
    // to 1: 237.4 with step 5 gives 47.48, then 47, then 235.
    BigDecimal valueOf = BigDecimal.valueOf(Math.max(1.0d, round));
    BigDecimal multiply = BigDecimal.valueOf(total).divide(valueOf, 0, RoundingMode.HALF_UP).multiply(valueOf);

    // Each part is rounded to cents on its own while the total comes from unrounded parts, so the
    // parts may not add up exactly to the total.
    return new FareBreakdown(roundCents(baseFare), cityKm, roundCents(cityFare), expressKm, roundCents(expressFare), charges, roundCents(waitFare), roundCents(nightFare), roundCents(extrasAmount), multiply.doubleValue());
  }

  public static boolean isActive() {
    return state == MeterState.WAITING || state == MeterState.RUNNING || state == MeterState.PAUSED;
  }

  public static double roundCents(double value) {
    // BigDecimal.valueOf takes the double's shortest decimal form, as for the total, so 1.005
    // rounds up to 1.01.
    return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
  }

  public static void saveTrip(Context context) {
    try {
      Location location = lastAnchor;
      JSONObject jSONObject = new JSONObject();
      jSONObject.put("status", state.name());
      jSONObject.put("tariff", tariff.toJson());
      jSONObject.put("distanceM", distanceM);
      jSONObject.put("movingSec", movingSec);
      jSONObject.put("waitSec", waitSec);
      jSONObject.put("waitCharges", waitCharges);
      jSONObject.put("episodeSec", episodeSec);
      jSONObject.put("inMotion", inMotion);
      jSONObject.put("extras", extras);
      jSONObject.put("nightApplied", nightApplied);
      List paidList;
      // paidKm always has two slots, so the ArrayList branch is the one taken and both meter
      // values are written.
      double[] paid = paidKm;
      int length = paid.length;
      if (length == 0) {
        paidList = Collections.emptyList();
      } else if (length != 1) {
        ArrayList arrayList = new ArrayList(paid.length);
        paidList = arrayList;
        for (double meters : paid) {
          arrayList.add(Double.valueOf(meters));
        }
      } else {
        paidList = Collections.singletonList(paid[0]);
      }
      jSONObject.put("paidM", new JSONArray(paidList));
      jSONObject.put("express", express);
      jSONObject.put("tripStartWall", tripStartWall);
      jSONObject.put("rideStartWall", rideStartWall);
      // restoreTrip measures the time away from this wall-clock stamp.
      jSONObject.put("savedWall", System.currentTimeMillis());
      // The anchor fix is saved only when one exists.
      if (location != null) {
        jSONObject.put("aLat", location.getLatitude());
        jSONObject.put("aLon", location.getLongitude());
        jSONObject.put("aAcc", (double) location.getAccuracy());
      }

      // Mode 0 is private, and apply writes to disk asynchronously.
      context.getSharedPreferences("meter", 0)
          .edit()
          .putString("trip", jSONObject.toString())
          .apply();
    } catch (JSONException e) {
      // sneakyThrow rethrows the checked JSONException itself, unwrapped.
      throw sneakyThrow(e);
    }
  }

  public static void resetEpisode() {
    episodeSec = 0.0d;
    movingHoldSec = 0.0d;
    waitHoldSec = 0.0d;
  }

  public static void restoreTrip(ContextWrapper context) {
    // The flag is set before any reading, so even a failed restore is not retried.
    if (tripRestored) {
      return;
    }
    tripRestored = true;
    Object obj = context.getSharedPreferences("meter", 0).getString("trip", null);
    // With no saved trip only the settings are loaded; the other fields keep their current values.
    if (obj == null) {
      tariff = MeterUtils.loadSettings(context);
      return;
    }

    try {
      JSONObject jSONObject = new JSONObject((String) obj);

      String optString = jSONObject.optString("status", "IDLE");
      // An unknown name throws here and is handled by the catch at the end.
      state = MeterState.valueOf(optString);
      JSONObject optJSONObject = jSONObject.optJSONObject("tariff");
      MeterSettings meterSettings;
      if (optJSONObject != null) {
        meterSettings = MeterUtils.parseSettings(optJSONObject);
      } else {
        meterSettings = MeterUtils.loadSettings(context);
      }
      tariff = meterSettings;
      distanceM = jSONObject.optDouble("distanceM", 0.0d);
      movingSec = jSONObject.optDouble("movingSec", 0.0d);

      double savedWait = jSONObject.optDouble("waitSec", 0.0d);
      double savedIdle = jSONObject.optDouble("idleSec", 0.0d);
      // Saves that hold a separate idleSec have it folded into the waiting time.
      waitSec = savedWait + savedIdle;

      int charges;
      if (jSONObject.has("waitCharges")) {
        charges = jSONObject.optInt("waitCharges", 0);
      } else {
        double paidWaitTotal = jSONObject.optDouble("paidWaitTotal", 0.0d);
        // Saves without waitCharges get one charge per full minute of paidWaitTotal: 150 s gives
        // 2.
        charges = (int) (paidWaitTotal / 60.0d);
      }
      waitCharges = charges;
      episodeSec = jSONObject.optDouble("episodeSec", 0.0d);
      inMotion = jSONObject.optBoolean("inMotion", false);
      extras = jSONObject.optDouble("extras", 0.0d);
      nightApplied = jSONObject.optBoolean("nightApplied", false);
      // Both slots are zeroed first because the loop below adds to them.
      double[] paid = paidKm;
      for (int slot = 0; slot < paid.length; slot++) {
        paid[slot] = 0.0d;
      }

      JSONArray optJSONArray = jSONObject.optJSONArray("paidM");
      if (optJSONArray != null) {
        for (int entry = 0; entry < optJSONArray.length(); entry++) {
          int index;
          // Entries 1 and 3 go to the express slot and all others to city; saveTrip's two-entry
          // array maps straight onto slots 0 and 1.
          if (entry != 1 && entry != 3) {
            index = 0;
          } else {
            index = 1;
          }
          paidKm[index] += optJSONArray.optDouble(entry, 0.0d);
        }
      }

      express = jSONObject.optBoolean("express", false);
      tripStartWall = jSONObject.optLong("tripStartWall", System.currentTimeMillis());
      rideStartWall = jSONObject.optLong("rideStartWall", 0L);

      // The time away is clamped at zero if the wall clock went backwards, and is zero when
      // savedWall is missing.
      double awaySec = Math.max(0L, System.currentTimeMillis() - jSONObject.optLong("savedWall", System.currentTimeMillis())) / 1000.0d;
      // In state ordinal 1 all time away counts as waiting; in ordinal 2 it goes to moving or
      // waiting by the saved mode; other states gain no time.
      if (state.ordinal() != 1) {
        if (state.ordinal() == 2) {
          if (inMotion) {
            movingSec += awaySec;
          } else {
            advanceTime(awaySec);
          }
        }
      } else {
        advanceTime(awaySec);
      }

      // The anchor is rebuilt only for RUNNING and stamped with the current elapsed time, so its
      // age counts from the restore.
      if (state == MeterState.RUNNING && jSONObject.has("aLat")) {
        Location location = new Location("restored");
        location.setLatitude(jSONObject.getDouble("aLat"));
        location.setLongitude(jSONObject.getDouble("aLon"));
        location.setAccuracy((float) jSONObject.optDouble("aAcc", 10.0d));

        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

        lastAnchor = location;
        resyncing = true;
      }
      // The tick baseline is set to now so the next tick does not count the time already charged
      // above.
      lastTickElapsedMs = SystemClock.elapsedRealtime();
    } catch (Exception e) {
      state = MeterState.IDLE;
      tariff = MeterUtils.loadSettings(context);
    }
  }

  public static void tick(Context context) {
    long elapsedRealtime = SystemClock.elapsedRealtime();
    long lastElapsed = lastTickElapsedMs;
    // The first tick only sets the baseline and counts no time.
    if (lastElapsed == 0) {
      lastTickElapsedMs = elapsedRealtime;
      return;
    }

    double d = (elapsedRealtime - lastElapsed) / 1000.0d;
    lastTickElapsedMs = elapsedRealtime;
    // A zero or negative step is dropped, but the baseline has already moved on.
    if (d <= 0.0d) {
      return;
    }

    // Speed is stale without a recent fix.
    long lastFix = lastFixElapsedMs;
    // lastFixElapsedMs is on the elapsedRealtime clock. If it is unset or older than 10 s, the
    // speed counts as zero.
    if (lastFix == 0 || (elapsedRealtime - lastFix) / 1000.0d > 10.0d) {
      lastSpeedKmh = 0.0d;
    }

    // In state ordinal 1 every second counts as waiting, whatever the speed.
    if (state.ordinal() == 1) {
      advanceTime(d);
      return;
    }
    if (state.ordinal() != 2) {
      return;
    }
    boolean fastEnough = lastSpeedKmh >= tariff.speedThresholdKmh;
    if (inMotion) {
      // Any fast reading restarts the slow hold, so only 3 s of unbroken slowness stops the
      // motion.
      waitHoldSec = fastEnough ? 0.0d : waitHoldSec + d;
      if (waitHoldSec >= 3.0d) {
        inMotion = false;
        // A mode switch starts a new episode, so the free grace applies again from zero.
        resetEpisode();
      }
    } else {
      movingHoldSec = fastEnough ? movingHoldSec + d : 0.0d;
      if (movingHoldSec >= 4.0d) {
        inMotion = true;
        resetEpisode();
      }
    }
    // The tick that flips the mode books its whole step under the new mode.
    if (inMotion) {
      movingSec += d;
    } else {
      advanceTime(d);
    }
  }

  public static void resetTrip(Context context) {
    // state, tripRestored, hasFix, accuracyM and the tick and fix clocks are left as they are.
    tariff = MeterUtils.loadSettings(context);
    distanceM = 0.0d;
    movingSec = 0.0d;
    waitSec = 0.0d;
    waitCharges = 0;
    extras = 0.0d;
    inMotion = false;
    resetEpisode();
    double[] paid = paidKm;
    Arrays.fill(paid, 0, paid.length, 0.0d);
    express = false;
    nightApplied = false;
    tripStartWall = System.currentTimeMillis();
    rideStartWall = 0L;
    lastAnchor = null;
    resyncing = false;
    jumpCount = 0;
    speedSamples.clear();
    lastSpeedKmh = 0.0d;
  }

  public static Map buildStatusMap() {
    FareBreakdown createFare = computeFare();
    String lowerCase = state.name().toLowerCase(Locale.ROOT);

    // Counts as waiting in WAITING, or in RUNNING while not in motion.
    boolean waitingNow = state == MeterState.WAITING || (state == MeterState.RUNNING && !inMotion);
    double grace = tariff.freeWaitMinutes > 0.0d ? tariff.freeWaitMinutes * 60.0d : 60.0d;
    double episode = episodeSec;
    // Seconds until the next wait charge: before the grace ends it is the grace left, after it the
    // rest of the current minute; grace 120 and episode 150 give 30, and episode 120 gives 60.
    double countdown = (episode + 1.0E-6d < grace ? grace - episode : 60.0d - ((episode + 1.0E-6d) - grace) % 60.0d) - 1.0E-6d;

    return MapBuilder.toMap(new ObjectPair[] {
        new ObjectPair("status", lowerCase),
        new ObjectPair("distanceKm", (distanceM / 1000.0d)),
        new ObjectPair("movingSec", ((int) movingSec)),
        new ObjectPair("waitSec", ((int) waitSec)),
        new ObjectPair("rideSec", ((int) movingSec)),
        new ObjectPair("waitingNow", waitingNow),
        new ObjectPair("waitCountdownSec", (int) Math.ceil(countdown)),
        new ObjectPair("waitCharges", waitCharges),
        new ObjectPair("speedKmh", lastSpeedKmh),
        new ObjectPair("moving", state == MeterState.RUNNING && inMotion),
        new ObjectPair("express", express),
        new ObjectPair("includedKm", tariff.includedKm),
        new ObjectPair("cityKm", createFare.cityKm),
        new ObjectPair("cityCost", createFare.cityFare),
        new ObjectPair("expressKm", createFare.expressKm),
        new ObjectPair("expressCost", createFare.expressFare),
        new ObjectPair("hasFix", hasFix),
        new ObjectPair("accuracyM", accuracyM),
        new ObjectPair("nightApplied", nightApplied),
        new ObjectPair("currency", tariff.currency),
        new ObjectPair("total", createFare.total),
        new ObjectPair("base", createFare.base),
        new ObjectPair("waitCost", createFare.wait),
        new ObjectPair("nightCost", createFare.night),
        new ObjectPair("extras", createFare.extra),
        new ObjectPair("tripStart", tripStartWall)
    });
  }

  /**
   * The cast to an inferred unchecked type lets a checked exception escape without wrapping; the
   * method never returns, and its return type only lets callers write throw.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
