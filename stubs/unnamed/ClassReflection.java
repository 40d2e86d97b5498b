package unnamed;

/**
 * Stand-in for the Kotlin runtime's reflection entry: the factory, and class references.
 */
public final class ClassReflection {
    public static final ClassReflection factory = new ClassReflection();

    public static ClassReference kotlinClass(Class cls) {
        return new ClassKey(cls);
    }
}
