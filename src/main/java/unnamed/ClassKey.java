/*
 * Wraps a Class as a ClassReference whose equality and hash come from the wrapped class, so two
 * keys for the same class match in hash maps; toString appends a fixed note.
 */
package unnamed;

public final class ClassKey implements ClassReference {
  public final Class clazz;

  public ClassKey(Class cls) {
    this.clazz = cls;
  }

  @Override
  public final Class getJavaClass() {
    return this.clazz;
  }

  @Override
  public final boolean equals(Object obj) {
    return (obj instanceof ClassKey) && this.clazz.equals(((ClassKey) obj).clazz);
  }

  @Override
  public final int hashCode() {
    return this.clazz.hashCode();
  }

  @Override
  public final String toString() {
    return this.clazz.toString() + " (Kotlin reflection is not available)";
  }
}
