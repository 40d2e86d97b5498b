package unnamed;

/**
 * The bubble's background by meter state; each colour is dark enough for white text.
 */
public enum OverlayMode {
    PAUSED(0xE0616161),
    MOVING(0xE02E7D32),
    WAITING(0xE0E65100);

    public final int color;

    OverlayMode(int color) {
        this.color = color;
    }
}
