package unnamed;

/**
 * Stand-in for androidx.core's accessibility role: the class name a view reports.
 */
public final class ViewClassName {
    public final String name;

    public ViewClassName(String name) {
        this.name = name;
    }
}
