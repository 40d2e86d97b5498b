package unnamed;

/**
 * Stand-in for androidx.window's choice of which window backend overrides apply to.
 */
public enum Settings {
    ALL
}
