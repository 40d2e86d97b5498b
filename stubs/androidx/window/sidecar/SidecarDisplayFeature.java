package androidx.window.sidecar;

import android.graphics.Rect;

/**
 * Stand-in for the device's window sidecar display feature: its area on screen and its type
 * (1 is a fold, 2 a hinge).
 */
public final class SidecarDisplayFeature {
    private final Rect rect;
    private final int type;

    public SidecarDisplayFeature(Rect rect, int type) {
        this.rect = rect;
        this.type = type;
    }

    public Rect getRect() {
        return rect;
    }

    public int getType() {
        return type;
    }
}
