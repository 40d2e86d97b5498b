/*
 * Base for Kotlin function references that carry their arity. Equality compares the name,
 * signature, receiver and owner; hashing uses owner, name and signature. Text output falls back to
 * a fixed message because computeReflected returns the reference itself.
 */
package unnamed;

public abstract class ReflectedCallable extends CallableReference implements ArityFunction, ReflectedFunction, Named {
    public final int arity;

    public ReflectedCallable(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        // Only bit 0 of flags is passed on, as a boolean.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    public final ReflectedFunction computeReflected() {
        // getClass acts as a null check on the factory. The method then returns this reference, so
        // the cached reflected value always ends up as this.
        ClassReflection.factory.getClass();
        return this;
    }

    @Override
    public final boolean equals(Object obj) {
        ReflectedFunction reflectedFunction = this;
        if (obj != this) {
            if (obj instanceof ReflectedCallable) {
                CallableReference other = (ReflectedCallable) obj;
                // Two references match only if all four of name, signature, receiver and owner are
                // equal.
                if (name.equals(other.name) && signature.equals(other.signature) && receiver.equals(other.receiver) && getOwner().equals(other.getOwner())) {
                    return true;
                }
            } else if (obj instanceof ReflectedFunction) {
                ReflectedFunction cached = this.reflected;
                if (cached == null) {
                    computeReflected();
                    this.reflected = this;
                } else {
                    reflectedFunction = cached;
                }
                // For other ReflectedFunction types, the comparison is delegated to obj with the
                // cached reflected value, filling the cache on first use.
                return obj.equals(reflectedFunction);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        getOwner();
        // hash = (31 × owner + name) × 31 + signature. The receiver is left out, which still
        // agrees with equals because equal references share these three parts.
        int ownerHash = getOwner().hashCode() * 31;
        int nameHash = (name.hashCode() + ownerHash) * 31;
        return signature.hashCode() + nameHash;
    }

    @Override
    public final String toString() {
        ReflectedFunction reflectedFunction = this.reflected;
        if (reflectedFunction == null) {
            reflectedFunction = computeReflected();
            this.reflected = reflectedFunction;
        }
        if (reflectedFunction != this) {
            return reflectedFunction.toString();
        }
        String name = this.name;
        // "<init>" marks a constructor reference, which gets its own message.
        if ("<init>".equals(name)) {
            return "constructor (Kotlin reflection is not available)";
        }
        return "function " + name + " (Kotlin reflection is not available)";
    }
}
