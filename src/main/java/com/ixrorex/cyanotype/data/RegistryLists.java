/*
 * Builds an NBT compound listing picker entries from a running server for one of two kinds. The
 * result always carries "kind", "list" and "tags"; for any other kind both lists stay empty, so
 * known() can be checked first. Advancements without a display are skipped, and each kept one
 * gives id, title, desc and icon. Structures give only ids, while each non-empty structure tag
 * goes into "tags" with its entry count.
 */
package com.ixrorex.cyanotype.data;

import java.util.Optional;

import net.minecraft.class_185;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

/** Server-side snapshot for pickers: advancements that have a display, or registered structures plus their tags. */
public final class RegistryLists {
    public static final String ADVANCEMENT = "advancement";
    public static final String STRUCTURE = "structure";

    private RegistryLists() {}

    /**
     * Exact, case-sensitive match against the two constants; null returns false.
     */
    public static boolean known(String kind) {
        return ADVANCEMENT.equals(kind) || STRUCTURE.equals(kind);
    }

    public static class_2487 build(MinecraftServer srv, String kind) {
        class_2487 out = new class_2487();
        out.method_10582("kind", kind);
        class_2499 list = new class_2499();
        class_2499 tags = new class_2499();

        if (ADVANCEMENT.equals(kind)) {
            for (class_8779 h : srv.method_3851().method_12893()) {
                Optional<class_185> disp = h.comp_1920().comp_1913();
                if (disp.isEmpty()) continue;
                class_2487 e = new class_2487();
                e.method_10582("id", h.comp_1919().toString());
                // If either text conversion throws, the entry is still added, so title may appear
                // without desc, or neither may appear.
                try {
                    e.method_10582("title",
                            class_2561.class_2562.method_10867(disp.get().method_811(), srv.method_30611()));
                    e.method_10582("desc",
                            class_2561.class_2562.method_10867(disp.get().method_817(), srv.method_30611()));
                } catch (Throwable ignored) {}
                class_2960 key = class_7923.field_41178.method_10221(disp.get().method_821().method_7909());
                // A null registry key falls back to the barrier item id, so every advancement
                // entry carries an icon.
                e.method_10582("icon", key == null ? "minecraft:barrier" : key.toString());
                list.add(e);
            }
        } else if (STRUCTURE.equals(kind)) {
            class_2378<class_3195> reg = srv.method_30611().method_30530(class_7924.field_41246);
            for (class_2960 k : reg.method_10235()) {
                class_2487 e = new class_2487();
                e.method_10582("id", k.toString());
                list.add(e);
            }
            /* Structure tags, emitted as "#ns:path" + count. */
            reg.method_40273().forEach(tagKey -> reg.method_40266(tagKey).ifPresent(set -> {
                if (set.method_40247() == 0) return; // empty tag = nothing to match
                class_2487 e = new class_2487();
                // The leading # keeps tag ids apart from plain structure ids in the shared "id"
                // field, giving "#ns:path".
                e.method_10582("id", "#" + tagKey.comp_327());
                e.method_10569("count", set.method_40247());
                tags.add(e);
            }));
        }

        out.method_10566("list", list);
        out.method_10566("tags", tags);
        return out;
    }
}
