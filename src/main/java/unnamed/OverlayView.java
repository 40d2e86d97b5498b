package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import tj.jura.jura_taxmeter.MeterService;

/**
 * The floating bubble over other apps. MeterTickTask builds and fills it on each tick; this class
 * keeps its window manager, the prefs holding its saved place and the views while it is shown.
 */
public final class OverlayView {
    public static final int BACKGROUND_COLOR = 0xE0212121;
    public static final int SHADOW_COLOR = 0x80000000;
    public static final int NOTIFICATION_COLOR = 0xFFFFB300;

    public final MeterService service;
    public final WindowManager windowManager;
    public final SharedPreferences prefs;
    public View layout;
    public TextView valueView;
    public TextView labelView;
    public double lastScale;
    public double lastAlpha;
    public OverlayMode lastState;

    public OverlayView(MeterService service) {
        this.service = service;
        this.windowManager = (WindowManager) service.getSystemService("window");
        this.prefs = service.getSharedPreferences("meter", 0);
        this.lastAlpha = -1.0;
    }

    public static int toPx(OverlayView view, double dp) {
        return (int) (dp * view.service.getResources().getDisplayMetrics().density);
    }

    public final void remove() {
        View view = this.layout;
        if (view != null) {
            try {
                this.windowManager.removeView(view);
            } catch (Exception e) {
            }
        }
        this.layout = null;
        this.valueView = null;
        this.labelView = null;
    }
}
