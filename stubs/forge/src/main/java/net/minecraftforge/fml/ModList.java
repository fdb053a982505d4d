package net.minecraftforge.fml;

import java.util.Map;
import java.util.Optional;

/** Stand-in for Forge's ModList: the loaded mods by id. */
public final class ModList {
    private static ModList list;
    private final Map<String, ModContainer> mods;

    private ModList(Map<String, ModContainer> mods) {
        this.mods = mods;
    }

    /** The host: these mods are loaded (id to display name). */
    public static void setup(Map<String, String> mods) {
        Map<String, ModContainer> m = new java.util.HashMap<>();
        mods.forEach((id, name) -> m.put(id, new ModContainer(name)));
        list = new ModList(m);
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
