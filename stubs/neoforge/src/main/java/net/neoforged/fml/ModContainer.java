package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

/** Stand-in for NeoForge's ModContainer: a loaded mod, with its mod bus and the configs it registered. */
public class ModContainer {
    private final String modId;
    private final IModInfo info;
    private final IEventBus modBus = new EventBus();
    private final Map<ModConfig.Type, ModConfigSpec> configs = new LinkedHashMap<>();

    public ModContainer(String modId, String displayName) {
        this.modId = modId;
        this.info = () -> displayName;
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** The mod bus the loader hands the mod's constructor. */
    public IEventBus getEventBus() {
        return modBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        // A second spec of one type replaces the first; NeoForge rejects the clash.
        configs.put(type, spec);
    }

    /** The loader, after constructing the mod: reads each registered config from config/&lt;modid&gt;-&lt;type&gt;.toml. */
    public void loadConfigs() {
        configs.forEach((type, spec) -> spec.load(FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.name().toLowerCase() + ".toml")));
    }
}
