// Stands in for the Kotlin runtime's kotlin.jvm.internal.Ref.ObjectRef under its obfuscated name
// b0.o.c.v_2 (e = element). Java, so that Kotlin sees the element as a platform type, as it sees ObjectRef's.
package b0.o.c;

public final class v_2<T> {
    public T e;
}
