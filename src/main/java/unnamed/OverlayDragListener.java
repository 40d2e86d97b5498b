/*
 * Touch handler that drags an overlay window by editing its layout params. A press records the
 * window origin and the raw touch point in the shared Ref holders. Each move sets the origin to
 * the start plus the finger's offset and pushes it to the window manager. A release writes x and y
 * to the overlay's prefs, but only if a move happened.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import kotlin.jvm.internal.Ref;

/**
 * Moves the bubble with the finger and saves its place once a drag ends.
 */
public final class OverlayDragListener implements View.OnTouchListener {
    public final Ref.IntRef startX;
    public final WindowManager.LayoutParams params;
    public final Ref.IntRef startY;
    public final Ref.FloatRef touchX;
    public final Ref.FloatRef touchY;
    public final Ref.BooleanRef dragged;
    public final OverlayView overlay;
    public final View layout;

    public OverlayDragListener(Ref.IntRef startX, WindowManager.LayoutParams params, Ref.IntRef startY, Ref.FloatRef touchX, Ref.FloatRef touchY, Ref.BooleanRef dragged, OverlayView overlay, View layout) {
        this.startX = startX;
        this.params = params;
        this.startY = startY;
        this.touchX = touchX;
        this.touchY = touchY;
        this.dragged = dragged;
        this.overlay = overlay;
        this.layout = layout;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Moves are measured from this origin and touch point, not from the previous
                // event, so truncation errors do not accumulate.
                this.startX.element = this.params.x;
                this.startY.element = this.params.y;
                this.touchX.element = event.getRawX();
                this.touchY.element = event.getRawY();
                this.dragged.element = false;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Worked example: press at raw (10, 10) with the window at (x0, y0), then move to
                // (60, 90), and the window goes to (x0 + 50, y0 + 80). The int cast truncates the
                // float offset toward zero.
                this.params.x = this.startX.element + (int) (event.getRawX() - this.touchX.element);
                this.params.y = this.startY.element + (int) (event.getRawY() - this.touchY.element);
                this.overlay.windowManager.updateViewLayout(this.layout, this.params);
                this.dragged.element = true;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                // A tap with no move leaves dragged false and writes nothing.
                if (this.dragged.element) {
                    this.overlay.prefs.edit().putInt("overlayX", this.params.x).putInt("overlayY", this.params.y).apply();
                }
                return true;
            }
            default:
                // Cancel and other actions return false and are not handled; after a cancel the
                // moved position stays on screen but is not saved.
                return false;
        }
    }
}
