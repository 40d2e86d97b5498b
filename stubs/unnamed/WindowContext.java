package unnamed;

/**
 * Stand-in for androidx.window's consumer type: the class of the values a consumer accepts.
 */
public final class WindowContext {
    public final Class<?> valueType;

    public WindowContext(Class<?> valueType) {
        this.valueType = valueType;
    }
}
