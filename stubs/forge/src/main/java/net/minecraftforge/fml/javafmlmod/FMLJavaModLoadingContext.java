package net.minecraftforge.fml.javafmlmod;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

/** Stand-in for Forge's FMLJavaModLoadingContext: what the loader hands a mod's constructor (its bus, its configs). */
public class FMLJavaModLoadingContext {
    private final String modId;
    private final IEventBus modBus = new EventBus();
    private final Map<ModConfig.Type, ForgeConfigSpec> configs = new LinkedHashMap<>();

    public FMLJavaModLoadingContext(String modId) {
        this.modId = modId;
    }

    public IEventBus getModEventBus() {
        return modBus;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.put(type, spec);
    }

    /** The loader, after constructing the mod: reads each registered config from config/&lt;modid&gt;-&lt;type&gt;.toml. */
    public void loadConfigs() {
        configs.forEach((type, spec) -> spec.load(FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.name().toLowerCase() + ".toml")));
    }
}
