package unnamed;

/**
 * Stand-in for Flutter's view that owns an engine: metricsReceiver is the engine, which keeps the
 * display metrics it was given last.
 */
public final class DisplayMetricsTarget {
    public final Engine metricsReceiver = new Engine();

    public static final class Engine {
        public int displayId;
        public float width;
        public float height;
        public float density;
        public int updates;

        public void updateDisplayMetrics(int displayId, float width, float height, float density) {
            this.displayId = displayId;
            this.width = width;
            this.height = height;
            this.density = density;
            updates++;
        }
    }
}
