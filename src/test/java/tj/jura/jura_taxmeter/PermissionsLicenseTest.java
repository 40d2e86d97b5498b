/*
 * Robolectric tests of channel methods that MainActivity answers: the permission summary, the
 * runtime permission flow, system-screen intents and their fallbacks, and licence status,
 * activation and revocation. Each test starts a fresh activity. Channel.call invokes a method by
 * name and returns a Channel whose value holds the reply and whose answered flag shows whether a
 * reply came. answer delivers a permission result the way Android does, ending the pending request
 * first.
 */
package tj.jura.jura_taxmeter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import unnamed.Channel;

@RunWith(RobolectricTestRunner.class)
public class PermissionsLicenseTest {
    private static final String FINE = "android.permission.ACCESS_FINE_LOCATION";
    private static final String COARSE = "android.permission.ACCESS_COARSE_LOCATION";
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void getPermissionsAnswersNineKeysFromWhatIsGranted() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // Granting fine location alone is enough for location to read true in the nine-entry map.
        Map<?, ?> map = (Map<?, ?>) Channel.call(activity, "getPermissions", null).value;
        assertEquals(9, map.size());
        assertEquals(true, map.get("location"));
        assertEquals(false, map.get("autostartVisited"));
        // Opening the autostart screen is remembered and reported afterwards as autostartVisited.
        Channel.call(activity, "openAutostart", null);
        map = (Map<?, ?>) Channel.call(activity, "getPermissions", null).value;
        assertEquals(true, map.get("autostartVisited"));
    }

    /** Delivers the user's answer as Android does: the pending request ends, then the activity is told. */
    private void answer(int... grants) {
        // Clears the framework's flag for a request in flight; otherwise the activity's next
        // requestPermissions call would be refused as a second concurrent request.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // The names are left null and the grants decide: 0 is granted and -1 is denied.
        activity.onRequestPermissionsResult(0x1B59, new String[grants.length], grants);
    }

    @Test
    public void permissionFlowRepliesOnceForEachRequest() throws Exception {
        Channel pending = Channel.call(activity, "requestLocation", null);
        // The reply waits for the user's answer.
        assertFalse(pending.answered);
        assertEquals(0x1B59, shadow.getLastRequestedPermission().requestCode);
        answer(0, 0);
        assertEquals(true, pending.value);

        Channel denied = Channel.call(activity, "requestBackgroundLocation", null);
        // One denial among the grants makes the whole reply false.
        answer(0, -1);
        assertEquals(false, denied.value);
        Channel empty = Channel.call(activity, "requestNotifications", null);
        // An empty result, which Android delivers when the request is interrupted, counts as a
        // refusal.
        answer();
        assertEquals(false, empty.value);

        Channel superseded = Channel.call(activity, "requestLocation", null);
        // A new request while one is pending answers the older one at once with false, so the
        // superseded call still gets a reply.
        Channel.call(activity, "requestLocation", null);
        assertEquals(false, superseded.value);
        // Ends the second request so that it does not stay pending.
        answer(0, 0);

        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(FINE, COARSE);
        // With everything already granted the reply comes at once and no result is left pending.
        Channel granted = Channel.call(activity, "requestLocation", null);
        assertEquals(true, granted.value);
        assertNull(activity.pendingResult);
    }

    @Test
    public void belowApi33NotificationsAreLeftOutOfTheRequest() {
        int sdk = Build.VERSION.SDK_INT;
        // Fakes API 32 through reflection; the finally block restores the real level for later
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            Channel both = new Channel();
            activity.requestPermissionsWithCallback(new String[]{FINE, "android.permission.POST_NOTIFICATIONS"}, both);
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so it is dropped and
            // the answer for the rest decides.
            assertArrayEquals(new String[]{FINE}, shadow.getLastRequestedPermission().requestedPermissions);
            answer(0);
            assertEquals(true, both.value);

            Channel alone = new Channel();
            activity.requestPermissionsWithCallback(new String[]{"android.permission.POST_NOTIFICATIONS"}, alone);
            // With nothing left to ask, the reply is true at once and no request is made.
            assertEquals(true, alone.value);
            assertNull(activity.pendingResult);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void systemScreensStartTheirIntents() throws Exception {
        Channel.call(activity, "openOverlaySettings", null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivity().getAction());
        Channel.call(activity, "openGpsSettings", null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadow.getNextStartedActivity().getAction());
        Channel.call(activity, "openAppSettings", null);
        // App settings open on the app's own package URI.
        assertEquals("package:tj.jura.jura_taxmeter", shadow.getNextStartedActivity().getDataString());
        Channel.call(activity, "shareText", "receipt");
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text travels in an inner intent wrapped by a chooser.
        assertEquals("receipt", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(true, Channel.call(activity, "openUrl", "https://example.org").value);
        assertEquals(Intent.ACTION_VIEW, shadow.getNextStartedActivity().getAction());
        // Only https addresses are opened; http gets false and starts nothing.
        assertEquals(false, Channel.call(activity, "openUrl", "http://example.org").value);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void unopenableScreensFallBack() throws Exception {
        // With checkActivities on, starting an intent with no registered handler fails, so only
        // the two intents resolved below can open.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "android";
        info.activityInfo.name = "Settings";
        Intent list = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:tj.jura.jura_taxmeter"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(list, info);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(details, info);
        // Of the battery screens, only the general list resolves, and that is the one started.
        Channel.call(activity, "requestIgnoreBattery", null);
        assertEquals(list.getAction(), shadow.getNextStartedActivity().getAction());
        // No autostart screen resolves, so the call answers false and opens the app details screen
        // instead.
        assertEquals(false, Channel.call(activity, "openAutostart", null).value);
        assertEquals(details.getAction(), shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void licenseIsRefusedAndRevoked() throws Exception {
        // A fixed android_id makes the derived device id predictable.
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2c3d4e5f6");
        Map<?, ?> status = (Map<?, ?>) Channel.call(activity, "getLicense", null).value;
        assertEquals(false, status.get("present"));
        assertEquals(false, status.get("active"));
        // Worked example: the 12-character id is left-padded with zeros to 16, upper-cased and
        // grouped in fours; deviceInfo gives the same id without dashes.
        assertEquals("0000-A1B2-C3D4-E5F6", status.get("deviceId"));
        Map<?, ?> info = (Map<?, ?>) Channel.call(activity, "deviceInfo", null).value;
        assertEquals("0000A1B2C3D4E5F6", info.get("deviceId"));
        assertNull(info.get("wv"));
        // The device name comes back trimmed.
        assertEquals(((String) info.get("name")).trim(), info.get("name"));

        Map<?, ?> refused = (Map<?, ?>) Channel.call(activity, "activateLicense", "ABCD-1234").value;
        assertEquals(false, refused.get("active"));
        // A null code gets the same message as a wrong one.
        assertEquals(refused.get("error"), ((Map<?, ?>) Channel.call(activity, "activateLicense", null).value).get("error"));
        Map<String, Object> tajik = new HashMap<>();
        tajik.put("lang", "tj");
        Channel.call(activity, "saveSettings", tajik);
        // After the language switches to tj the message differs, so licence errors are localized.
        assertNotEquals(refused.get("error"), ((Map<?, ?>) Channel.call(activity, "activateLicense", "X").value).get("error"));
        assertNull(((Map<?, ?>) Channel.call(activity, "adoptLicense", "X").value).get("error"));

        SharedPreferences license = activity.getSharedPreferences("license", 0);
        license.edit().putString("code", "ABCD").commit();
        // Revoking removes the stored code.
        Channel.call(activity, "revokeLicense", null);
        assertFalse(license.contains("code"));
    }

    @Test
    public void clockSetBackOverAnHourIsFlagged() throws Exception {
        SharedPreferences license = activity.getSharedPreferences("license", 0);
        // A lastSeen ahead of now means the clock was set back: 30 minutes ahead is not flagged,
        // but 2 hours ahead is.
        license.edit().putLong("lastSeen", System.currentTimeMillis() + 30 * 60000L).commit();
        assertEquals(false, ((Map<?, ?>) Channel.call(activity, "getLicense", null).value).get("clockRolledBack"));
        license.edit().putLong("lastSeen", System.currentTimeMillis() + 2 * 3600000L).commit();
        assertEquals(true, ((Map<?, ?>) Channel.call(activity, "getLicense", null).value).get("clockRolledBack"));
    }
}
