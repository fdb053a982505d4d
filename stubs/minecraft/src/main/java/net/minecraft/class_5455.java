package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's registry/DynamicRegistryManager: the static registries plus per-world ones (biomes, structures). */
public interface class_5455 extends class_7225.class_7874 {
    /** get */ <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key);
    /** EMPTY */ class_5455.class_6890 field_40585 = new Simple();

    /** Stand-in for Minecraft's registry/DynamicRegistryManager$Immutable. */
    interface class_6890 extends class_5455 {
    }

    /** A manager whose registries other than the static ones start empty on first use. */
    final class Simple implements class_6890 {
        private final Map<class_5321<?>, class_2378<?>> own = new HashMap<>();

        @Override @SuppressWarnings({"unchecked", "rawtypes"})
        public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
            class_2378<?> r = class_7923.ALL.get(key);
            return (class_2378<E>) (r != null ? r : own.computeIfAbsent(key, k -> new class_2378.Simple<>((class_5321) k, null)));
        }
    }
}
