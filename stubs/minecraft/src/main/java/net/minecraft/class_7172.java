package net.minecraft;

/** Stand-in for Minecraft's client/option/SimpleOption: a named value. */
public class class_7172<T> {
    private final String key;
    private T value;

    public class_7172(String key, T value) {
        this.key = key;
        this.value = value;
    }

    /** setValue */ public void method_41748(T v) { value = v; }
    /** getValue */ public T method_41753() { return value; }
    @Override public String toString() { return key + "=" + value; }
}
