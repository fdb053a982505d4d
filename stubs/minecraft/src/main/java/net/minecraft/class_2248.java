package net.minecraft;

import com.mojang.serialization.MapCodec;

/** Stand-in for Minecraft's block/Block: its id, name, item and one default state come from the registries. */
public class class_2248 extends class_4970 implements class_1935 {
    /** CODEC */ public static final MapCodec<class_2248> CODEC = method_54094(class_2248::new);
    private final class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        // A single state with no properties; Minecraft builds every property combination.
        defaultState = new class_2680(this);
    }

    @Override protected MapCodec<? extends class_2248> method_53969() { return CODEC; }
    /** getDefaultState */ public final class_2680 method_9564() { return defaultState; }
    /** getRegistryEntry: the entry in Registries.BLOCK, or null while unregistered. */
    public class_6880.class_6883<class_2248> method_40142() { return class_7923.field_41175.entryOf(this); }
    private class_2960 id() { return method_40142() == null ? null : class_7923.field_41175.method_10221(this); }
    /** getName: "block.<namespace>.<path>", translated. */
    public class_5250 method_9518() {
        class_2960 id = id();
        return class_2561.method_43471(id == null ? "block.unregistered" : "block." + id.method_12836() + "." + id.method_12832().replace('/', '.'));
    }
    /** onPlaced */ public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) { }
    /** asItem: the item of the same id in Registries.ITEM, else air. */
    @Override public class_1792 method_8389() {
        class_2960 id = id();
        return id == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(id);
    }

    @Override public String toString() { return String.valueOf(id()); }
}
