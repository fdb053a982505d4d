/*
 * Components live only in this stack's own map, so get sees only values set on the stack itself,
 * unlike Minecraft, where a stack's components also include its item's default components;
 * comparison and copying here work on that map alone.
 */
package net.minecraft;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/** Stand-in for Minecraft's item/ItemStack: an item, a count and the data components set on it. */
public class class_1799 implements class_9322 {
    /** EMPTY */ public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    /** Stacks as the NBT method_57358 writes, in any format (an empty stack is an empty compound). */
    public static final Codec<class_1799> CODEC = class_9279.NBT.xmap(n -> method_57360(null, n).orElse(field_8037), s -> s.method_57358(null));
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) { this(item, 1); }
    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    /** isIn */ public boolean method_31573(class_6862<class_1792> tag) {
        class_6880.class_6883<class_1792> e = method_7909().method_40131();
        // An unregistered item gives false here, while in Minecraft every item carries a registry
        // entry.
        return e != null && e.method_40220(tag);
    }
    /** The loaders' capability look-up on a stack (patched onto stacks by Forge and NeoForge). */
    public <R> R getCapability(standin.CapabilityLookup<R> cap) { return cap.find(this, null); }
    /** isOf */ public boolean method_31574(class_1792 item) { return method_7909() == item; }
    /** areItemsAndComponentsEqual */ public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.method_31574(b.method_7909()) && (a.method_7960() && b.method_7960() || a.components.equals(b.components));
    }
    /** copyWithCount */ public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 s = method_7972();
        s.method_7939(count);
        return s;
    }
    /** encode: {id, count, components}. */ public class_2520 method_57358(class_7225.class_7874 lookup) {
        class_2487 tag = new class_2487();
        // An empty stack encodes to an empty compound here, whereas Minecraft's encode throws on
        // an empty stack.
        if (method_7960()) return tag;
        tag.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        tag.method_10569("count", count);
        class_2487 comps = new class_2487();
        components.forEach((type, v) -> type.encode(class_2509.field_11560, v).result().ifPresent(n -> comps.method_10566(type.id, n)));
        if (!comps.method_33133()) tag.method_10566("components", comps);
        return tag;
    }
    /** fromNbt: empty for a missing or unknown item. */ public static Optional<class_1799> method_57360(class_7225.class_7874 lookup, class_2520 nbt) {
        if (!(nbt instanceof class_2487 tag)) return Optional.empty();
        class_2960 id = class_2960.method_12829(tag.method_10558("id"));
        class_1792 item = id == null ? null : class_7923.field_41178.method_17966(id).orElse(null);
        if (item == null || item == class_1802.field_8162) return Optional.empty();
        class_1799 s = new class_1799(item, tag.method_10545("count") ? tag.method_10550("count") : 1);
        class_2487 comps = tag.method_10562("components");
        for (String k : comps.method_10541()) {
            class_9331<?> type = class_9331.byId(k);
            if (type != null) type.codec.parse(class_2509.field_11560, comps.method_10580(k)).result().ifPresent(v -> s.components.put(type, v));
        }
        return Optional.of(s);
    }
    /** get */ @Override @SuppressWarnings("unchecked") public <T> T method_57824(class_9331<? extends T> type) { return (T) components.get(type); }
    /** set: null removes; returns the previous value. */ @SuppressWarnings("unchecked") public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }
    /** getItem: AIR when empty. */ public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    /** setBobbingAnimationTime (not rendered) */ public void method_7912(int ticks) { }
    /** getMaxCount */ public int method_7914() { return method_7909().method_7882(); }
    /** increment */ public void method_7933(int n) { method_7939(count + n); }
    /** decrement */ public void method_7934(int n) { method_7939(count - n); }
    /** getMaxUseTime */ public int method_7935(class_1309 user) { return method_7909().useTicks; }
    /** getCount */ public int method_7947() { return method_7960() ? 0 : count; }
    /** setCount */ public void method_7939(int count) { if (this != field_8037) this.count = count; }
    /** isEmpty */ public boolean method_7960() { return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0; }
    /** getName: the custom name, else the item's. */ public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7848();
    }
    /** split */ public class_1799 method_7971(int amount) {
        int n = Math.min(amount, method_7947());
        class_1799 s = method_46651(n);
        method_7934(n);
        return s;
    }
    /** copy */ public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 s = new class_1799(item, count);
        s.components.putAll(components);
        return s;
    }
    /** areEqual */ public static boolean method_7973(class_1799 a, class_1799 b) {
        return a == b || a.method_7947() == b.method_7947() && method_31577(a, b);
    }

    @Override public String toString() { return method_7947() + " " + class_7923.field_41178.method_10221(method_7909()); }
}
