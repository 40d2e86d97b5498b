package unnamed;

/**
 * Stand-in for the Kotlin runtime's callable reference: the bound receiver, the declaring class,
 * the name and JVM signature, and the reflected form once computed.
 */
public abstract class CallableReference {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;
    public ReflectedFunction reflected;

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    /** The declaring class as a class reference. */
    public ClassReference getOwner() {
        return ClassReflection.kotlinClass(owner);
    }
}
