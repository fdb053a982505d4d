package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;

/** Stand-in for Fabric Loader's FabricLoader: game folders, side and the loaded mods. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("");
    private EnvType env = EnvType.CLIENT;
    private final Map<String, String> mods = new LinkedHashMap<>();

    private FabricLoader() {}

    /** Set by the host: game folder (config/ goes inside it), side, and loaded mods as id to name. */
    public static void setup(Path gameDir, EnvType env, Map<String, String> modNames) {
        INSTANCE.gameDir = gameDir;
        INSTANCE.env = env;
        INSTANCE.mods.clear();
        INSTANCE.mods.putAll(modNames);
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** The config folder, created when missing. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            return Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public EnvType getEnvironmentType() {
        return env;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        String name = mods.get(id);
        // The metadata here gives only the name; Fabric Loader's holds the whole fabric.mod.json.
        return name == null ? Optional.empty() : Optional.of(() -> () -> name);
    }
}
