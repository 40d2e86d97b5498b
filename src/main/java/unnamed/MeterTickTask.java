/*
 * Runnable that drives the meter once a second on the service's handler. Each run advances the
 * meter, saves the trip every fifth tick and formats the total, distance and a status line from
 * TaxiMeter's status map. It then removes or updates the floating overlay window and either
 * refreshes the notification or stops metering. It reposts itself while the meter is still active.
 * The overlay view is rebuilt only when it is absent or the scale has changed; alpha, background
 * colour and texts are reapplied only when they differ from the values the overlay last recorded.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.internal.Ref;

import tj.jura.jura_taxmeter.MeterService;

public final class MeterTickTask implements Runnable {
    public final MeterService service;

    public MeterTickTask(MeterService meterService) {
        this.service = meterService;
    }

    @Override
    public final void run() {
        String clock;
        MeterService meterService = this.service;
        TaxiMeter.tick(meterService);
        // The count rises by one per run, so the trip is saved on ticks 5, 10, 15 and so on.
        int ticks = meterService.tickCount + 1;
        meterService.tickCount = ticks;
        if (ticks % 5 == 0) {
            TaxiMeter.saveTrip(meterService);
        }
        boolean active = TaxiMeter.isActive();
        MeterSettings settings = MeterUtils.loadSettings(meterService);
        Map<String, Object> status = TaxiMeter.buildStatusMap();
        Object total = status.get("total");
        // Rounded to no decimals, so a total of 123.6 gives "124" followed by a space and the
        // tariff currency. The cast throws if the map's total is not a Double.
        String totalText = String.format(Locale.US, "%.0f", Arrays.copyOf(new Object[]{(Double) total}, 1)) + " " + TaxiMeter.tariff.currency;
        Object distance = status.get("distanceKm");
        // One decimal, so a distance of 3.27 becomes "3.3 км".
        String distanceText = String.format(Locale.US, "%.1f км", Arrays.copyOf(new Object[]{distance}, 1));
        String waitLabel = settings.localize("Ожидание", "Интизорӣ");
        Object waitCountdown = status.get("waitCountdownSec");
        // Unboxing throws NullPointerException if the map has no waitCountdownSec entry.
        int intValue = (Integer) waitCountdown;
        // Example: 3725 seconds splits into 1 h, 2 min, 5 s and prints "1:02:05"; 125 seconds has
        // zero hours and prints "02:05".
        int hours = intValue / 3600;
        int minutes = (intValue % 3600) / 60;
        int seconds = intValue % 60;
        if (hours > 0) {
            Locale locale = Locale.US;
            Object[] parts = new Object[3];
            parts[0] = Integer.valueOf(hours);
            parts[1] = Integer.valueOf(minutes);
            parts[2] = Integer.valueOf(seconds);
            clock = String.format(locale, "%d:%02d:%02d", Arrays.copyOf(parts, 3));
        } else {
            Locale locale2 = Locale.US;
            Object[] parts2 = new Object[2];
            parts2[0] = Integer.valueOf(minutes);
            parts2[1] = Integer.valueOf(seconds);
            clock = String.format(locale2, "%02d:%02d", Arrays.copyOf(parts2, 2));
        }
        String statusText = waitLabel + " " + clock;
        boolean moving = RangeUtils.equal(status.get("moving"), Boolean.TRUE);
        // ordinal 1 keeps the waiting text, ordinal 3 shows the pause text
        int ordinal = TaxiMeter.state.ordinal();
        if (ordinal != 1) {
            if (ordinal != 3) {
                // In the remaining states, the wait countdown text is replaced by the in-transit
                // text plus distance only while moving.
                if (moving) {
                    statusText = settings.localize("В пути", "Дар роҳ") + " · " + distanceText;
                }
            } else {
                statusText = settings.localize("Пауза", "Таваққуф") + " · " + distanceText;
            }
        }
        MeterState state = TaxiMeter.state;
        OverlayMode overlayMode;
        // Paused takes priority. Moving counts only while RUNNING; every other combination shows
        // the waiting colour.
        if (state == MeterState.PAUSED) {
            overlayMode = OverlayMode.PAUSED;
        } else if (state == MeterState.RUNNING && moving) {
            overlayMode = OverlayMode.MOVING;
        } else {
            overlayMode = OverlayMode.WAITING;
        }
        // The overlay is removed when the meter is inactive, the app's own screen is visible, or the
        // overlay is disabled.
        if (!active || TaxiMeter.activityVisible || !settings.overlayEnabled) {
            OverlayView overlayView = meterService.overlay;
            if (overlayView != null) {
                overlayView.remove();
            } else {
                // The overlay must be set before the first tick. Otherwise fail is called, and if
                // it returns, throw null raises a NullPointerException.
                RangeUtils.fail("overlay");
                throw null;
            }
        } else {
            OverlayView overlayView = meterService.overlay;
            if (overlayView == null) {
                RangeUtils.fail("overlay");
                throw null;
            }
            double scale = settings.overlayScale;
            double alpha = settings.overlayOpacity;
            MeterService context = overlayView.service;
            // Without the draw-over-apps permission the overlay window is taken down instead of
            // shown.
            if (!Settings.canDrawOverlays(context)) {
                overlayView.remove();
            } else {
                // rebuild the overlay when it is missing or the scale changed
                if (overlayView.layout == null || scale != overlayView.lastScale) {
                    overlayView.remove();
                    SharedPreferences prefs = overlayView.prefs;
                    overlayView.lastScale = scale;
                    // -1 and null can never match a real opacity or mode, so the alpha and colour
                    // blocks below are forced to run on the fresh layout.
                    overlayView.lastAlpha = -1.0;
                    overlayView.lastState = null;
                    LinearLayout linearLayout = new LinearLayout(context);
                    // Vertical orientation with children centred horizontally.
                    linearLayout.setOrientation(1);
                    linearLayout.setGravity(1);
                    // Padding grows with scale: at scale 1.5 the values 21 and 12 are passed to
                    // toPx.
                    double horizontalPadding = 14.0 * scale;
                    int left = OverlayView.toPx(overlayView, horizontalPadding);
                    double verticalPadding = 8.0 * scale;
                    linearLayout.setPadding(left, OverlayView.toPx(overlayView, verticalPadding), OverlayView.toPx(overlayView, horizontalPadding), OverlayView.toPx(overlayView, verticalPadding));
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(OverlayView.BACKGROUND_COLOR);
                    background.setCornerRadius(OverlayView.toPx(overlayView, 18.0 * scale));
                    linearLayout.setBackground(background);
                    linearLayout.setElevation(OverlayView.toPx(overlayView, 8.0));
                    TextView valueView = new TextView(context);
                    // Unit 2 is scaled pixels (sp), so the total is drawn at 26 sp times scale.
                    valueView.setTextSize(2, (float) (26.0 * scale));
                    Typeface typeface = Typeface.DEFAULT_BOLD;
                    valueView.setTypeface(typeface);
                    // -1 is opaque white as an ARGB int.
                    valueView.setTextColor(-1);
                    int shadowColor = OverlayView.SHADOW_COLOR;
                    valueView.setShadowLayer(4.0F, 0.0F, 1.0F, shadowColor);
                    valueView.setIncludeFontPadding(false);
                    TextView labelView = new TextView(context);
                    labelView.setTextSize(2, (float) (11.0 * scale));
                    labelView.setTypeface(typeface);
                    labelView.setTextColor(-1);
                    labelView.setShadowLayer(3.0F, 0.0F, 1.0F, shadowColor);
                    labelView.setIncludeFontPadding(false);
                    labelView.setPadding(0, OverlayView.toPx(overlayView, 3.0 * scale), 0, 0);
                    linearLayout.addView(valueView);
                    linearLayout.addView(labelView);
                    // 2038 is TYPE_APPLICATION_OVERLAY, required from API 26; older releases use
                    // 2002, TYPE_PHONE.
                    int windowType = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
                    // The size is wrap-content in both directions, and 264 is FLAG_NOT_FOCUSABLE
                    // with FLAG_LAYOUT_IN_SCREEN. -3 is a translucent pixel format.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams(-2, -2, windowType, 264, -3);
                    // 8388659 is top-start gravity, so x and y are offsets from the top-left
                    // corner.
                    params.gravity = 8388659;
                    // The position is read from preferences, falling back to 16 and 140 converted
                    // by toPx.
                    params.x = prefs.getInt("overlayX", OverlayView.toPx(overlayView, 16.0));
                    params.y = prefs.getInt("overlayY", OverlayView.toPx(overlayView, 140.0));
                    // The Ref holders give the touch listener mutable state that persists across
                    // separate touch events.
                    Ref.IntRef startX = new Ref.IntRef();
                    Ref.IntRef startY = new Ref.IntRef();
                    Ref.FloatRef touchX = new Ref.FloatRef();
                    Ref.FloatRef touchY = new Ref.FloatRef();
                    Ref.BooleanRef dragged = new Ref.BooleanRef();
                    linearLayout.setOnTouchListener(new OverlayDragListener(startX, params, startY, touchX, touchY, dragged, overlayView, linearLayout));
                    try {
                        overlayView.windowManager.addView(linearLayout, params);
                        overlayView.layout = linearLayout;
                        overlayView.valueView = valueView;
                        overlayView.labelView = labelView;
                    } catch (Exception e) {
                        // If adding the window fails, layout stays null, so the next tick's null
                        // check tries the rebuild again.
                        overlayView.layout = null;
                    }
                }
                if (alpha != overlayView.lastAlpha) {
                    View layout = overlayView.layout;
                    if (layout != null) {
                        layout.setAlpha((float) alpha);
                    }
                    overlayView.lastAlpha = alpha;
                }
                if (overlayMode != overlayView.lastState) {
                    View layout2 = overlayView.layout;
                    Drawable drawable = layout2 != null ? layout2.getBackground() : null;
                    GradientDrawable gradientDrawable = drawable instanceof GradientDrawable ? (GradientDrawable) drawable : null;
                    if (gradientDrawable != null) {
                        gradientDrawable.setColor(overlayMode.color);
                    }
                    overlayView.lastState = overlayMode;
                }
                TextView textView = overlayView.valueView;
                if (textView != null) {
                    textView.setText(totalText);
                }
                TextView textView2 = overlayView.labelView;
                if (textView2 != null) {
                    textView2.setText(statusText);
                }
            }
        }
        if (active) {
            NotificationManager notificationManager = (NotificationManager) meterService.getSystemService("notification");
            // The notification is updated under id 42 on every active tick, replacing the previous
            // one.
            notificationManager.notify(42, meterService.buildNotification(totalText, statusText));
        } else {
            meterService.stopMetering();
        }
        // Activity is checked again after stopMetering, so the loop ends on the tick that finds
        // the meter inactive.
        if (TaxiMeter.isActive()) {
            meterService.handler.postDelayed(this, 1000L);
        }
    }
}
