package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Minecraft's nbt/NbtOps: DynamicOps over NBT tags. */
public class class_2509 implements DynamicOps<class_2520> {
    /** INSTANCE */ public static final class_2509 field_11560 = new class_2509();

    protected class_2509() {}

    @Override public class_2520 empty() { return NbtTags.END; }

    /** A tag of the number's own width: Byte, Short, Integer, Long, Float, else double. */
    @Override public class_2520 createNumeric(Number n) {
        // Keeps each number's own tag width, so an Integer gives an int tag; Minecraft's NbtOps
        // turns every Number into a double tag.
        int type = n instanceof Byte ? 1 : n instanceof Short ? 2 : n instanceof Integer ? 3
                : n instanceof Long ? 4 : n instanceof Float ? 5 : 6;
        return new NbtTags.Num(type, n);
    }

    @Override public class_2520 createString(String s) { return class_2519.method_23256(s); }

    @Override public class_2520 createMap(Map<String, class_2520> map) {
        class_2487 c = new class_2487();
        map.forEach(c::method_10566);
        return c;
    }

    /** A list; elements of mixed types are each wrapped as {"": element}. */
    @Override public class_2520 createList(List<class_2520> list) {
        class_2499 l = new class_2499();
        boolean mixed = list.stream().map(class_2520::method_10711).distinct().count() > 1;
        for (class_2520 e : list) {
            if (mixed && !(e instanceof class_2487)) {
                class_2487 w = new class_2487();
                w.method_10566("", e);
                e = w;
            }
            l.add(e);
        }
        return l;
    }

    @Override public DataResult<Number> getNumberValue(class_2520 in) {
        return in instanceof NbtTags.Num n ? DataResult.success(n.value) : DataResult.error(() -> "Not a number: " + in);
    }

    @Override public DataResult<String> getStringValue(class_2520 in) {
        return in instanceof class_2519 s ? DataResult.success(s.value) : DataResult.error(() -> "Not a string: " + in);
    }

    @Override public DataResult<Map<String, class_2520>> getMap(class_2520 in) {
        if (!(in instanceof class_2487 c)) return DataResult.error(() -> "Not a map: " + in);
        Map<String, class_2520> m = new LinkedHashMap<>();
        for (String k : c.method_10541()) m.put(k, c.method_10580(k));
        return DataResult.success(m);
    }

    /** The elements; {"": element} wrappers made by createList are unwrapped. */
    @Override public DataResult<List<class_2520>> getList(class_2520 in) {
        if (!(in instanceof class_2483 l)) return DataResult.error(() -> "Not a list: " + in);
        List<class_2520> out = new ArrayList<>();
        for (class_2520 e : l)
            out.add(e instanceof class_2487 c && c.method_10541().size() == 1 && c.method_10545("") ? c.method_10580("") : e);
        return DataResult.success(out);
    }

    @Override public String toString() { return "NBT"; }
}
