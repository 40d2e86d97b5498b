/*
 * Robolectric tests of the floating bubble and of the keep-screen-on flag. The first test starts a
 * trip through MeterServiceTest.startTrip and checks the bubble's fare, opacity and waiting
 * colour. It then checks that a drag saves the bubble's place and that a scale change rebuilds it.
 * Last, it checks that the bubble is hidden while the activity is visible, without overlay
 * permission and when disabled. The second test toggles trip state and the setting across activity
 * pause and resume.
 */
package tj.jura.jura_taxmeter;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import unnamed.MeterState;
import unnamed.OverlayMode;
import unnamed.OverlayView;
import unnamed.TaxiMeter;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    @Before
    public void reset() {
        // Reuses MeterServiceTest's reset to clear the static TaxiMeter state.
        new MeterServiceTest().reset();
    }

    static List<View> shown(OverlayView o) {
        // Runs a second of ticks first, so the view list reflects what the latest tick added or
        // removed.
        ShadowLooper.idleMainLooper(1, SECONDS);
        return ((ShadowWindowManagerImpl) Shadow.extract(o.windowManager)).getViews();
    }

    static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void bubbleShownColouredScaledDraggedAndHidden() {
        ShadowSettings.setCanDrawOverlays(true);
        OverlayView o = MeterServiceTest.startTrip().overlay;
        assertEquals(1, shown(o).size());
        View bubble = o.layout;
        // No distance yet, so the fare is the base fare of 10.
        assertEquals("10 TJS", o.valueView.getText().toString());
        assertEquals(0.95f, bubble.getAlpha(), 1e-6);
        assertEquals(OverlayMode.WAITING.color, ((GradientDrawable) bubble.getBackground()).getColor().getDefaultColor());

        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, 60, 90);
        touch(bubble, MotionEvent.ACTION_UP, 60, 90);
        // The drag moved by (50, 80), so the saved place is the starting place of 16 dp and 140 dp
        // in pixels plus those offsets.
        assertEquals(OverlayView.toPx(o, 16) + 50, o.prefs.getInt("overlayX", 0));
        assertEquals(OverlayView.toPx(o, 140) + 80, o.prefs.getInt("overlayY", 0));

        MeterServiceTest.prefs("settings", "{\"overlayScale\":2}");
        assertEquals(1, shown(o).size());
        // A new scale replaces the bubble with a new view instead of resizing the old one.
        assertNotSame(bubble, o.layout);

        TaxiMeter.activityVisible = true;
        assertTrue(shown(o).isEmpty());
        assertNull(o.layout);
        TaxiMeter.activityVisible = false;
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(shown(o).isEmpty());
        ShadowSettings.setCanDrawOverlays(true);
        MeterServiceTest.prefs("settings", "{\"overlayEnabled\":false}");
        assertTrue(shown(o).isEmpty());
    }

    @Test
    public void keepsScreenOnWhileTripActiveAndSettingOn() {
        TaxiMeter.state = MeterState.RUNNING;
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // 0x80 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; pause and resume make the
        // activity apply the current state and settings again.
        assertEquals(0x80, c.get().getWindow().getAttributes().flags & 0x80);
        TaxiMeter.state = MeterState.IDLE;
        assertEquals(0, c.pause().resume().get().getWindow().getAttributes().flags & 0x80);
        TaxiMeter.state = MeterState.RUNNING;
        MeterServiceTest.prefs("settings", "{\"keepScreenOn\":false}");
        assertEquals(0, c.pause().resume().get().getWindow().getAttributes().flags & 0x80);
    }
}
