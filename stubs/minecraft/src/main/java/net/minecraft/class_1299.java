package net.minecraft;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Minecraft's entity/EntityType: a name, tags, and a factory the host spawns with. */
public class class_1299<T extends class_1297> {
    /** The player type. */
    public static final class_1299<class_1657> PLAYER = new class_1299<>("player", false, null);
    private final String name;
    private final boolean summonable;
    private final java.util.function.Function<class_1937, T> factory;
    /** Tags this type is in. */
    public final Set<class_6862<class_1299<?>>> tags = new HashSet<>();

    public class_1299(String name, boolean summonable, java.util.function.Function<class_1937, T> factory) {
        this.name = name;
        this.summonable = summonable;
        this.factory = factory;
    }

    /** A new entity of this type in the world, or null when the type can't be made. */
    public T create(class_1937 world) { return factory == null ? null : factory.apply(world); }
    /** loadEntityWithPassengers */ public static class_1297 method_17842(class_2487 nbt, class_1937 world, java.util.function.Function<class_1297, class_1297> after) {
        // Only the id is used here; Minecraft also loads the rest of the NBT and passengers.
        class_2960 id = class_2960.method_12829(nbt.method_10558("id"));
        Object t = id == null ? null : class_7923.field_41177.method_10223(id);
        class_1297 e = t instanceof class_1299<?> type ? type.create(world) : null;
        return e == null ? null : after.apply(e);
    }
    /** isIn */ @SuppressWarnings({"unchecked", "rawtypes"}) public boolean method_20210(class_6862 tag) { return tags.contains(tag); }
    /** isSummonable */ public boolean method_5896() { return summonable; }
    /** getName */ public class_2561 method_5897() { return class_2561.method_43471("entity.minecraft." + name); }
}
