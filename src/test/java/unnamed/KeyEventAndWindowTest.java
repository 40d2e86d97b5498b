/*
 * Under Robolectric, checks several context-dependent pieces: how key event replies become
 * booleans, how display features are filtered, how the window layout cache and listener bridge are
 * created and torn down, and how display metrics and the content-sizing flag are read from a
 * context. The tests share the application context in ctx and build a fresh activity wherever one
 * is needed. getCache resets the static CacheSingleton.instance and SidecarSupport.installed
 * itself, so its cases start from known values.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MeterUtils.*;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.WindowManager;
import androidx.window.sidecar.SidecarDisplayFeature;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key event reply and the window features. */
@RunWith(RobolectricTestRunner.class)
public class KeyEventAndWindowTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void keyEventReply() throws Exception {
        List<Boolean> told = new ArrayList<>();
        // The outer handler wraps an inner handler that ends in the callback, so each reply passes
        // through both. A reply counts as handled only when its JSON has handled set to true; a
        // null reply or a missing key gives false.
        KeyEventChannelHandler handler = new KeyEventChannelHandler(new KeyEventChannelHandler((BoolReplyCallback) told::add));
        handler.onReply(new JSONObject("{\"handled\":true}"));
        handler.onReply(null);
        handler.onReply(new JSONObject("{}"));
        assertEquals(List.of(true, false, false), told);
    }

    static Object test(kotlin.jvm.functions.Function1 p, int right, int bottom, int type) {
        // The bounds are anchored at the origin, so right and bottom are the feature's width and
        // height.
        return p.invoke(new SidecarDisplayFeature(new Rect(0, 0, right, bottom), type));
    }

    @Test
    public void predicates() {
        DisplayFeatureFilter area = DisplayFeatureFilter.INSTANCE;
        FoldFeaturePredicate drop = FoldFeaturePredicate.INSTANCE;
        // The filter rejects bounds of zero size and accepts a zero-width feature with height 9.
        // The fold predicate gives false for a 9 by 9 feature of type 1, and true for type 2 or
        // for zero height.
        assertEquals(List.of(false, true), List.of(test(area, 0, 0, 1), test(area, 0, 9, 1)));
        assertEquals(List.of(false, true, true), List.of(test(drop, 9, 9, 1), test(drop, 9, 9, 2), test(drop, 9, 0, 1)));
    }

    @Test
    public void getCache() {
        // Clearing instance forces a new cache. With sidecar version 0.0.9 the cache is built with
        // no adapter. A later version does not replace an existing instance, and only after
        // clearing it again is a cache with an adapter made.
        CacheSingleton.instance = null;
        SidecarSupport.installed = new SidecarVersion(0, 0, 9);
        CacheBackend first = ServiceLocator.getCache(ctx).backend;
        assertNull(((CacheSingleton) first).adapter);
        SidecarSupport.installed = new SidecarVersion(1, 0, 0);
        assertSame(first, ServiceLocator.getCache(ctx).backend);
        CacheSingleton.instance = null;
        assertNotNull(((CacheSingleton) ServiceLocator.getCache(ctx).backend).adapter);
    }

    /**
     * Provides the add and remove listener methods that register wires up. It records the
     * listeners so a test can fire them and check that they are removed.
     */
    public static class Target {
        public final List<Consumer<Object>> listeners = new ArrayList<>();
        public void addWindowLayoutInfoListener(Activity a, Consumer<Object> c) { listeners.add(c); }
        public void removeWindowLayoutInfoListener(Consumer<Object> c) { listeners.remove(c); }
    }

    @Test
    public void register() throws Exception {
        Target t = new Target();
        List<Object> got = new ArrayList<>();
        WindowHandle h = new WindowLayoutBridge(getClass().getClassLoader()).register(t, got::add, activity(), new WindowContext(String.class));
        // Firing the registered listener forwards the value to the consumer, and dispose removes
        // that same listener.
        t.listeners.get(0).accept("layout");
        assertEquals(List.of("layout"), got);
        h.dispose();
        assertTrue(t.listeners.isEmpty());
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void displayMetrics() {
        Activity activity = activity();
        // findActivity unwraps nested ContextWrappers down to the activity.
        assertSame(activity, findActivity(new ContextWrapper(new ContextWrapper(activity))));
        DisplayMetricsTarget target = new DisplayMetricsTarget();
        DisplayMetricsTarget.Engine got = target.metricsReceiver;
        // With the application context no activity is found and nothing is sent. With an activity,
        // the maximum window bounds and the display density are passed on as width, height and
        // density.
        updateDisplayMetrics(ctx, target);
        assertEquals(0, got.updates);
        updateDisplayMetrics(new ContextWrapper(activity), target);
        Rect b = activity.getSystemService(WindowManager.class).getMaximumWindowMetrics().getBounds();
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals(List.of((float) b.width(), (float) b.height(), density), List.of(got.width, got.height, got.density));
    }

    @Test
    public void contentSizing() {
        // The flag is read from application metadata under this key and is false when no metadata
        // is set.
        assertFalse(isContentSizingEnabled(ctx));
        Bundle meta = new Bundle();
        meta.putBoolean("io.flutter.embedding.android.EnableContentSizing", true);
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = meta;
        assertTrue(isContentSizingEnabled(ctx));
    }
}
