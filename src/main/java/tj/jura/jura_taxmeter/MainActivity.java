/*
 * Hosts the app's screen: it routes channel calls to a KeyEventChannelHandler, tells TaxiMeter
 * whether the screen is visible, keeps the display awake during an active trip when settings ask
 * for it, and runs runtime permission requests. A permission request stores its MethodResult in
 * pendingResult and hands the filtered list to PermissionRequester with a fixed request code.
 * onRequestPermissionsResult answers that same result when the matching code comes back, so at
 * most one reply is outstanding at a time.
 */
package tj.jura.jura_taxmeter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

import unnamed.BaseActivity;
import unnamed.Coroutines;
import unnamed.KeyEventChannelHandler;
import unnamed.MeterUtils;
import unnamed.MethodResult;
import unnamed.PermissionRequester;
import unnamed.TaxiMeter;

public final class MainActivity extends BaseActivity {
    public static final int $stable;
    /**
     * The reply owed to the one permission request in flight, or null when none waits; each new
     * request replaces it and the grant result clears it.
     */
    public MethodResult pendingResult;

    static {
        $stable = 0;
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As a Flutter activity does when its engine is configured: the channel's calls go to the handler.
        this.setMethodCallHandler(new KeyEventChannelHandler(this));
    }

    public final void updateKeepScreenOn() {
        // 0x80 is the window's keep-screen-on flag; it is set only while the saved setting is on
        // and a trip is active, and cleared otherwise, so calling this again after either changes
        // brings the window in line.
        if(MeterUtils.loadSettings(this).keepScreenOn && TaxiMeter.isActive())
            this.getWindow().addFlags(0x80);
        else
            this.getWindow().clearFlags(0x80);
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        // Shared flag that other meter code can read to tell whether the screen is in front;
        // onPause clears it.
        TaxiMeter.activityVisible = true;
        this.updateKeepScreenOn();
    }

    @Override // android.app.Activity
    public final void onPause() {
        TaxiMeter.activityVisible = false;
        super.onPause();
    }

    public final boolean startActivitySafely(Intent intent) {
        try {
            // 0x10000000 is FLAG_ACTIVITY_NEW_TASK; any failure to launch, such as no matching
            // activity, is reported as false instead of thrown.
            intent.addFlags(0x10000000);
            this.startActivity(intent);
            return true;
        }
        catch(Exception unused_ex) {
            return false;
        }
    }

    public final SharedPreferences getMeterPreferences() {
        // Mode 0 keeps the "meter" file private to this app.
        return this.getSharedPreferences("meter", 0);
    }

    /**
     * Replies true at once when every permission is already granted (0 is PERMISSION_GRANTED), or
     * when none is left to ask for. Otherwise the reply waits for onRequestPermissionsResult.
     */
    public final void requestPermissionsWithCallback(String[] permissions, MethodResult result) {
        boolean allGranted = true;
        for(String permission : permissions) {
            if(Coroutines.checkPermission(this, permission) != 0) {
                allGranted = false;
                break;
            }
        }
        if(allGranted) {
            result.success(true);
            return;
        }
        // Only one reply may wait: an earlier unanswered request is told false before this one
        // takes its place.
        MethodResult previousResult = this.pendingResult;
        if(previousResult != null) {
            previousResult.success(false);
        }
        this.pendingResult = result;
        HashSet<Integer> indicesToRemove = new HashSet<>();
        String[] filteredPermissions = permissions;
        // One null or empty entry rejects the whole request.
        for(int i = 0; i < permissions.length; ++i) {
            if(TextUtils.isEmpty(permissions[i])) {
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
            }
            // POST_NOTIFICATIONS only exists from API 33 on
            if(Build.VERSION.SDK_INT < 33) {
                if(TextUtils.equals(permissions[i], "android.permission.POST_NOTIFICATIONS")) {
                    indicesToRemove.add(i);
                }
            }
        }
        // Example on API 32 with ACCESS_FINE_LOCATION and POST_NOTIFICATIONS: index 1 is dropped,
        // so the new array has length 1 and holds only the location permission.
        int removeCount = indicesToRemove.size();
        if(removeCount > 0) {
            filteredPermissions = new String[permissions.length - removeCount];
        }
        if(removeCount > 0) {
            if(removeCount == permissions.length) {
                // Nothing is left to ask for: below API 33 notifications need no grant.
                this.pendingResult = null;
                result.success(true);
                return;
            }
            int next = 0;
            for(int i = 0; i < permissions.length; ++i) {
                if(indicesToRemove.contains(i)) {
                    continue;
                }
                filteredPermissions[next] = permissions[i];
                ++next;
            }
        }
        // The same request code is matched in onRequestPermissionsResult to find pendingResult.
        PermissionRequester.requestPermissions(this, filteredPermissions, 0x1B59);
    }

    @Override // unnamed.BaseActivity
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 0x1B59) {
            MethodResult result = this.pendingResult;
            if(result != null) {
                // An empty grant array, as when the request is interrupted, counts as denied;
                // otherwise every entry must be 0 (granted).
                boolean allGranted = grantResults.length != 0;
                if(allGranted) {
                    for(int grantResult : grantResults) {
                        if(grantResult != 0) {
                            allGranted = false;
                            break;
                        }
                    }
                }
                result.success(allGranted);
            }
            // Cleared even when no result was waiting, so the next request starts fresh.
            this.pendingResult = null;
        }
    }
}
