package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trip history in the "meter" prefs, and the hand-over of a job step to a child job.
 */
public final class Dispatcher {
    /** Trips finished longer ago than this are dropped from the history. */
    public static final long RETENTION_MS = 30L * 24 * 60 * 60 * 1000;

    public static JSONArray loadTrips(Context context) throws JSONException {
        String raw = context.getSharedPreferences("meter", 0).getString("trips", null);
        return raw == null ? new JSONArray() : new JSONArray(raw);
    }

    public static void saveTrips(Context context, JSONArray trips) {
        context.getSharedPreferences("meter", 0).edit().putString("trips", trips.toString()).apply();
    }

    /** A new array of the trips whose endWall is within the retention period before nowMillis. */
    public static JSONArray pruneTrips(JSONArray trips, long nowMillis) {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.optJSONObject(i);
            if (trip != null && nowMillis - trip.optLong("endWall", 0L) <= RETENTION_MS) {
                kept.put(trip);
            }
        }
        return kept;
    }

    /**
     * Hands the job step to a child job: a child still active takes it and runs the continuation
     * when it completes. COROUTINE_SUSPENDED means the child can no longer take it.
     */
    public static Object dispatchResume(JobCore childJob, Queue continuation, int mode) {
        if (childJob.addNode(continuation)) {
            return kotlin.Unit.INSTANCE;
        }
        return kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
