package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** Stand-in for NeoForge's ModList: the loaded mods by id. */
public final class ModList {
    private static ModList list;
    private final Map<String, ModContainer> mods = new HashMap<>();

    private ModList() {
    }

    /** The host: these mods are loaded (id to display name); gives their containers. */
    public static Map<String, ModContainer> setup(Map<String, String> mods) {
        ModList l = new ModList();
        mods.forEach((id, name) -> l.mods.put(id, new ModContainer(id, name)));
        list = l;
        return l.mods;
    }

    /** Null until the loader has found the mods. */
    public static ModList get() {
        return list;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
