package unnamed;

/**
 * Stand-in for androidx.window's layout listener: told each window layout value.
 */
public interface WindowCallback {
    void accept(Object value);
}
